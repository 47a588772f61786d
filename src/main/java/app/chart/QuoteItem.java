/*
 * Holds one instrument's quote as display-ready strings, plus a few raw values that only setters
 * fill. A code, given to the constructor or setCode, fixes the market type and looks up the
 * contract's position in MarketUtil's symbol groups. applyQuoteData then merges a QuoteStruct
 * field map keyed by numeric ids, and only the keys present overwrite their fields, so partial
 * updates keep earlier values. Price formatting depends on the formats held in priceInfo, and the
 * ratio depends on both volume and shares.
 */
package app.chart;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model2.QuoteStruct;
import k4.VcmData;
import app.model.NamedDepthMap;
import app.model.PairValue;
import app.resources.ResIds;

public class QuoteItem {
    /**
     * turnhover is filled from field "39" and returned by getShares; ratio is derived from volume
     * divided by it.
     */
    private String code,lastPrice,turnover,symbol,price, open, change, changePercent, high, prevClose,low,changeValue,tag,bidPrice,askPrice,turnhover,remark,volume,ratio,vwap;
    /**
     * 2 when the code starts with "VHS", otherwise 0; passed as the second argument to most
     * StringUtil formatters below.
     */
    private int marketType;
    private NamedDepthMap depth;
    private VcmData detail;
    private PairValue priceInfo;
    private boolean valid;
    /**
     * Never filled by applyQuoteData; these change only through setLastValue and setPrevClose.
     */
    private Double lastValue = null,prevCloseValue=null;
    private int index = -1;//合約index

    /**
     * Leaves code null, so marketType stays 0 and index stays -1.
     */
    public QuoteItem(){
        this.valid =true;
    }
    /**
     * An empty or null code skips the prefix test (marketType 0), and loadIndex then returns at
     * once.
     */
    public QuoteItem(boolean flag, String code){
        this.valid = flag;

        this.code = code;
        if(!TextUtils.isEmpty(code)&&code.startsWith("VHS"))
            this.marketType = 2;
        else
            this.marketType = 0;
        loadIndex(code);
    }

    /**
     * Expects a code of the form group.member: for "ABC.X1" the list for group "ABC" is fetched
     * and index becomes the position of "X1", or -1 if absent. If the group is missing, index
     * keeps its previous value rather than resetting.
     */
    public void loadIndex(String code){
        if(TextUtils.isEmpty(code)){
            return;
        }
        Map<String,List<String>> symbolsGroups = MarketUtil.getSymbolGroups();
        if(symbolsGroups==null){
            return;
        }
        String[] strs = code.split("\\.");
        List<String> list = symbolsGroups.get(strs[0]);
        if(list!=null){
            index = list.indexOf(strs[1]);
        }
    }

    public VcmData getDetail() {
        return detail;
    }

    public boolean getValid(){
        return this.valid;
    }

