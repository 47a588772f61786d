/*
 * Shows two short industry rankings, rising and falling, each row carrying one related stock,
 * inside one pull-to-refresh scroll view. sendRequest clears the shared code list and calls
 * loadRanking once per side. Each callback fills that side's code list, stores formatted change
 * text on the PorDataStruct entries in resultMap, registers related codes through addCode and
 * requests quotes for them. Quote updates for related codes come back through updateItem, and
 * _refreshUI message 2 redraws both lists. Both IndustryAdapter instances read the fragment's own
 * lists and resultMap, so the fragment changes the data and then only notifies the adapters.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.CodeListFragment;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行业排行榜
 */
public class IndustryRankingFragment extends CodeListFragment {

    /**
     * Industry codes in rank order for each side. Each adapter holds this same list object, so
     * clearing and refilling it changes that side's rows directly.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();

    /**
     * Related codes collected per side in loadRanking, one entry for each industry row that had
     * key 153, and the entry can be null or empty. updateItem formats only codes found in these
     * lists.
     */
    private List<String> upRelatedCodes = new ArrayList<>();
    private List<String> downRelatedCodes = new ArrayList<>();

    /**
     * Number of rows asked for in each ranking request, passed as the count after start offset 0.
     */
    private int pageSize = 5;
    /**
     * Read once in initViews and passed as the first argument of every ranking request.
     */
    private String sortField;

    private MyScrollView scrollView;
    private MyListViewAlmost upList;
    private MyListViewAlmost downList;
    private IndustryAdapter upAdapter;
    private IndustryAdapter downAdapter;

    private LinearLayout upEmptyLayout;
    private LinearLayout downEmptyLayout;

    private View rootView;

