/*
 * Shows the same rising and falling industry rankings as pushed, sorted subscriptions on top of
 * SimpleQuoteFragment. sendRequest starts two sort requests: the rising one through sendCommand
 * under sortId and the falling one under downRequestId. handleSortStruct routes each result to
 * updateSortedList, which replaces the side's codes, updates its adapter on the UI thread and
 * submits field requests. updateItem2 then fills the industry rows and, through replaceCode, swaps
 * in each row's related stock and requests its detail fields. handleQuoteStruct marks which side
 * changed so that handleUI notifies only that adapter, and removeRequest stops both sorts and
 * clears every list.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.model2.QuoteStruct;
import app.model2.SortStruct;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SimpleQuoteFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可排序的行业排行
 */
public class SortableIndustryFragment extends SimpleQuoteFragment {

    private View rootView;
    /**
     * Industry codes per side in the last pushed order. updateSortedList replaces each list whole.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();

    /**
     * Related codes per side, changed only in replaceCode and updateSortedList. updateItem2 and
     * handleQuoteStruct use them to recognise related stocks.
     */
    private List<String> upRelatedCodes = new ArrayList<>();
    private List<String> downRelatedCodes = new ArrayList<>();

    private int pageSize = 5;
    /**
     * Stays -1 until sendRequest stores the id returned by fetchStatusSync, and that id is passed
     * back on the next call.
     */
    private int downRequestId = -1;

    /**
     * Fields requested for industry codes, converted into fieldList in initViews. fields[0] is
     * also the field passed to updateCodeStatus in removeRequest.
     */
    private String[] fields = new String[]{"153","901","902"};
    /**
     * Fields requested for related stocks. updateItem2 builds the display name from keys 2 to 4
     * and the change text from key 36.
     */
    private String[] detailFields = new String[]{"2","3","4","36"};
    private List<String> detailFieldList = new ArrayList<>();

    private MyScrollView scrollView;
    private MyListViewAlmost upList;
    private MyListViewAlmost downList;
    private SortableIndustryAdapter upAdapter;
    private SortableIndustryAdapter downAdapter;

    private LinearLayout upEmptyLayout;
    private LinearLayout downEmptyLayout;

