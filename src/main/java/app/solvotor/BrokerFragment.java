/*
 * Shows three broker sections (turnover, flow and share) in a pinned-header list, each filled by
 * its own request and then given display names by a second lookup. sendRequest first queues a
 * footer update and a reset of the lists and title on mHandler, then sends the three requests.
 * Each listener parses up to five comma-separated rows into its list, binds that list to its
 * adapter group and calls loadNames, which later rewrites each row's "name" in place. The three
 * lists are shared by the listeners, the name loader, the adapter and the click handler. Tapping a
 * row stores its code in BrokerRequestHelper.currentStockCode and switches the pager to its first
 * page, while the search popup sets BrokerRequestHelper.selectedCode.
 */
package app.solvotor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import marketdata.BrokerSearchResult;

public class BrokerFragment extends RefreshContentFragment {

    /**
     * Message codes handled by _refreshUI: MSG_NAME_REFRESH updates the footer, and
     * MSG_DATA_REFRESH empties the three sections and reloads the title; sendRequest posts both
     * before it sends any request.
     */
    private final int MSG_DATA_REFRESH = 10000;
    private final int MSG_NAME_REFRESH = 10001;
    /**
     * Set in onCreateView to the fragment whose view was created most recently.
     */
    public static BrokerFragment instance;
    private View rootView;
    /**
     * Overwritten by each of the three URLs built in sendRequest, so after that method returns it
     * holds the last one, built with code "7".
     */
    private String requestKey;
    //views
    private TransTextView codeText, footerView;
    private TransTextView subtitleText;
    private PinnedHeaderListView listView;
    private MarketFlowAdapter listAdapter;
    private String titleText;
    /**
     * Rows for adapter groups 0, 1 and 2 in that order. Each row is a HashMap created in
     * sendRequest, which loadNames casts back in order to add a "name" entry.
     */
    private ArrayList<Map<String, String>> turnoverItems = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> flowItems = new ArrayList<Map<String, String>>();
    private ArrayList<Map<String, String>> shareItems = new ArrayList<Map<String, String>>();

    /**
     * Binds a section with the localised empty-list text, so a group with no rows shows that
     * message; the reset in _refreshUI binds with an empty string instead.
     */
    private void bindList(ArrayList<Map<String, String>> list, int idx) {
        listAdapter.setGroupData(list, idx, AppHelper.getString2(StringIds.emptyListText));
    }

