/*
 * Sends add, modify, delete and list requests for price alerts through RequestCommand with Volley
 * listeners, and shows a toast for each outcome. List replies go through parseAlertList. It turns
 * the raw rows into sorted AlertItem objects: grouped by day in mode 0, or a flat list of at most
 * 20 in mode 1. It also updates the shared static alertCount and deletes alerts on markets whose
 * mode flag is off. Callers get results through a SortListener or an OrderEntryPopup; a successful
 * add reloads the list in mode 1, and a successful modify asks the listener to re-sort.
 */
package app.alarm;

import com.android.volley.VolleyError;

import android.text.TextUtils;
import android.view.View;

import app.feed.ResultCodeParser;

import app.model.AlertItem;

import app.resources.StringIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so its counter and cache are shared by every caller in the process.
 */
public class AlertManager {
    /**
     * Stays -1 until a list is parsed. Mode 0 parsing sets it to the number of alerts whose status
     * is not among the listed ones, and mode 1 sets it to the number of listed U/M alerts. A
     * successful delete with a listener lowers it by one.
     */
    private static int alertCount = -1;
    /**
     * The endpoint URLs are read once, when the class is initialised, and are not reassigned
     * afterwards.
     */
    private static String unsubscribeUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.alert_unsubscribe_url);
    private static String deleteUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.alert_delete_url);
    private static String listUrl = com.talrotia.library.android.util.AppHelper.appResources.getString(StringIds.alert_list_url);
    private static String addUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.alert_add_url);
    private static String modifyUrl = com.talrotia.library.android.util.AppHelper.getString2(StringIds.alert_modify_url);
    /**
     * Maps stock codes to names; loadAlertList leaves out of its unsubscribe request any code that
     * already has a non-empty entry here.
     */
    static Map<String,String> codeNameCache = new HashMap<String, String>();

    static void addAlert(final String code, final String alerttype, final String value, final SortListener sortListener){

        // The query carries the pid from NotificationUtils, the user id, the code, the alert type
        // and the value, appended in that order as given.
        String url = addUrl+"?pid="+ NotificationUtils.getGcm_pid()+
                "&uid="+AppHelper.altUserId+
                "&code="+code;
        url+="&alerttype="+alerttype;

        url+="&value="+value;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                // An empty reply, or one the parser turns into an empty map, shows no toast at
                // all.
                if(!TextUtils.isEmpty(data)){
                    HashMap<String, String> map = new ResultCodeParser().parseCountResult(data);
                    if(map!=null&&map.size()>0){
                        String resultCode = map.get("resultCode");
                        // Only result code "0" counts as success; any other value, including a
                        // missing key, shows the failure toast.
                        if(resultCode != null && resultCode.equals("0")){
                            // The list is reloaded in mode 1 only when a listener was given, so a
                            // null listener just gets the toast.
                            if(sortListener != null){
                                AlertManager.loadAlertList(1,sortListener);
                            }
                            AppHelper.showToast(AppHelper.getString2( StringIds.alert_add_success));
                        }else{
                            AppHelper.showToast(AppHelper.getString2( StringIds.alert_add_failed));
                        }
                    }
                }
            }
        },new  Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showToast(AppHelper.getString2( StringIds.alert_add_failed));
            }
        }, url, null);
    }
    /**
     * position is handed back to listener.onItemRemoved. parseAlertList calls this with -1 and a
     * null listener to remove alerts quietly.
     */
    static void deleteAlert(final String aid, final int position,final SortListener listener){
        String url = deleteUrl+"?aid="+aid;
        // Loading is switched on before the request, and each failure path below switches it off
        // again.
        if(listener != null){
            listener.setLoading(true);
        }
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if(!TextUtils.isEmpty(data)){
                    int resultCode = new ResultCodeParser().parseResultCodeInt(data);
                    if(resultCode == -3){
                        if(listener!=null){
                            listener.setLoading(false);
                        }
                        AppHelper.showToast(AppHelper.getString2( StringIds.alert_delete_failed));
                    }else if(resultCode == -1){
                        if(listener!=null){
                            listener.setLoading(false);
                        }
                        AppHelper.showToast(AppHelper.getString2( StringIds.alert_delete_failed));
                    }else if(resultCode == 0){
                        if(listener!=null){
                            AppHelper.showToast(AppHelper.getString2( StringIds.alert_delete_success));
                            listener.onItemRemoved(position);
                            alertCount--;
                        }
                    }
                }else{
                    AppHelper.showToast(AppHelper.getString2( StringIds.alert_delete_failed));
                    if(listener!=null){
                        listener.setLoading(false);
                    }
                }
            }
        },new  Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener!=null){
                    listener.setLoading(false);
                }
                AppHelper.showToast(AppHelper.getString2( StringIds.alert_delete_failed));
            }
        }, url, null);
    }
    /**
     * Sends the alert again under its aid, with user id, pid, type, code and value.
     */
    static void modifyAlert(final String code, final String aid, final String alerttype, final String value, final SortListener listener){
        String url = modifyUrl+"?aid="+aid+
                "&uid="+AppHelper.altUserId+
                "&pid="+ NotificationUtils.getGcm_pid()+
                "&alerttype="+alerttype+
                "&code="+code+"&value="+value;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if(!TextUtils.isEmpty(data)){
                    // The reply is parsed with parseResultWithTime, but only its resultCode is
                    // read.
                    HashMap<String,String> map = new ResultCodeParser().parseResultWithTime(data);
                    if(map!=null&&map.size()>0){
                        String resultCode = map.get("resultCode");
                        if(resultCode != null && resultCode.equals("0")){
                            AppHelper.showToast(AppHelper.getString2( StringIds.alert_modify_success));
                            if(listener != null){
                                listener.onSortRequested();
                            }
                        }else {
                            AppHelper.showToast(AppHelper.getString2( StringIds.alert_modify_failed));
                        }
                    }
                }else{
                    // An empty reply shows the failure toast, whereas a non-empty reply that
                    // parses to an empty map shows nothing.
                    AppHelper.showToast(AppHelper.getString2( StringIds.alert_modify_failed));
                }
            }
        },new  Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showToast(AppHelper.getString2( StringIds.alert_modify_failed));
            }
        }, url, null);
    }

    /**
     * Mode 0 groups listed alerts by day and counts the others; mode 1 keeps at most 20 alerts.
     * A null or empty list gives an empty codeList and data, and an alertCount of 0.
     */
    private static Map<String,Object> parseAlertList(ArrayList<HashMap<String, String>> list ,int mode){
        // The result holds codeList in both modes. Mode 0 adds data as a day-keyed map plus
        // sections; mode 1 adds data as a list.
        Map<String,Object> map = new HashMap<String,Object>();
        // Alerts on disabled markets are gathered here and deleted on the server once parsing
        // ends, so they never reach the returned data or alertCount.
        ArrayList<AlertItem> unsupportedList = new ArrayList<>();
        if(list != null){
            ArrayList<AlertItem> alertItems = new ArrayList<>();
            // The count is reset before each parse, so it reflects only the latest reply.
            alertCount = 0;
            for(HashMap< String, String> m : list){
                // Parsing stops after 20 listed alerts; later rows are not examined, so they are
                // neither counted nor deleted.
                if(mode == 1 && alertItems.size() == 20){
                   break;
                }
                // Null or empty rows are skipped. An item is built for every other row, but only
                // those added to alertItems are returned.
                if(m != null && m.size()>0) {
                    AlertItem item = new AlertItem();
                    String status = m.get("status");
                    boolean continueLoop = false;
                    if (status != null && !status.equals("")) {
                        if(mode == 0){
                            // items with these statuses are listed, all others are only counted
                            if(!status.equalsIgnoreCase("SS") && !status.equalsIgnoreCase("SF") && !status.equalsIgnoreCase("NS") && !status.equalsIgnoreCase("CM") && !status.equalsIgnoreCase("PS")) {
                                alertCount++;
                            }else{
                                alertItems.add(item);
                            }
                        }else if(mode == 1){
                            // Mode 1 lists only statuses U and M, compared case-insensitively;
                            // other rows are dropped without being counted.
                            if(status.equalsIgnoreCase("U") || status.equalsIgnoreCase("M")){
                                if(alertItems.size() == 20){
                                    // list limit of 20 reached, skip this entry
                                    continueLoop = true;
                                }else{
                                    // alerts on markets that are not enabled get deleted further below
                                    if(m.get("stock").startsWith("SH.")&&!AppStateFlags.isPanelModeTwo()){
                                        unsupportedList.add(item);
                                    }else if(m.get("stock").startsWith("SZ.")&&!AppStateFlags.isSessionModeTwo()){
                                        unsupportedList.add(item);
                                    }else{
                                        alertCount++;
                                        alertItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                    // A row skipped here keeps an item with no fields set.
                    if (continueLoop) {
                        continue;
                    }
                    item.setAid(m.get("aid"));
                    String alertType = m.get("alerttype");
                    item.setAlertType(alertType);

                    // The stock field must be present. A numeric code is replaced by the decimal
                    // text of the long that parseLongSafe returns, which carries no leading zeros.
                    String stockName = m.get("stock").toString();
                    if(StringUtil.isNumeric(stockName)) {
                        stockName = StringUtil.parseLongSafe(stockName)+"";
                    }
                    item.setStockCode(stockName);
                    // Codes prefixed SH. or SZ. are formatted with 2 decimals and all others with
                    // 3, for both trigger value and value.
                    int queryDecimalDigit = 3;
                    if(stockName.startsWith("SH.")){
                        queryDecimalDigit = 2;
                    }else if(stockName.startsWith("SZ.")){
                        queryDecimalDigit = 2;
                    }
                    item.setPid(m.get("pid"));
                    item.setStatus(status);
                    // Trigger time and trigger value are kept only in mode 0.
                    if(mode == 0){
                        item.setTriggerTime(m.get("triggerTime"));
                        String triggerValue = m.get("triggerValue");
                        // Values of alert type 38, or of a row without a type, are stored as
                        // received. For other types, a missing or empty value becomes "" and
                        // anything else goes through formatFixed4 with the digit count chosen
                        // above.
                        if (alertType != null && !alertType.equals("38")) {
                            if (triggerValue != null && !triggerValue.equals(""))
                                triggerValue = StringUtil.formatFixed4(triggerValue, queryDecimalDigit);
                            else
                                triggerValue = "";
                        }
                        item.setTriggerValue(triggerValue);
                    }
                    item.setTime(m.get("time"));
                    String value = m.get("value");
                    // Same rule as for the trigger value, applied to the alert's own value.
                    if (alertType != null && !alertType.equals("38")) {
                        if (value != null && !value.equals(""))
                            value = StringUtil.formatFixed4(value, queryDecimalDigit);
                        else
                            value = "";
                    }
                    item.setValue(value);
                }
            }
            // Day keys use the default time zone, since no zone is set on the formatter.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Map<String,List<AlertItem>> detailMap = new HashMap<>();
            List<String> codeList = new ArrayList<>();
            List<String> groupList = new ArrayList<>();
            if(alertItems.size()>0){
                // Sorting first makes each mode 0 group fill newest first and puts sections in
                // order of first appearance, newest day first. In mode 1, codeList follows the
                // sorted order.
                Collections.sort(alertItems,new AlertComparator(mode));
                for(AlertItem item: alertItems){
                    if(mode == 0){
                        // The timestamp is read as milliseconds since the epoch; for example,
                        // 86400000 formats as 02/01/1970 in UTC.
                        String time = item.getTimestamp();
                        Date d = new Date(Long.valueOf(time));
                        String key = df.format(d);
                        List<AlertItem> groupDetailList = detailMap.get(key);
                        if(groupDetailList == null){
                            groupDetailList = new ArrayList<>();
                            groupDetailList.add(item);
                            detailMap.put(key,groupDetailList);
                            // groupList records each new day key once, keeping an order that the
                            // HashMap alone would not keep.
                            groupList.add(key);
                        }else{
                            groupDetailList.add(item);
                        }
                    }
                    codeList.add(item.getStockCode());
                }
            }
            map.put("codeList",codeList);
            // A mode other than 0 or 1 produces only codeList.
            if(mode == 0){
                map.put("data",detailMap);
                map.put("sections",groupList);
            }else if(mode == 1){
                map.put("data",alertItems);
            }
            // Each unsupported alert is deleted with position -1 and no listener, so a failure is
            // reported only by toast.
            if(unsupportedList.size()>0){
                for(AlertItem item:unsupportedList){
                    deleteAlert(item.getAid(),-1,null);
                }
            }
        }else{
            // a reply without a list holds no alerts
            return parseAlertList(new ArrayList<HashMap<String, String>>(), mode);
        }
        return map;
    }

    /**
     * Fetches the type=1 list and parses it in mode 1, which refreshes alertCount and deletes
     * unsupported-market alerts. It then shows the popup for stockCode.
     */
    public static void loadAlertsInto(final OrderEntryPopup dialog, final View anchorView, final String stockCode){
        String url = listUrl +"?uid="+AppHelper.altUserId+"&type=1";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if (!TextUtils.isEmpty(data)) {
                    HashMap<String, Object> listMap = new ResultCodeParser().parseResultList(data);
                    ArrayList<HashMap<String,String>> loadedList = new ArrayList<HashMap<String, String>>();
                    if (listMap != null && listMap.size() > 0) {
                        String resultCode = (String) listMap.get("resultCode");
                        if (resultCode != null&&!resultCode.equals("")) {
                            if(resultCode.equals("0")){
                                Map<String, Object> map = parseAlertList((ArrayList<HashMap<String, String>>) listMap.get("list"), 1);
                                if (dialog != null) {
                                    dialog.showForStock(anchorView, 0,stockCode);
                                }
                            }else if(resultCode.equals("-1")){
                                // A "-1" reply is treated as no alerts: the count becomes 0 and
                                // the popup still opens. Other result codes and empty replies show
                                // nothing.
                                alertCount = 0;
                                if (dialog != null) {
                                    dialog.showForStock(anchorView, 0,stockCode);
                                }
                            }else if(resultCode.equals("-3")){
                                // nothing is shown for this result
                            }
                        }
                    }
                }
            }
        }, null, url, null);
    }

    /**
     * Sends the same request as loadAlertsInto, but hands the parsed map and its code list to
     * listener.onDataLoaded; mode picks how parseAlertList shapes the data.
     */
    public static void loadAlertList(final int mode,final SortListener listener){
        String url = listUrl +"?uid="+AppHelper.altUserId+"&type=1";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                if (!TextUtils.isEmpty(data)) {
                    HashMap<String, Object> listMap = new ResultCodeParser().parseResultList(data);
                    ArrayList<String> loadedList = new ArrayList<String>();
                    if (listMap != null && listMap.size() > 0) {
                        String resultCode = (String) listMap.get("resultCode");
                        if (resultCode != null&&!resultCode.equals("")) {
                            if(resultCode.equals("0")){
                                Map<String, Object> map = parseAlertList((ArrayList<HashMap<String, String>>) listMap.get("list"), mode);
                                List<String> codeList = (List<String>) map.get("codeList");
                                int count = codeList.size();
                                String codes = "";
                                // Builds a comma-separated list of the codes that lack a cached
                                // name, with a trailing comma; for example, 700 and SH.600000 give
                                // "700,SH.600000,".
                                for (int i = 0; i < count; i++) {
                                    String code = codeList.get(i);
                                    if(codeNameCache == null || TextUtils.isEmpty(codeNameCache.get(code)))
                                        codes += code + ",";
                                }
                                // The code list goes to unsubscribeUrl through requestRefreshData
                                // even when it is empty, and this happens before the listener gets
                                // the data.
                                RequestCommand.requestRefreshData(AlertManager.unsubscribeUrl,codes,null,null,false);
                                if (listener != null) {
                                    listener.onDataLoaded(map, codeList);
                                }
                            }else if(resultCode.equals("-1")){
                                if (listener != null) {
                                    listener.onDataLoaded(null, loadedList);
                                }
                            }else if(resultCode.equals("-3")){
                                if (listener != null) {
                                    listener.onDataLoaded(null, loadedList);
                                }
                            }
                        }
                    }
                }
            }
        }, null, url, null);
    }

    /**
     * Returns -1 when no list has been parsed yet.
     */
    public static int getAlertCount(){
        return alertCount;
    }

    /**
     * True only for a non-empty code of at most five characters whose option type in
     * DataLoadScreen is 2.
     */
    static boolean isExtraFieldSupported(String itemCode) {
        if(TextUtils.isEmpty(itemCode)) {
            return false;
        }
        if (itemCode.length() <= 5 &&
                DataLoadScreen.getOptionType(itemCode) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Orders alerts for parseAlertList. Mode 0 puts the newest timestamp first; mode 1 orders by
     * the numeric part of the stock code, then alert type, then value. Any other mode treats all
     * items as equal.
     */
    static class AlertComparator implements Comparator<AlertItem> {
        int mode;
        /**
         * Filled only for mode 1; when a type is not in the list, the tie is left unbroken at that
         * step.
         */
        private List<String> priorityCodes = new ArrayList<>();
        AlertComparator(int mode){
            this.mode = mode;
            // alert types compared by their position in this list when the codes are equal
            if(mode==1) {
                priorityCodes.clear();
                priorityCodes.add("202");
                priorityCodes.add("38");
                priorityCodes.add("36");
                priorityCodes.add("40");
                priorityCodes.add("52");
                priorityCodes.add("53");
            }
        }
        @Override
        public int compare(AlertItem lhs, AlertItem rhs) {
            if( this.mode == 0) {
                if (lhs.getTimestamp() != null && rhs.getTimestamp() != null) {
                    // Timestamps are cut to whole seconds, so items within the same second compare
                    // equal. For lhs 2000 ms and rhs 5000 ms, l is 2 and r is 5, giving 3, so lhs
                    // sorts after rhs.
                    long l = (Long.valueOf(lhs.getTimestamp())/1000);
                    long r = (Long.valueOf(rhs.getTimestamp())/1000);
                    return Integer.parseInt("" + (r - l));
                }
            }else if(this.mode == 1){
                if(lhs.getStockCode() != null && rhs.getStockCode() != null){
                    String l = lhs.getStockCode();
                    String r = rhs.getStockCode();
                    // The prefix up to and including the first dot is dropped, so SH.600000
                    // compares as 600000; a code without a dot is used whole.
                    int lx = l.contains(".")?l.indexOf(".") + 1:0;
                    int rx = r.contains(".")?r.indexOf(".") + 1:0;
                    l = l.substring(lx);
                    r = r.substring(rx);
                    // Codes sort ascending by number; for example, 700 against 600000 gives a
                    // negative result, so 700 comes first.
                    int result = Integer.parseInt(""+(Long.valueOf(l) - Long.valueOf(r)));
                    if(result == 0 && lhs.getAlertType() != null && rhs.getAlertType() != null){
                        int lo = priorityCodes.indexOf(lhs.getAlertType());
                        int ro = priorityCodes.indexOf(rhs.getAlertType());
                        // Both types must be in priorityCodes. Then the type later in the list
                        // comes first: 202 (index 0) against 38 (index 1) gives 1, placing 38
                        // before 202.
                        if(lo != -1 && ro != -1){
                            result = ro - lo;
                        }
                        if(result == 0 && lhs.getValue() != null && rhs.getValue() != null){
                            Double ld = StringUtil.parseDouble(lhs.getValue());
                            Double rd = StringUtil.parseDouble(rhs.getValue());
                            if(ld != null && rd != null){
                                // The value difference is truncated toward zero, so 10.8 against
                                // 10.2 gives 0 and the items tie. 12.5 against 10.2 gives 2, which
                                // puts the lower value first.
                                result = (int)(ld - rd);
                            }
                            return result;
                        }
                    }
                    return result;
                }
            }
            return 0;
        }
    }
}