    private void updateSortedList(boolean isUp, List<String> sortedCodes){
        List<String> limit153List = isUp?upCodes:downCodes;
        List<String> relatedCodes = isUp?upRelatedCodes:downRelatedCodes;
        final View emptyLayout = isUp ? upEmptyLayout : downEmptyLayout;
        SortableIndustryAdapter adapter = isUp ? upAdapter : downAdapter;

        // oldCodes keeps the previous order so that checkCodes can compare it with the new one.
        List<String> oldCodes = new ArrayList<>();
        oldCodes.addAll(limit153List);
        limit153List.clear();
        limit153List.addAll(sortedCodes);

        // addCode skips codes it already knows, so a code that stays in the list keeps its
        // resultMap entry and data.
        for(String code : limit153List){
            addCode(code);
        }
        // Empty-view changes are posted through mHandler; an empty result also hides the loading
        // view, since no quote will arrive to do it. The adapter keeps its own copy of the list,
        // so it gets setCodes after every change, here on the UI thread with the notify the list
        // needs; notifyDataSetChanged alone would show the old rows.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setCodes(limit153List);
                adapter.notifyDataSetChanged();
                if(limit153List.size() == 0){
                    setLoadingVisibility(false);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Under command type 2 only the difference is sent. pairs[1] holds the codes that left the
        // list: their related codes and entries are dropped and their codes go to
        // cacheCodeNameLists. pairs[0] is then submitted. Any other type resubmits the whole list.
        if(commandType.equals("2")){
            List<String>[] pairs = checkCodes(limit153List, oldCodes);
            for (String removedCode : pairs[1]) {
                PorDataStruct pData153 = (PorDataStruct) this.resultMap.get(removedCode);
                if(pData153!=null){
                    String relatedCode = pData153.getRelatedCode();
                    // The related code is removed from this side's list, and passed with the
                    // detail fields to cacheCodeNames, only when this side still lists it.
                    if(relatedCodes.contains(relatedCode)){
                        relatedCodes.remove(relatedCode);
                        RequestCommand.cacheCodeNames(relatedCode,detailFieldList);
                    }
                }
                // Removing the entry means a code that comes back later starts from a new
                // PorDataStruct created by addCode.
                resultMap.remove(removedCode);
            }
            RequestCommand.cacheCodeNameLists(pairs[1] , fieldList);
            RequestCommand.submitCodeListRequest(pairs[0], fieldList, commandType);
        }else {
            RequestCommand.submitCodeListRequest(limit153List, fieldList, commandType);
        }

    }

    /**
     * Points an industry row at its latest related stock. The old related code leaves relatedCodes
     * before the new one is appended, so reusing the same code leaves one copy but moves it. For
     * example, replacing A with A turns [A, B] into [B, A].
     */
    private void replaceCode(String code,String relatedCode,List<String> relatedCodes){
        PorDataStruct pData153 = (PorDataStruct) this.resultMap.get(code);
        // Nothing happens when the industry has no entry in resultMap.
        if(pData153!=null){
            String oldCode = pData153.getRelatedCode();
            if(relatedCodes != null){
                if(relatedCodes.contains(oldCode)){
                    relatedCodes.remove(oldCode);
                    //取消原关联股票的注册,重新注册
                    if(commandType.equals("2")){
                        RequestCommand.cacheCodeNames(oldCode,detailFieldList);
                    }
                }
                relatedCodes.add(relatedCode);
            }
            pData153.setRelatedCode(relatedCode);
            addCode(relatedCode);
            // The related stock's detail fields are requested on every call, even when the code
            // did not change.
            RequestCommand.submitCodeRequest(relatedCode, detailFieldList, commandType);
        }
    }

    private void addCode(String code){
        // Empty codes are ignored. A code already known keeps its place in codes and its resultMap
        // entry.
        if(TextUtils.isEmpty(code)) return;
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new PorDataStruct(code));
        }
    }

    private void initViews() {
        this.initPullToRefresh(rootView);
        TransTextView txtUp = (TransTextView) rootView.findViewById(ViewIds.upTitle);
        txtUp.setText(AppHelper.getString2(StringIds.industryTitle) + AppHelper.getString2(StringIds.risingTitle));
        TransTextView txtDown = (TransTextView) rootView.findViewById(ViewIds.downTitle);
        txtDown.setText(AppHelper.getString2(StringIds.industryTitle) + AppHelper.getString2(StringIds.fallingTitle));
        upEmptyLayout = (LinearLayout) rootView.findViewById(ViewIds.upEmptyLayout);
        downEmptyLayout = (LinearLayout) rootView.findViewById(ViewIds.downEmptyLayout);
        upList = (MyListViewAlmost) rootView.findViewById(ViewIds.upList);
        // The adapters copy upCodes and downCodes here while they are still empty, so rows appear
        // only after updateSortedList calls setCodes.
        upAdapter = new SortableIndustryAdapter(upCodes, resultMap);
        upList.setAdapter(upAdapter);
        upList.setFocusable(false);

        downList = (MyListViewAlmost) rootView.findViewById(ViewIds.downList);
        downAdapter = new SortableIndustryAdapter(downCodes, resultMap);
        downList.setAdapter(downAdapter);
        downList.setFocusable(false);
        scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);
        // The swipe layout is linked to the scroll view only when it is pullable.
        if(swipe.getPullable()){
            scrollView.setSwipe(swipe);
        }
        // fieldList and detailFieldList are the field lists used by every submit and cache call in
        // this class.
        fieldList = StockDisplayUtil.arrayToList(fields);
        detailFieldList = StockDisplayUtil.arrayToList(detailFields);
    }

    @Override
    public void updateItem2(String code, PorDataStruct data, Map<String, Object> fieldMapAll) {
        // A code found both in an industry list and in a related list is handled only as an
        // industry.
        if (upCodes.contains(code) || downCodes.contains(code)) {
            data.setIndustryName(DataLoadScreen.getStockField(0, data.getCode(), SettingHelper.globalLan));
            if (fieldMapAll.containsKey("153")) {
                String per = fieldMapAll.get("153") == null ? "" : StringUtil.formatDecimalWithSign(fieldMapAll.get("153"), 2, true) + "%";
                String relatedCode = null;
                List<String> relatedCodes = null;
                if (upCodes.contains(code)) {
                    // As in IndustryRankingFragment, text equal to 0.00% gets the sign of its
                    // list, so the adapter's order check matches the side.
                    if (per.equals("0.00%")) {
                        per =  "+0.01%";
                    }
                    // relatedCodes stays null when the key is missing. relatedCode is then null
                    // too, so replaceCode is skipped.
                    if (fieldMapAll.containsKey("901")) {
                        relatedCode = StockDisplayUtil.getMapString(fieldMapAll,"901");
                        relatedCodes = upRelatedCodes;
                    }
                } else if (downCodes.contains(code)) {
                    if (per.equals("0.00%")) {
                        per = "-0.01%";
                    }
                    if (fieldMapAll.containsKey("902")) {
                        relatedCode = StockDisplayUtil.getMapString(fieldMapAll,"902");
                        relatedCodes = downRelatedCodes;
                    }
                }
                data.setIndustryChange(per);

                if (!TextUtils.isEmpty(relatedCode)) {
                    replaceCode(code,relatedCode,relatedCodes);
                }
            }
        }else{
            if (upRelatedCodes.contains(code) || downRelatedCodes.contains(code)) {
                if (fieldMapAll.containsKey("2")
                        || fieldMapAll.containsKey("3") || fieldMapAll.containsKey("4")) {
                    data.setDisplayName(AppHelper.selectByLanguage(fieldMapAll.get("2"),
                            fieldMapAll.get("3"), fieldMapAll.get("4")));
                }
                if (fieldMapAll.containsKey("36")) {
                    data.setChgPercentText(fieldMapAll.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(fieldMapAll.get("36"), 2, true) + "%)");
                }
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles every other message. This page only adds hiding the shared search
        // and sort icons on UIREADY.
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct data, HashMap<String, Object> tempData) {
        super.handleQuoteStruct(data, tempData);
        String code = data.getCode();
        if (upCodes.contains(code) || upRelatedCodes.contains(code)) {
            tempData.put("up", null);
        } else if (downCodes.contains(code)||downRelatedCodes.contains(code)) {
            tempData.put("down", null);
        }
    }

    @Override
    public void handleSortStruct(SortStruct data, HashMap<String, Object> tempData) {
        // Both ids are compared separately, and a result that matches neither id is ignored.
        if (sortId == data.getRequestId()) {
            updateSortedList(true,data.getCodes());
        }
        if (downRequestId == data.getRequestId()) {
            updateSortedList(false,data.getCodes());
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> tempData) {
        // Each marker set by handleQuoteStruct triggers one notify for its own side.
        if (tempData.containsKey("up")) {
            upAdapter.notifyDataSetChanged();
        }
        if (tempData.containsKey("down")) {
            downAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.industryRankingLayout, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView == null) {
            return false;
        }
        if (scrollView.getScrollY() == 0) {
            return false;
        } else {
            //如果不在顶部,先设置滑动到顶部状态
            scrollView.smoothScrollTo(0, 0);
            if(SettingHelper.updateType == 1){
                removeRequest();
            }
        }
        return true;
    }

    @Override
    public void removeRequest() {
        // Both sort ids are passed with "6" and fields[0]. Each code list is then handed to
        // cacheCodeNameLists with its field list before being cleared.
        RequestCommand.updateCodeStatus(
                "6",
                sortId,
                fields[0]);

        RequestCommand.updateCodeStatus(
                "6",
                downRequestId,
                fields[0]);

        RequestCommand.cacheCodeNameLists(upCodes, fieldList);
        RequestCommand.cacheCodeNameLists(downCodes, fieldList);
        RequestCommand.cacheCodeNameLists(upRelatedCodes, detailFieldList);
        RequestCommand.cacheCodeNameLists(downRelatedCodes, detailFieldList);
        // Clearing these lists leaves the adapters' copies unchanged, so the rows stay until the
        // next setCodes.
        upCodes.clear();
        downCodes.clear();
        upRelatedCodes.clear();
        downRelatedCodes.clear();
    }

    @Override
    public void sendRequest() {
        // The rising list comes from sendCommand. The falling list is fetched separately,
        // and its returned id is kept so handleSortStruct can tell the two results apart; the
        // first call passes -1.
        sendCommand("6", "7", "153"
                ,"D"
                ,0 ,pageSize
                ,""
                ,"153>0"
                ,"");
        // Both requests ask for pageSize rows from offset 0 on key 153, with order D and limit
        // 153>0 for rising and order A and limit 153<0 for falling.
        downRequestId = RequestCommand.fetchStatusSync("6",downRequestId,commandType
                ,"7", "153"
                ,"A"
                ,0 ,pageSize
                ,""
                ,"153<0"
                ,"");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            AppHelper.sendScreenView("HKStock_Industry_ADU");
        }
    }

    /**
     * Renders one ranking from its own copy of the codes. dataMap is the fragment's resultMap
     * itself, so field updates show after a notify without calling setCodes.
     */
    public static class SortableIndustryAdapter extends BaseAdapter {

        private Map<String, Object> dataMap = new HashMap<String, Object>();
        private List<String> codes = new ArrayList<String>();

        public SortableIndustryAdapter(List<String> codes, Map<String, Object> dataMap) {
            // Because of this copy, later changes to the fragment's list stay invisible until
            // setCodes is called.
            this.codes = new ArrayList<>(codes);
            this.dataMap = dataMap;
        }

        public void setCodes(List<String> codes){
            this.codes = new ArrayList<>(codes) ;
        }

        @Override
        public int getCount() {
            return (codes == null) ? 0 : codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflate = LayoutInflater.from(AppHelper.currentActivity);
                convertView = inflate.inflate(ResourceIds.industryRankingItem, parent, false);
                // Row height is font scale × 45 × density, for example 1.0 × 45 × 2.0 = 90 pixels.
                convertView.getLayoutParams().height = (int) (AppHelper.getFontScale() * 45.0F * AppHelper.density);
                holder = new ViewHolder();
                holder.rowLayout = (LinearLayout) convertView.findViewById(ViewIds.industryLayout);
                holder.relatedLayout = (LinearLayout) convertView.findViewById(ViewIds.relatedLayout);
                holder.nameText = (TransTextView) convertView.findViewById(ViewIds.industryName);
                holder.changeText = (TransTextView) convertView.findViewById(ViewIds.industryChange);
                holder.relatedNameText = (TransTextView) convertView.findViewById(ViewIds.relatedName);
                holder.relatedChangeText = (TransTextView) convertView.findViewById(ViewIds.relatedChange);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String code = codes.get(position);
            final PorDataStruct data = (PorDataStruct) dataMap.get(code);
            // When the code has no entry, the view is returned without its texts or listeners
            // being set.
            if(data == null) return convertView;
            holder.nameText.setText(data.getIndustryName());
            holder.changeText.setText(data.getIndustryChange());
            Object[] ob = AppHelper.buildPriceStyle(AppHelper.appContext, data.getIndustryChange());
            holder.changeText.setTextColor((Integer) ob[ 0]);
            // A leading plus sign opens the realtime list sorted on key 36 in order D. Any other
            // text gives order A.
            final String order = data.getIndustryChange().startsWith("+")?"D":"A";
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the code and sort on the IndustryRealtimeFragment instance, then moves
                    // both the market menu page and its pager to index 1.
                    IndustryRealtimeFragment.instance.setIndustryCode(code);
                    IndustryRealtimeFragment.instance.setCustomSort("36", order);
                    MarketMenuFragment.instance.selectPage(1);
                    MarketMenuFragment.instance.viewPager.setCurrentItem(1);
                }
            });

            final PorDataStruct relatedData = (PorDataStruct) dataMap.get(data.getRelatedCode());
            // Unlike IndustryAdapter, the related part is shown as soon as the data exists, even
            // before a name has arrived; without it the part is emptied, as in IndustryAdapter.
            if (relatedData != null) {
                holder.relatedNameText.setText(relatedData.getName());
                holder.relatedChangeText.setText(relatedData.getChgPercent());
                Object[] ob2 = AppHelper.buildPriceStyle(AppHelper.appContext, relatedData.getChgPercent());
                holder.relatedChangeText.setTextColor((Integer) ob2[ 0]);
                holder.relatedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap does nothing when there is no navigator.
                        if (AppHelper.getNavigator() != null)
                            AppHelper.getNavigator().setLoading(relatedData.getCode(), true);
                    }
                });
            } else {
                holder.relatedNameText.setText("");
                holder.relatedChangeText.setText("");
                holder.relatedLayout.setOnClickListener(null);
            }
            return convertView;
        }

        /**
         * Holds the six views looked up once per inflated row and stored as that row's tag.
         */
        class ViewHolder {
            LinearLayout rowLayout;
            LinearLayout relatedLayout;
            TransTextView nameText;
            TransTextView changeText;
            TransTextView relatedNameText;
            TransTextView relatedChangeText;
        }
    }
}
