/*
 * Shows the dividend history of one stock code and lets the user switch codes through a search
 * popup. The current code sets a market type (0, 3 or another value), and that type chooses the
 * request URL, the response parser, which remark view is used and which row fields are filled.
 * sendRequest clears the shared list and remark, fetches on a new thread, stores the parsed remark
 * and rows, then posts message 0 so _refreshUI shows them on the handler. Choosing a code in the
 * popup calls onCodeSelected, which updates code, type and label before reloading.
 */
package app.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.ResourceIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.feed.ResponseParser;

import app.quote7.DataItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.quote6.QuoteFragment2;
import app.quote6.QuoteInfoFragment;

public class DividendFragment extends RefreshContentFragment implements StockSearchPopup.SearchListener {

    private TransTextView emptyText, codeText, infoText;
    private TextView infoTextPlain;
    private LinearLayout codeLayout;
    private ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    private MyListViewItemNoMove listView;
    private DividendAdapter adapter;
    private View rootView;
    /**
     * Stock code being shown; it starts as "1", and onCodeSelected normalizes it so that a numeric
     * code loses its leading zeros, e.g. "00005" becomes "5".
     */
    public String code = "1";
    /**
     * Set to the latest created view in onCreateView so other classes can reach this fragment
     * statically; nothing in this class clears it.
     */
    public static DividendFragment instance;
    /**
     * Market type derived from the current code: 0 and 3 each pick their own URL, parser and row
     * fields, 3 is set directly for US codes, and any other value takes the China branch in
     * sendRequest and getView.
     */
    private int type = 0;
    private LayoutInflater inflater;
    /**
     * Remark text from the last response; it is reset to empty at each request and shown above the
     * list.
     */
    private String remark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        this.inflater = inflater;
        rootView = inflater.inflate(ResourceIds.fragmentCalendarDividend, null,
                false);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        emptyText = (TransTextView) rootView.findViewById(ViewIds.noDataText);
        codeLayout = (LinearLayout) rootView.findViewById(ViewIds.codeLayout);
        codeText = (TransTextView) rootView.findViewById(ViewIds.codeText);

        ViewGroup.LayoutParams params = codeText
                .getLayoutParams();
        // Label size is 80 by 25 scaled by font scale and density, e.g. font scale 1.0 and density
        // 2.0 give 160 by 50 pixels.
        params.width = (int) (80
                * AppHelper.getFontScale() * AppHelper.density);
        params.height = (int) (25
                * AppHelper.getFontScale() * AppHelper.density);
        codeText.setLayoutParams(params);