    /**
     * Must run after rootView is inflated. It binds the views, creates both adapters over upCodes,
     * downCodes and resultMap, and sets swipe, which _refreshUI later uses to end a pull refresh.
     */
    private void initViews() {
        sortField = AppHelper.getString2(StringIds.sortRequest, RequestCommand.contentDlType);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag tells _refreshUI to finish the pull gesture when message 2 arrives.
                isRefreshing = true;
                performRequest();
            }
        });

        TransTextView txtUp = (TransTextView) rootView.findViewById(ViewIds.upTitle);
        txtUp.setText(AppHelper.getString2(StringIds.industryTitle) + AppHelper.getString2(StringIds.risingTitle));
        TransTextView txtDown = (TransTextView) rootView.findViewById(ViewIds.downTitle);
        txtDown.setText(AppHelper.getString2(StringIds.industryTitle) + AppHelper.getString2(StringIds.fallingTitle));
        upEmptyLayout = (LinearLayout) rootView.findViewById(ViewIds.upEmptyLayout);
        downEmptyLayout = (LinearLayout) rootView.findViewById(ViewIds.downEmptyLayout);

        upList = (MyListViewAlmost) rootView.findViewById(ViewIds.upList);
        upAdapter = new IndustryAdapter(upCodes, resultMap);
        upList.setAdapter(upAdapter);
        upList.setFocusable(false);

        downList = (MyListViewAlmost) rootView.findViewById(ViewIds.downList);
        downAdapter = new IndustryAdapter(downCodes, resultMap);
        downList.setAdapter(downAdapter);
        downList.setFocusable(false);
        scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);
        scrollView.setSwipe(swipe);
    }

    @Override
    public void updateItem(String code, PorDataStruct data, Map<String, Object> fieldMapAll) {
        if (upRelatedCodes.contains(code) || downRelatedCodes.contains(code)) {
            Object de = fieldMapAll.get("2");
            Object tc = fieldMapAll.get("3");
            Object sc = fieldMapAll.get("4");
            data.setDisplayName(AppHelper.selectByLanguage(de, tc, sc));

            data.setChgPercentText(fieldMapAll.get("36") == null ? "" : "(" + StringUtil.formatDecimalWithSign(fieldMapAll.get("36"), 2, true) + "%)");
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Case 2 ends a data round: hide the loading view, end any pull refresh, then redraw both
        // lists. Case UIREADY hides the shared search and sort icons for this page.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }
                upAdapter.notifyDataSetChanged();
                downAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                TabPagerFragment.searchIcon.setVisibility(View.GONE);
                TabPagerFragment.sortIcon.setVisibility(View.GONE);
                break;
            default:
                break;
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
            //重新请求数据
            performRequest();
        }
        return true;
    }

    @Override
    public void sendRequest() {
        requestCommand = AppHelper.getString2(StringIds.industryRequestCommand);
        // codes is emptied before both loads so that addCode rebuilds it from the new results.
        // resultMap entries stay and are reused.
        codes.clear();
        // The two requests are independent, and each callback touches only its own list, empty
        // view and adapter.
        loadRanking(true);
        loadRanking(false);
    }

    /** Requests the rising or falling ranking and registers each industry's related code. */
    private void loadRanking(boolean isUp) {
        // The isUp flag picks every per-side object at once, so the callback below never mixes the
        // two sides.
        final List<String> targetList = isUp ? upCodes : downCodes;
        final List<String> relatedList = isUp ? upRelatedCodes : downRelatedCodes;
        final View emptyLayout = isUp ? upEmptyLayout : downEmptyLayout;
        final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        // Rising asks with limit 153>0, order D and content 901. Falling asks with limit 153<0,
        // order A and content 902. Both start at 0 and ask for pageSize rows.
        String limitExp = isUp ? "153>0" : "153<0";
        String contents = "153," + (isUp ? "901" : "902");

        RequestCommand.requestSortedData(new RequestCommand.SortedDataCallback() {
            @Override
            public void onSuccess(List<String> codes, HashMap<String, Object> dataMap) {
                // The adapter shares this list, so the notify at the end of the callback shows the
                // new rows.
                targetList.clear();
                targetList.addAll(codes);
                relatedList.clear();
                // Each successful load also shows the shared tab label with the value under key
                // time.
                TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
                TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.updateTimeLabel) + dataMap.get("time"));

                for (String code : targetList) {
                    addCode(code);
                    // addCode has just created the entry if it was missing, so this lookup finds a
                    // struct for the code.
                    PorDataStruct data = (PorDataStruct) resultMap.get(code);
                    HashMap<String, Object> fieldMap = (HashMap<String, Object>) dataMap.get(code);
                    data.setIndustryName(DataLoadScreen.getStockField(0, data.getCode(), SettingHelper.globalLan));

                    // Rows without key 153 keep their previous change text and add no related
                    // code.
                    if (fieldMap.containsKey("153")) {
                        String per = fieldMap.get("153") == null ? "" : StringUtil.formatDecimalWithSign(fieldMap.get("153"), 2, true) + "%";
                        // Text equal to 0.00% becomes +0.01% in the rising list and -0.01% in the
                        // falling list. The adapter's startsWith("+") check then picks order D or
                        // A to match the list the row is in.
                        if (per.equals("0.00%")) {
                            per = isUp ? "+0.01%" : "-0.01%";
                        }
                        data.setIndustryChange(per);
                        String relatedCode = null;
                        // If both 901 and 902 are present, the 902 value wins because it is read
                        // last.
                        if (fieldMap.containsKey("901")) {
                            relatedCode = StockDisplayUtil.getMapString(fieldMap, "901");
                        }
                        if (fieldMap.containsKey("902")) {
                            relatedCode = StockDisplayUtil.getMapString(fieldMap, "902");
                        }
                        // The code is added even when it is empty, so relatedList can be non-empty
                        // while holding only null or empty entries.
                        relatedList.add(relatedCode);
                        if (!TextUtils.isEmpty(relatedCode)) {
                            data.setRelatedCode(relatedCode);
                            addCode(relatedCode);
                        }
                    }
                }
                // An empty result shows the empty view and requests no quotes.
                if (targetList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    if (relatedList.size() > 0) {
                        subscribeQuotes(relatedList);
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            // On failure the old rows and empty view stay, and message 2 ends the refresh.
            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(2);
            }
        }, sortField, "6", "7", "153", isUp ? "D" : "A", 0, pageSize, contents, limitExp, true);
    }

    /** Requests quotes for the related codes. */
    private void subscribeQuotes(List<String> codes) {
        // All related codes go out in one request, joined with commas, under the related-quote
        // tag.
        String requestTag = AppHelper.getString2(StringIds.relatedQuoteRequest);
        String codeList = StockDisplayUtil.joinWithComma(codes);
        RequestCommand.requestRefreshPair(null, requestTag, codeList, "");
    }

    /** Add codes. */
    private void addCode(final String code) {
        // Empty codes are ignored, and a duplicate is added to codes only once. An existing
        // resultMap entry is kept, so earlier quote data survives a reload.
        if(TextUtils.isEmpty(code)) return;
        if (!codes.contains(code)) {
            codes.add(code);
        }

        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new PorDataStruct(code));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A screen view is reported every time the page becomes visible.
        if (isVisibleToUser) {
            AppHelper.sendScreenView("HKStock_Industry_ADU");
        }
    }

    /**
     * Renders one ranking from the list and map it was given, without copying them, so a notify
     * alone shows their current contents.
     */
    public static class IndustryAdapter extends BaseAdapter {

        private Map<String, Object> dataMap = new HashMap<String, Object>();
        private List<String> codes = new ArrayList<String>();

        public IndustryAdapter(List<String> codes, Map<String, Object> dataMap) {
            this.codes = codes;
            this.dataMap = dataMap;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
                // Row height scales with font scale and density. For example, font scale 1.0 at
                // density 3.0 gives 1.0 × 45 × 3.0 = 135 pixels.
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
            // Only the first element of the style array is used, as the text colour.
            Object[] ob = AppHelper.buildPriceStyle(AppHelper.appContext, data.getIndustryChange());
            holder.changeText.setTextColor((Integer) ob[ 0]);
            // A leading plus sign marks a rising row, which opens the industry list sorted on key
            // 36 in order D. Any other text gives order A.
            final String order = data.getIndustryChange().startsWith("+")?"D":"A";

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the code and order to the IndustryListFragment instance, then
                    // switches IndexFragment to page 1.
                    IndustryListFragment.instance.setIndustryCode(code);
                    IndustryListFragment.instance.setSortOrder("36", order);
                    IndexFragment.instance.selectPage(1);
                }
            });

            final PorDataStruct relatedData = (PorDataStruct) dataMap.get(data.getRelatedCode());
            // The related part is filled only when the related stock already has a name, and
            // emptied otherwise, so a recycled row keeps no other row's stock.
            if (relatedData != null && !TextUtils.isEmpty(relatedData.getName())) {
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