    public void setChangeText(String changeValue) {
        this.changeValue = changeValue;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getPrice() {
        return price;
    }
    public String getChange() {
        return this.change;
    }
    public String getChangePercent() {
        return this.changePercent;
    }

    public String getTurnover() {
        return turnover;
    }

    public String getCode() {
        return code;
    }

    public int getMarketType() {
        return marketType;
    }

    public NamedDepthMap getDepth() {
        return depth;
    }

    public String getAskPrice() {
        return askPrice;
    }

    public String getHigh() {
        return high;
    }

    public Double getLastValue() {
        return lastValue;
    }

    public Double getPrevCloseValue() {
        return prevCloseValue;
    }

    public String getLow() {
        return low;
    }

    public String getChangeText() {
        return changeValue;
    }

    public int getIndex() {
        return index;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public String getShares() {
        return turnhover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }
    public void setChange(String change) {
        this.change = change;
    }
    /**
     * Unlike the constructor, this calls startsWith directly, so code must be non-null.
     */
    public void setCode(String code) {
        this.code = code;
        if(code.startsWith("VHS"))
            this.marketType = 2;
        else
            this.marketType = 0;
        loadIndex(code);
    }
    public void setHigh(String high) {
        this.high = high;
    }

    /**
     * Sets only the Double value; the prevClose string returned by getNominal comes from field
     * "34".
     */
    public void setPrevClose(Double prevCloseValue) {
        this.prevCloseValue = prevCloseValue;
    }

    public void setLastValue(Double lastValue) {
        this.lastValue = lastValue;
    }
    public void setLow(String low) {
        this.low = low;
    }

    public String getNominal() {
        return prevClose;
    }

    public void setNominal(String prevClose) {
        this.prevClose = prevClose;
    }

    public String getOpen() {
        return open;
    }

    public String getTrend() {
        return tag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVwap() {
        return vwap;
    }

    public String getRemark() {
        return remark;
    }

    public String getRatio() {
        return ratio;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolume() {
        return volume;
    }

    /**
     * Ignores a null quote and any quote whose code differs from this item's code.
     */
    public void applyQuoteData(QuoteStruct quote){
        if(quote == null) return;
        //check code same
        if(!quote.getCode().equals(code)) return;
        Map<String, Object> map = quote.getFieldMap();
        if (map.containsKey("422")) {
            this.detail = (VcmData) map.get("422");
        }

        // Read before "53" and "52" below because their formatting uses the price formats held in
        // priceInfo; a present but null value resets it to an empty PairValue instead of keeping
        // the old one.
        if (map.containsKey("119")) {
            this.priceInfo = map.get("119") == null ? new PairValue() : (PairValue) map.get("119");
        }
        // A null value becomes an empty string before formatting with priceInfo's first format;
        // the raw assignment is immediately replaced by the formatted one.
        if (map.containsKey("53")) {
            String vwapString = "";
            if(map.get("53")!=null){
                vwapString = ""+ map.get("53");
            }
            price = vwapString;
            price = MarketUtil.formatQuantity(vwapString, priceInfo == null ? null : priceInfo.getFirst(), quote.getCode());
        }
        // Same as above but uses priceInfo's second format for lastPrice.
        if (map.containsKey("52")) {
            String vwapString = "";
            if(map.get("52")!=null){
                vwapString = ""+ map.get("52");
            }
            lastPrice = vwapString;
            lastPrice = MarketUtil.formatQuantity(vwapString, priceInfo == null ? null : priceInfo.getSecond(), quote.getCode());
        }
        if (map.containsKey("34")) {
            prevClose = StringUtil.formatFixed4(map.get("34"), marketType);
        }
        // The trend tag follows the sign of the formatted change: "+0.50" parses to 0.5 and gives
        // trendUp, while an empty or unparsable string falls back to 0 and gives trendFlat.
        if (map.containsKey("409")) {
            changeValue = map.get("409") == null ? "" : StringUtil.formatDecimalWithSign(map.get("409"), marketType, true);
            double d = StringUtil.parseDoubleOrDefault(changeValue, 0d);
            if (d > 0) {
                tag = AppHelper.getString2(ResIds.StringIds.trendUp);
            } else if (d < 0) {
                tag = AppHelper.getString2(ResIds.StringIds.trendDown);
            } else {
                tag = AppHelper.getString2(ResIds.StringIds.trendFlat);
            }
        }
        if (map.containsKey("40")) {
            change = StringUtil.formatDecimalSigned(map.get("40"), marketType,4,true);
        }
        // Wraps a non-empty result in brackets with a percent sign, e.g. "+1.25" becomes
        // "(+1.25%)"; an empty result stays empty.
        if (map.containsKey("36")) {
            String tempP = StringUtil.formatDecimalSigned(map.get("36"), 2,4,true);
            changePercent = TextUtils.isEmpty(tempP) ? tempP : "(" + tempP + "%)";
        }
        if (map.containsKey("54")) {
            open = StringUtil.formatFixed4(map.get("54"), marketType);
        }
        if (map.containsKey("41")) {
            high = StringUtil.formatFixed4(map.get("41"), marketType);
        }
        if (map.containsKey("42")) {
            low = StringUtil.formatFixed4(map.get("42"), marketType);
        }
        if(map.containsKey("49")){
            turnover = StringUtil.formatFixed4(map.get("49"), marketType);
        }

        // Whichever of "38" or "39" arrives, ratio is recomputed from the latest values of both,
        // and only when both are non-empty and shares are non-zero; e.g. volume 300 and shares
        // 1200 give 0.25, formatted with 3.
        if (map.containsKey("38")) {
            volume = StringUtil.formatFixed4(map.get("38"), 0);
            if (!TextUtils.isEmpty(turnhover) && !TextUtils.isEmpty(volume) && Double.parseDouble(turnhover) != 0d)
                ratio = StringUtil.formatFixed4(Double.parseDouble(volume) / Double.parseDouble(turnhover), 3);
        }
        if (map.containsKey("39")) {
            turnhover = StringUtil.formatFixed4(map.get("39"), 0);
            if (!TextUtils.isEmpty(turnhover) && !TextUtils.isEmpty(volume) && Double.parseDouble(turnhover) != 0d)
                ratio = StringUtil.formatFixed4(Double.parseDouble(volume) / Double.parseDouble(turnhover), 3);
        }
        if (map.containsKey("123")) {
            vwap = StringUtil.formatFixed4(map.get("123"), 0);
        }
        if (map.containsKey("125")) {
            askPrice = StringUtil.formatFixed4(map.get("125"), 0);
        }
        if (map.containsKey("126")) {
            bidPrice = StringUtil.formatFixed4(map.get("126"), 0);
        }
        // The first depth map is kept by reference; later maps are merged key by key, overwriting
        // matching keys and keeping the rest. A null value leaves depth unchanged.
        if (map.containsKey("120") && map.get("120") != null) {
            NamedDepthMap tmp = (NamedDepthMap) map.get("120");
            if (depth == null) {
                depth = tmp;
            } else {
                Set<String> keys = tmp.keySet();
                for (String key : keys) {
                    depth.put(key, tmp.get(key));
                }
            }
        }
    }

    @Override
    public String toString() {
        // Labels the prevClose string as nominal, matching getNominal.
        return this.code+"   nominal:"+this.prevClose+"   chg:"+this.change;
    }
}