        // type is resolved from the initial code before the label is set, because US codes show a
        // display name, numeric codes are padded by padLeadingZeros to width 5, and other codes
        // show only their suffix.
        type = AppHelper.resolveMarketType(code);
        if(type == 3)
            codeText.setText(DataLoadScreen.getDisplayName(code));
        else if (StringUtil.isNumeric(code))
            codeText.setText(StringUtil.padLeadingZeros(code, 5));
        else
            codeText.setText(StockDisplayUtil.getCodeSuffix(code));
        infoText = (TransTextView) rootView.findViewById(ViewIds.remarkText);
        infoTextPlain = (TextView) rootView.findViewById(ViewIds.remarkPlainText);
        // Tapping the code area hands the code to whichever quote screen is primary, then asks the
        // navigator to load it when the calendar menu is primary.
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment bf = AppHelper.primaryFragment;
                if (bf == null) {
                    return;
                }
                if (bf instanceof QuoteInfoFragment) {
                    bf.onCodeSelected(code);
                }
                // the selection above may have replaced the primary fragment
                bf = AppHelper.primaryFragment;
                if (bf instanceof QuoteFragment2) {
                    bf.onCodeSelected(code);
                }
                // This check reads the current primary fragment, after either of the selections
                // above may have run.
                if (AppHelper.primaryFragment instanceof CalendarMenuFragment) {
                    if (AppHelper.getNavigator() != null) {
                        AppHelper.getNavigator().setLoading(code, true);
                    }
                }
            }
        });

        ImageView arrow = (ImageView) rootView.findViewById(ViewIds.arrowIcon);
        AppHelper.resizeView(arrow, -2, 18);
        arrow.setVisibility(View.VISIBLE);

        listView = (MyListViewItemNoMove) rootView
                .findViewById(ViewIds.listView);
        adapter = new DividendAdapter();
        listView.setAdapter(adapter);
        swipe = (PullToRefreshLayout) rootView
                .findViewById(ViewIds.refreshLayout);
        // A pull sets isRefreshing so that _refreshUI later finishes the pull animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        // Tapping the code text itself opens the search popup instead of navigating.
        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
    }

    @Override
    public void _refresh(List<DataItem> items) {

    }

    @Override
    public void _refreshUI(Message message) {
        // Only message 0, posted after each response, updates the view; other message codes do
        // nothing here.
        if (message.what == 0) {
            setLoadingVisibility(false);
            // The pull animation is ended only when the load came from a pull, and the flag is
            // then cleared.
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
            }
            // US remarks go to the plain TextView and all others to the TransTextView; the unused
            // view is hidden so only one remark shows.
            if(type == 3){
                infoTextPlain.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
                infoTextPlain.setText(remark);
            }
            else{
                infoText.setVisibility(View.VISIBLE);
                infoTextPlain.setVisibility(View.GONE);
                infoText.setText(remark);
            }

            // An empty result shows the no-data text in place of the list.
            if (dataList != null) {
                emptyText.setVisibility((dataList.size() == 0) ? View.VISIBLE
                        : View.GONE);
                listView.setVisibility((dataList.size() == 0) ? View.GONE
                        : View.VISIBLE);
                adapter.setItems(dataList);
            }
        }
    }

    @Override
    public void onCodeSelected(String selectedCode) {
        // Blank or null selections are ignored and leave code and type unchanged.
        if (StringUtil.isBlankOrNull(selectedCode))
            return;
        // US codes set type 3 directly and keep the code as given; other codes are normalized
        // first, and the type is then resolved from the normalized code.
        if (DataLoadScreen.isUsCode(selectedCode)) {
            type = 3;
            code = selectedCode;
            codeText.setText(DataLoadScreen.getDisplayName(selectedCode));
        } else {
            if (StringUtil.isNumeric(selectedCode)) {
                // Numeric input drops leading zeros through int parsing, e.g. "00700" becomes
                // "700"; a value that fails to parse falls back to 1.
                int intCode = StringUtil.parseIntOrDefault(selectedCode, 1);
                code = intCode + "";
            } else {
                code = selectedCode;
            }
            codeText.setText(StockDisplayUtil.getCodeSuffix(code));
            type = AppHelper.resolveMarketType(code);
        }
        // Reloads for the new code, then sets the adapter on the list again so the list resets its
        // rows, which bind using the new type.
        performRequest();
        listView.setAdapter(adapter);
        AppHelper.sendAnalyticsEvent("Quote", "Calender_Dividend_ChgCode");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A screen view is logged only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser)
            AppHelper.sendScreenView("Calendar_Dividend_Stock");
    }

    @Override
    public void sendRequest() {
        // The list and remark are cleared before the fetch starts, so a response with fewer than
        // three results leaves an empty list and a blank remark.
        dataList.clear();
        remark = "";
        new Thread() {
            @Override
            public void run() {
                super.run();

                // HK appends the raw code. US appends the display name percent-encoded as UTF-8,
                // plus a stock-language parameter. China drops the "SZ." and "SH." prefixes. All
                // three append an upper-cased language code.
                String tmp = type == 0 ? AppHelper.getString2(StringIds.hkDividendUrl) + code
                        + "&lang=" + SettingHelper.getNotificationLanCode().toUpperCase() : type == 3 ? AppHelper.getString2(StringIds.usDividendUrl) + Uri.encode(DataLoadScreen.getDisplayName(code)) + "&lang=" + SettingHelper.getNotificationLanCode().toUpperCase() + "&stockLang=" + SettingHelper.getUSLanCode().toUpperCase() : AppHelper.getString2(StringIds.chinaDividendUrl) + code.replace("SZ.", "").replace("SH.", "")
                        + "&lang=" + SettingHelper.getNotificationLanCode().toUpperCase();
                RequestCommand.send4StringData(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ResponseParser parser = new ResponseParser();
                        // The parser depends on type: HK responses go through
                        // parseCodeNameResponse and all others through parseCodeResponse.
                        ArrayList<Object> results = type == 0 ? parser.parseCodeNameResponse(response) : parser.parseCodeResponse(response);
                        // Results carry the remark at index 1 and the rows at index 2; a shorter
                        // result keeps the cleared values.
                        if (results.size() >= 3) {
                            remark = (String) results.get(1);
                            dataList = (ArrayList<HashMap<String, Object>>) results.get(2);
                        }

                        // Posted whether or not parsing found rows, so even a short response ends
                        // the loading state.
                        mHandler.sendEmptyMessage(0);
                    }
                }, new AppHelper.RefreshErrorListener(), tmp, "");
            }
        }.start();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when the list is scrolled down does this jump to the first row and reload,
        // returning true; at the top it returns false and does nothing.
        if (listView != null && !listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The popup is dismissed together with the view so that it is not left showing.
        showPopupBar(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the shared static voice-search flag when the fragment stops.
        StockSearchPopup.voiceSearchEnabled = false;
    }

    public void showPopupBar(boolean show) {
        if (show) {
            // Search type follows the market: 1 for type 3, 2 for types 1 and 2, and 0 otherwise.
            int searchType = 0;
            if(type == 3) searchType = 1;
            else if(type == 1 || type == 2) searchType = 2;

            // The popup is built once with this fragment as its listener and then reused, being
            // reset on each later open.
            if (keyboard == null) {
                keyboard = new StockSearchPopup.Builder().setListener(this).setSearchType(searchType).build();
            } else {
                keyboard.reset();
            }
            keyboard.setHintText(AppHelper.getString2(StringIds.searchHint));
            // Anchored at the bottom of this fragment's root view.
            keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed when a quote screen is primary, returning it to its list or quote
        // panel; otherwise the base class handles it.
        BaseFragment bf = AppHelper.primaryFragment;
        if (bf != null && bf instanceof QuoteInfoFragment) {
            ((QuoteInfoFragment) bf).showListPanel();
            return true;
        } else if (bf != null && bf instanceof QuoteFragment2) {
            ((QuoteFragment2) bf).showQuotePanel();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDismiss() {
        // Closing the search hides the popup.
        showPopupBar(false);
    }

    /**
     * Row adapter over the map items held by MapListBase; the keys each row reads depend on the
     * fragment's current type at bind time.
     */
    class DividendAdapter extends MapListBase {
        public DividendAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a tag is treated like a missing one and is inflated again.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourceIds.fragmentCalendarDividendItem, null);
                holder.particulars = (TransTextView) convertView
                        .findViewById(ViewIds.particulars);
                holder.releaseDate = (TransTextView) convertView
                        .findViewById(ViewIds.releaseDate);
                holder.exDate = (TransTextView) convertView
                        .findViewById(ViewIds.exDate);
                holder.payableDate = (TransTextView) convertView
                        .findViewById(ViewIds.payableDate);
                holder.bookCloseRange = (TransTextView) convertView
                        .findViewById(ViewIds.bookCloseRange);
                holder.financialYear = (TransTextView) convertView.findViewById(ViewIds.financialYear);
                holder.financialYearLabel = (TransTextView) convertView.findViewById(ViewIds.financialYearLabel);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // US rows hide the financial year with INVISIBLE rather than GONE, so the row keeps
            // its layout.
            if(type == 3) {
                holder.financialYearLabel.setVisibility(View.INVISIBLE);
                holder.financialYear.setVisibility(View.INVISIBLE);
            }else {
                holder.financialYearLabel.setVisibility(View.VISIBLE);
                holder.financialYear.setVisibility(View.VISIBLE);
            }

            try {
                HashMap<String, Object> map = items.get(position);
                // HK rows join two keys into a "from - to" book close range; US and China rows put
                // the record date in that slot, and only China fills the financial year.
                if(type == 0){
                    holder.releaseDate.setText((String) map.get("releasedate"));
                    String bookCloseFrom = (String) map.get("bkclsfrm");
                    String bookCloseTo = (String) map.get("bkclsto");
                    String range = bookCloseFrom + " - " + bookCloseTo;
                    holder.bookCloseRange.setText(range);
                    holder.payableDate.setText((String) map.get("payabledate"));
                    holder.financialYear.setText((String) map.get("finyear"));
                }else if(type == 3){
                    holder.releaseDate.setText((String) map.get("anndate"));
                    holder.bookCloseRange.setText((String) map.get("recorddate"));
                    holder.payableDate.setText((String) map.get("paydate"));
                }else{
                    holder.releaseDate.setText((String) map.get("anndate"));
                    holder.bookCloseRange.setText((String) map.get("recorddate"));
                    holder.payableDate.setText((String) map.get("paydate"));
                    holder.financialYear.setText((String) map.get("financialyear"));
                }
                holder.particulars.setText((String) map.get("particulars"));
                holder.exDate.setText((String) map.get("exdate"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the row's views in the tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TransTextView particulars;
            TransTextView exDate, releaseDate, payableDate, bookCloseRange;
            TransTextView financialYear, financialYearLabel;
        }

    }

}
