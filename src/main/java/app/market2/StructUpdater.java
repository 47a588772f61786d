/*
 * Static helpers that turn a quote's field map into PorDataStruct display strings; the map is
 * keyed by field ids written as strings. sortList reorders a stock type's code list by a looked-up
 * field. Each fill method reads its own group of ids and changes a struct field only when that key
 * is present. Values are formatted through StringUtil, and several branches first cast the raw
 * value to Long, Double or VcmData, so a value of another type throws ClassCastException.
 */
package app.market2;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k4.VcmData;

/**
 * Updates fields on PorDataStruct from incoming quote data.
 */
public class StructUpdater {

    static Map<String, Integer> indexCache = new HashMap<String, Integer>();
    public static int counter = 0;
    static String[] globalIndexCodes = {"GLOBAL.FTSE", "GLOBAL.KLSE", "GLOBAL.STI"};

    /**
     * This replaces the contents of list with the codes of stockType, sorted by field 2. Codes
     * sharing a value are all kept, in their original relative order.
     */
    public static void sortList(List<String> list, int stockType) {
        // The incoming contents are discarded; the same list object is refilled in place.
        list.clear();
        list.addAll(DataLoadScreen.getCodeListByType(stockType));

        // Field 2 is looked up once per code into sortMap, so the comparator does map lookups
        // rather than DataLoadScreen calls.
        final Map<String, String> sortMap = new HashMap<String, String>();
        List<String> keyList = new ArrayList<String>();
        for (String code : list) {
            String name = DataLoadScreen.getStockField(stockType, code, 2);
            sortMap.put(code, name);
            keyList.add(code);
        }
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return sortMap.get(a).compareTo(sortMap.get(b));
            }
        });
        list.clear();
        for (String key : keyList) {
            list.add(key);
        }
    }

    public static void fillBasicQuote(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
        // The code is always set. Other fields change only when their key is present, so a partial
        // update keeps the earlier values. A key present with a null value clears the field to "".
        // Fields 9-12, 41 and 42 are the one-month high and low, the 52-week high and low and the day's high and low that
        // the lists' badges read (AppHelper.createHighBadge, createLowBadge).
        porDataStruct.setCode(code);
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            String name = AppHelper.selectByLanguage(map.get("2"), map.get("3"), map.get("4"));
            porDataStruct.setName(name);
        }
        if (map.containsKey("9")) {
            String current = "";
            if(map.get("9")==null){
                current = "";
            }else{
                current = StringUtil.formatFixed4(map.get("9"), 3);
            }
            porDataStruct.setRecordHigh(current);
        }
        if (map.containsKey("10")) {
            String change = "";
            if(map.get("10")==null){
                change = "";
            }else{
                change = StringUtil.formatFixed4(map.get("10"), 3);
            }
            porDataStruct.setRecordLow(change);
        }
        if (map.containsKey("11")) {
            String buy = "";
            if(map.get("11")==null){
                buy = "";
            }else{
                buy = StringUtil.formatFixed4(map.get("11"), 3);
            }
            porDataStruct.setYearHigh(buy);
        }
        if (map.containsKey("12")) {
            String sell = "";
            if(map.get("12")==null){
                sell = "";
            }else{
                sell = StringUtil.formatFixed4(map.get("12"), 3);
            }
            porDataStruct.setYearLow(sell);
        }
        if (map.containsKey("49")) {
            porDataStruct.setPrevClose(StringUtil.formatRounded(map.get("49"), 3));
        }
        // Unlike the sector list, the nominal price here always gets 3 decimals.
        if (map.containsKey("34")) {
            porDataStruct.setNominal(StringUtil.formatRounded(map.get("34"), 3));
        }
        if (map.containsKey("41")) {

            String range = "";
            if(map.get("41")==null){
                range = "";
            }else{
                range =StringUtil.formatFixed4(map.get("41"), 3);
            }
            porDataStruct.setHighPrice(range);
        }
        if (map.containsKey("42")) {

            String yearHigh = "";
            if(map.get("42")==null){
                yearHigh = "";
            }else{
                yearHigh = StringUtil.formatFixed4(map.get("42"), 3);
            }
            porDataStruct.setLowPrice(yearHigh);
        }
        // Net change here is signed with 3 decimals, where the sector list uses 2.
        if (map.containsKey("40")) {

            String up = "";
            if(map.get("40")==null){
                up = "";
            }else{
                up = StringUtil.formatDecimalWithSign(map.get("40"), 3, true);
            }
            porDataStruct.setNetChange(up);
        }
        if (map.containsKey("36")) {

            String per = "";
            if(map.get("36")==null){
                per = "";
            }else{
                per = "(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)";
            }
            porDataStruct.setChangePercent(per);
        }
        // Fields 37 and 38 must be Long values; they are abbreviated by formatAbbreviatedUnits
        // with 2 decimals.
        if (map.containsKey("37")) {

            String tk = "";
            if(map.get("37")==null){
                tk = "";
            }else{
                tk = StringUtil.formatAbbreviatedUnits((Long) map.get("37"),2);
            }
            porDataStruct.setTurnover(tk);
        }

        if(map.containsKey("38")){
            String tc = "";
            if(map.get("38")==null){
                tc = "";
            }else{
                tc = StringUtil.formatAbbreviatedUnits((Long) map.get("38"), 2);
            }
            porDataStruct.setVolume(tc);
        }
        // String concatenation turns a value of any type into text here and for field 223.
        if(map.containsKey("286")){
            String symbol = "";
            if(map.get("286")==null){
                symbol = "";
            }else{
                symbol = "" + map.get("286");
            }

            porDataStruct.setSymbol(symbol);
        }
        if(map.containsKey("223")){
            String porsymbol = "";
            if(map.get("223")!=null){
                porsymbol = "" + map.get("223");
            }
            porDataStruct.setDescription(porsymbol);
        }
        // Field 422 must be a VcmData; a null value leaves the earlier special status in place
        // instead of clearing it.
        if(map.containsKey("422")){


                VcmData depthData = (VcmData) map.get("422");
                if(depthData!=null) {

                    porDataStruct.setSpecialStatus(depthData.getStatus());
                }


        }
    }

    /**
     * Field 20 becomes the indicator with 3 decimals, and field 202 a signed 2-decimal percent.
     */
    public static void fillChangeFields(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
        if (map.containsKey("20")) {

            String range = "";
            if(map.get("20")==null){
                range = "";
            }else{
                range =  StringUtil.formatFixed4(map.get("20"), 3);
            }
            porDataStruct.setIndicator(range);
        }
        if (map.containsKey("202")) {

            String range = "";
            if(map.get("202")==null){
                range = "";
            }else{
                range =  StringUtil.formatDecimalWithSign(map.get("202"), 2, true) + "%";
            }
            porDataStruct.setIndicatorChange(range);
        }

    }

    /**
     * Field 55 has no null branch and goes straight to formatDecimalWithSign. "%" is added only to
     * a non-empty result, so an empty format stays "".
     */
    public static void fillVolumeFields(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
        if (map.containsKey("55")) {
            String moneyFlow = StringUtil.formatDecimalWithSign(map.get("55"), 2, false);
            porDataStruct.setDividendYield(!TextUtils.isEmpty(moneyFlow) ? moneyFlow + "%" : moneyFlow);
        }
        // Field 289 is written through setPeRatio, the same setter that field 43 uses in the two
        // methods below, so whichever method runs last sets the value.
        if (map.containsKey("289")) {
            porDataStruct.setPeRatio(StringUtil.formatDecimalWithSign(map.get("289"), 3, false));
        }
    }

    /**
     * Field 43 must be a Double; its abbreviated text goes into the peRatio field.
     */
    public static void fillTurnoverFields(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
        if (map.containsKey("43")) {

            String turnover = "";
            if(map.get("43")==null){
                turnover = "";
            }else{
                turnover = StringUtil.formatAbbreviatedUnits((Double) map.get("43"), 2);
            }
            porDataStruct.setPeRatio(turnover);
        }
        if (map.containsKey("55")) {
            String moneyFlow = StringUtil.formatDecimalWithSign(map.get("55"), 2, false);
            porDataStruct.setDividendYield(!TextUtils.isEmpty(moneyFlow) ? moneyFlow + "%" : moneyFlow);
        }
    }

    /**
     * Field 78 must be a Long and goes to ratio with 3 decimals; field 43 is handled as in
     * fillTurnoverFields.
     */
    public static void fillPeFields(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
        if (map.containsKey("78")) {
            String perCent = "";
            if(map.get("78")==null){
                perCent = "";
            }else{
                perCent = StringUtil.formatAbbreviatedUnits((Long) map.get("78"), 3);
            }
            porDataStruct.setRatio(perCent);
        }
        if (map.containsKey("43")) {

            String turnover = "";
            if(map.get("43")==null){
                turnover = "";
            }else{
                turnover = StringUtil.formatAbbreviatedUnits((Double) map.get("43"), 2);
            }
            porDataStruct.setPeRatio(turnover);
        }
    }

    /**
     * Both branches fill indicator and indicatorRate. Codes that DataLoadScreen.isWarrantInl
     * accepts read fields 495 and 494 without a null branch. Other codes read field 20, which must
     * be a Double, and field 64, shown as a percent.
     */
    public static void fillGlobalFields(String code, PorDataStruct porDataStruct, Map<String, Object> map) {
        if (DataLoadScreen.isWarrantInl(code)) {
            if (map.containsKey("495")) {
                porDataStruct.setIndicator(StringUtil.formatFixed4(map.get("495"), 3));
            }
            if (map.containsKey("494")) {
                porDataStruct.setIndicatorRate(StringUtil.formatFixed4(map.get("494"), 3));
            }
        } else {
            if (map.containsKey("20")) {

                String turnover = "";
                if(map.get("20")==null){
                    turnover = "";
                }else{
                    turnover = StringUtil.formatFixed4((Double) map.get("20"), 3);
                }
                porDataStruct.setIndicator(turnover);
            }
            if (map.containsKey("64")) {

                String turnover = "";
                if(map.get("64")==null){
                    turnover = "";
                }else{
                    turnover = StringUtil.formatFixed4(map.get("64"), 2) + "%";
                }
                porDataStruct.setIndicatorRate(turnover);
            }
        }
    }
}