    private void initViews() {
        // find views
        codeText = (TransTextView) rootView.findViewById(ViewIds.stockCodeButton);
        subtitleText = (TransTextView) rootView.findViewById(ViewIds.stockNameText);
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.brokerList);
        rootView.findViewById(ViewIds.extraPanel).setVisibility(View.GONE);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.pullRefreshLayout);
        //resize
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) codeText.getLayoutParams();
        // Pixel size scales with both density and font scale; for example, density 2.0 and font
        // scale 1.0 give 160 by 50 pixels.
        lp.width = (int) (AppHelper.getFontScale() * 80.0F * AppHelper.density);
        lp.height = (int) (AppHelper.getFontScale() * 25.0F * AppHelper.density);
        codeText.setLayoutParams(lp);

        // set texts here
        codeText.setText(AppHelper.getString2(StringIds.stockCodeLabel));
        subtitleText.setText(titleText);

        // colors for footer
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.listFooterTextColor, AttrIds.listFooterBackground});
        footerView = new TransTextView(AppHelper.appContext, null);
        footerView.setBackgroundColor(ta.getColor(1, Color.WHITE));
        footerView.setTextColor(ta.getColor(0, Color.WHITE));
        footerView.setTextSize(14);
        // Both colours must be read before the TypedArray is recycled.
        ta.recycle();

        // listeners
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a user-driven refresh; whichever of the three responses parses first
                // clears the flag and ends the pull animation.
                isRefreshing = true;
                performRequest();
            }
        });
        listView.addFooterView(footerView);

        listAdapter = new MarketFlowAdapter();
        listView.setAdapter(listAdapter);
        listView.setSwipe(swipe);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long l) {
                // The section number picks the list that position indexes into, matching the group
                // indexes used in bindList and _refreshUI: 0 turnover, 1 flow, 2 share.
                switch (section) {
                    case 0:
                        if (turnoverItems.size() > 0 && turnoverItems.get(position) != null) {
                            BrokerRequestHelper.currentStockCode = turnoverItems.get(position).get("code");
                        }
                        break;
                    case 1:
                        if (flowItems.size() > 0 && flowItems.get(position) != null) {
                            BrokerRequestHelper.currentStockCode = flowItems.get(position).get("code");
                        }
                        break;
                    case 2:
                        if (shareItems.size() > 0 && shareItems.get(position) != null) {
                            BrokerRequestHelper.currentStockCode = shareItems.get(position).get("code");
                        }
                        break;
                }
                // Runs even when no code was stored, for example when the tapped section is empty;
                // the pager's changeMenu then either switches to page 0 or refreshes it if it is
                // already shown.
                BrokerPagerFragment.instance.changeMenu(0);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        AppHelper.applyTextSize((TextView) rootView.findViewById(ViewIds.headerLabel1), 12);
        AppHelper.applyTextSize((TextView) rootView.findViewById(ViewIds.headerLabel2), 12);
        AppHelper.applyTextSize((TextView) rootView.findViewById(ViewIds.headerLabel3), 12);
        AppHelper.applyTextSize((TextView) rootView.findViewById(ViewIds.headerLabel4), 12);
        AppHelper.applyTextSize((TextView) rootView.findViewById(ViewIds.headerLabel5), 12);
        AppHelper.applyTextSize((TextView) rootView.findViewById(ViewIds.headerLabel6), 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this as the shared instance and sets code108 to {"5"}, which the search
        // popup's listener checks with isContainCode before requesting.
        instance = this;
        code108 = new String[]{"5"};
        // Inflated without a parent; initViews must run before createView because it reads every
        // view from rootView.
        rootView = inflater.inflate(ResourceIds.brokerFragmentLayout, null);
        initViews();
        return createView(rootView);
    }

    /**
     * Asks for names for the comma-joined codes in param and writes them into items. Response
     * entry i fills row i-3, so the first three entries are skipped; with eight entries, entries 3
     * to 7 fill rows 0 to 4. Each entry needs at least four comma fields: the code, then three
     * names chosen between by language, with field 3 as the fallback when the choice is empty.
     */
    protected void loadNames(String param, final int idx, final ArrayList<Map<String, String>> items) {
        com.talrotia.library.android.request.RequestCommand.getNameData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if (response != null && response.size() != 0 && items.size() != 0) {
                    for (int i = 0; i < response.size(); i++) {
                        if (i >= 3) {
                            String temp = response.get(i);
                            // Limit -1 keeps trailing empty fields, so an entry that ends in an
                            // empty name still yields four elements.
                            String[] namesArr = temp.split(",", -1);
                            if (namesArr.length < 4) continue;
                            String name = AppHelper.selectByLanguage(namesArr[1], namesArr[2], namesArr[3]);
                            if (name == null || name.equals("")) name = namesArr[3];
                            HashMap<String, String> itemTemp = (HashMap<String, String>) items.get(i - 3);
                            // The stored text is the code padded by StringUtil.padLeadingZeros,
                            // two spaces, then the chosen name.
                            itemTemp.put("name", StringUtil.padLeadingZeros(namesArr[0], 5) + "  " + name);
                        }
                    }
                    // Rows are changed in place, so a notify is enough to redraw them without
                    // rebinding.
                    listAdapter.notifyDataSetChanged();
                }
            }
        }, param);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Handles the two messages that sendRequest queues on mHandler.
        switch (msg.what) {
            case MSG_NAME_REFRESH:
                // The footer shows the localised prefix followed by the current session id.
                footerView.setText(AppHelper.getString2(StringIds.footerPrefix) + BrokerRequestHelper.getSessionId());
                break;
            case MSG_DATA_REFRESH:
                // The lists are cleared at once, but the adapter is rebound in a later pass
                // through the list's message queue, with an empty string as the empty text.
                turnoverItems.clear();
                flowItems.clear();
                shareItems.clear();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setGroupData(turnoverItems, 0, "");
                        listAdapter.setGroupData(flowItems, 1, "");
                        listAdapter.setGroupData(shareItems, 2, "");
                    }
                });

                // The title becomes the language-specific name of the selected code, falls back to
                // the English name when that is empty, and stays empty when no stock is found.
                BrokerSearchResult stock = DataLoadScreen.getStockDetail(BrokerRequestHelper.selectedCode, true);
                titleText = "";
                if (stock != null) {
                    titleText = AppHelper.selectByLanguage(stock.getTcName(), stock.getScName(), stock.getEngName());
                    if (titleText == null || titleText.equals(""))
                        titleText = stock.getEngName();
                }
                subtitleText.setText(titleText);
                break;
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Reports whether it acted: when the list is scrolled away from the top it jumps to row 0,
        // refetches and returns true; at the top it does nothing and returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs a screen view each time this page becomes visible to the user.
            AppHelper.sendScreenView("Broker_Broker");
        }
    }

    /**
     * Shows or hides the stock search popup held in keyboard. The first show builds it in name
     * mode with the search hint; later shows reuse it and call showWithTab first. Hiding dismisses
     * it but keeps the instance for reuse.
     */
    protected void showPopupBar(boolean isShow) {
        if (isShow) {
            if (keyboard == null) {
                keyboard = new StockSearchPopup.Builder().setListener(new StockSearchPopup.SearchListener() {

                    @Override
                    public void onDismiss() {
                        showPopupBar(false);
                    }

                    @Override
                    public void onCodeSelected(String code) {
                        // A blank code leaves selectedCode unchanged, and the request below may
                        // still run with the previous code.
                        if (!StringUtil.isBlankOrNull(code)) {
                            BrokerRequestHelper.selectedCode = code;
                        }
                        // Refetches only when isContainCode accepts code108, which onCreateView
                        // sets to {"5"}.
                        if (BrokerFragment.this.isContainCode(code108)) {
                            performRequest();
                        }
                    }
                }).setNameMode(true).build();
                keyboard.setHintText(AppHelper.getString2(StringIds.searchHint));
            } else keyboard.showWithTab();
            // Anchored to the bottom of this fragment's view with no offset.
            keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) keyboard.dismiss();
        }
    }

    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(MSG_NAME_REFRESH);
        mHandler.sendEmptyMessage(MSG_DATA_REFRESH);

        requestKey = BrokerRequestHelper.buildRequestUrl(true, "9");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    turnoverItems.clear();
                    // An empty response binds the section with its empty text before parsing
                    // continues; any exception lands in the catch, which only hides the loading
                    // indicator.
                    if (TextUtils.isEmpty(response)) {
                        bindList(turnoverItems, 0);
                    }
                    String temp = "";
                    String[] items = response.split("\\n");
                    int count = 0;
                    for (String s : items) {
                        // Caps the section at five rows: after the fifth row count is 5, and the
                        // next pass breaks.
                        if (count > 4) break;
                        HashMap<String, String> result = new HashMap<String, String>();
                        // A turnover line needs at least eleven fields, indices 0 to 10; a shorter
                        // line throws, which ends parsing in the catch before names are loaded or
                        // the list is bound.
                        String[] values = s.split(",");
                        result.put("code", values[0]);
                        result.put("turnover", values[1]);
                        result.put("trandedShares", values[2]);
                        result.put("sellShares", values[3]);
                        result.put("buyShares", values[4]);
                        result.put("sellTurnover", values[5]);
                        result.put("buyTurnover", values[6]);
                        result.put("differTurnover", values[7]);
                        result.put("differShare", values[8]);
                        result.put("average", values[9]);
                        result.put("cdate", values[10]);
                        // Codes are collected as a comma-terminated list for loadNames; for
                        // example, rows with codes 1 and 2 give "1,2,".
                        temp += values[0] + ",";
                        turnoverItems.add(result);
                        count++;
                    }
                    loadNames(temp, 0, turnoverItems);
                    bindList(turnoverItems, 0);
                    // Only the first successful response ends a pull-to-refresh; later ones find
                    // the flag already cleared.
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);
                }
            }
        }, new AppHelper.RefreshErrorListener(), requestKey, "");

        requestKey = BrokerRequestHelper.buildRequestUrl(true, "6");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flowItems.clear();
                    if (TextUtils.isEmpty(response)) {
                        bindList(flowItems, 1);
                    }
                    String temp = "";
                    String[] items = response.split("\\n");
                    int count = 0;
                    for (String s : items) {
                        if (count > 4) break;
                        HashMap<String, String> result = new HashMap<String, String>();
                        String[] values = s.split(",");
                        // Rows whose second field contains a minus sign are skipped and do not
                        // count toward the five, so the section keeps up to five rows without one.
                        // Each line needs at least nine fields, indices 0 to 8.
                        if (!values[1].contains("-")) {
                            result.put("code", values[0]);
                            result.put("flow", values[1]);
                            result.put("turnover", values[2]);
                            result.put("tradedShares", values[3]);
                            result.put("average", values[4]);
                            result.put("shareRate", values[5]);
                            result.put("turnRate", values[6]);
                            result.put("cdate", values[7]);
                            result.put("differShare", values[8]);
                            temp += values[0] + ",";
                            flowItems.add(result);
                            count++;
                        }

                    }
                    loadNames(temp, 1, flowItems);
                    bindList(flowItems, 1);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);
                }
            }
        }, new AppHelper.RefreshErrorListener(), requestKey, "");

        requestKey = BrokerRequestHelper.buildRequestUrl(true, "7");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    shareItems.clear();
                    if (TextUtils.isEmpty(response)) {
                        bindList(shareItems, 2);
                    }
                    String temp = "";
                    int count = 0;
                    String[] items = response.split("\\n");
                    for (String s : items) {
                        if (count > 4) break;
                        HashMap<String, String> result = new HashMap<String, String>();
                        String[] values = s.split(",");
                        // Uses the same minus-sign filter and nine-field layout as the flow
                        // section.
                        if (!values[1].contains("-")) {
                            result.put("code", values[0]);
                            result.put("flow", values[1]);
                            result.put("turnover", values[2]);
                            result.put("tradedShares", values[3]);
                            result.put("average", values[4]);
                            result.put("shareRate", values[5]);
                            result.put("turnRate", values[6]);
                            result.put("cdate", values[7]);
                            result.put("differShare", values[8]);
                            temp += values[0] + ",";
                            shareItems.add(result);
                            count++;
                        }

                    }
                    loadNames(temp, 2, shareItems);
                    bindList(shareItems, 2);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);
                }
            }
        }, new AppHelper.RefreshErrorListener(), requestKey, "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard opened from the popup's search field, but only if the popup was
        // ever built.
        InputMethodManager imm = (InputMethodManager)
                AppHelper.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null)
            imm.hideSoftInputFromWindow(keyboard.getSearchInput().getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed along with the view, while the built instance stays in keyboard.
        showPopupBar(false);
    }
}
