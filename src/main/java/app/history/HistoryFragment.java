/*
 * Shows paged order and trade (fill) history for a chosen account and date range, with a sliding
 * panel holding the search form. Creating the view registers for "orderHist" and "tradeHist"
 * replies, builds the date pickers from the login trade date and system settings, and wires the
 * list and panel listeners. A search or load-more calls loadHistory, which advances pageIndex and
 * either replays a response cached in TradeStorage or sends a request. handleMsg routes each reply
 * to handleOrderHist or handleTradeHist, which append rows and post 898 or 899 so _refreshUI
 * redraws the list. Row stock names are filled lazily through requestStockName and refresh, and
 * panel, tab and filter state is held in SavedState while the fragment is hidden.
 */
package app.history;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core2.LoginParams;
import app.core2.SysSettings;
import app.log.AppFacade;
import app.log.Logger;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.quote7.QuoteRecord;
import app.trade2.ReturnCodeMessages;
import app.trade2.SpinnerDialog;
import app.trade2.AppConfig;
import app.trade2.TradeMainFragment;
import app.trade2.TradeUtil;

import com.talrotia.android.iq.components.slidinguppanel.SlidingUpPanelLayout;
import com.talrotia.android.iq.components.xlistview.XListView;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderHistResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeHistResponse;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds on QuoteIntegrate, whose codes, fieldList, usFieldList, mHandler and sendRequestForTrade
 * carry the quote lookups. The 898 and 899 codes posted to mHandler are the same codes _refreshUI
 * switches on.
 */
public class HistoryFragment extends QuoteIntegrate {

    View rootView, loadingView;
    /**
     * account holds the display name; when it equals the acc_all string it means every account and
     * is sent and cached as an empty string. fromDate and toDate are kept as yyyy-MM-dd text.
     */
    String account = "", fromDate, toDate = "";
    /**
     * currentType starts at -1 so the first selectTab call is never skipped. pageIndex is the last
     * page requested: 0 before a search, then advanced before each request. The total-page counts
     * come from the latest successful reply.
     */
    int currentType = -1, pageIndex = 0, retentionPeriod, searchablePeriod, orderTotalPage, tradeTotalPage;
    /**
     * These are static, so every instance of this fragment shares them. scrolledBack is set when
     * the list header is scrolled back into view and cleared when the user starts a new drag or
     * fling.
     */
    static boolean contentShouldShow = true, scrolledBack;
    ArrayList<String> fromDateList, toDateList;
    String pageTextFormat = "";
    private SlidingUpPanelLayout slidingLayout;
    XListView historyList;
    private TextView orderBtn, fillBtn, fromDateText, toDateText, typeFilterText, dateFilterText, accountFilterText, errorMsgText, pageText;
    private RelativeLayout searchRow;
    private Button runSearchButton, showSearchButton;
    private TableRow filterOptionsRow;
    /**
     * Both lists stay null until a successful reply arrives. A new search clears them rather than
     * replacing them, and onDestroyView sets them back to null.
     */
    ArrayList<Order> orderList = null;
    ArrayList<Trade> tradeList = null;
    OrderHistoryAdapter orderAdapter = null;
    TradeHistoryAdapter tradeAdapter = null;
    private TradeMainFragment parentFragment;
    private SpinnerDialog fromDatePicker, toDatePicker;
    private boolean localized = false;
    /**
     * Stays null until the fragment is first hidden, and restoreState treats null as a first
     * showing.
     */
    SavedState savedState;
    /**
     * Maps a symbol code to the Order or Trade whose stock name is still awaited from a quote
     * reply.
     */
    Map<String, Object> pendingStocks = null;
    /**
     * List position handed back to nameCallback; only the latest requestStockName caller's
     * position and callback are kept.
     */
    int itemPosition = -1;
    private int selectedColor = AppFacade.resolveColor(R.color.com_talrotia_setting_selected);
    private int unselectedColor = AppFacade.resolveColor(R.color.com_talrotia_setting_unselected);
    /**
     * initialized is true only between onCreateView and onDestroyView, so visibility changes are
     * ignored while no views exist. searchMode records whether the filter bar from a run search is
     * showing.
     */
    boolean initialized = false, searchMode = false;
    NameCallback nameCallback;
    Date tradeDate;

    public interface NameCallback {
        void onNameResolved(String stockName, int itemPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingStocks = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history_main_view, null);
        // Replies for both message types reach this fragment only while the view exists, because
        // onDestroyView unregisters both.
        TradeConnection.register("orderHist", this);
        TradeConnection.register("tradeHist", this);
        // Must be set before initViews, which reads the starting account name from the parent.
        parentFragment = (TradeMainFragment) getParentFragment();
        initialized = true;
        // localized is later passed to TradeUtil.searchSecurities when parsing quote replies.
        localized = AppConfig.flagL && AppStateFlags.isModeSet();
        initViews();
        setListeners();
        return rootView;
    }

    // 898 selects the order history tab, 899 the trade (fill) history tab
    private void selectTab(int tab) {
        // Reselecting the current tab does nothing; the method only recolours the two buttons and
        // records the type, and the next search or load-more uses that type.
        if (this.currentType == tab) return;
        this.currentType = tab;
        fillBtn.setTextColor(unselectedColor);
        orderBtn.setTextColor(unselectedColor);
        switch (tab) {
            case 898:
                orderBtn.setTextColor(selectedColor);
                break;
            case 899:
                fillBtn.setTextColor(selectedColor);
                break;
        }
    }

    /**
     * Handles the API response for orders
     */
    private void handleOrderHist(OrderHistResponse msg) {
        // On failure a dialog is shown and no rows change, but 898 is still posted so the list
        // stops its load-more spinner.
        if (msg.isSuccessful()) {
            orderTotalPage = msg.getTotalPage();
            List<Order> orders = msg.getOrders();
            int size = orders.size();
            // An empty page is neither cached nor appended, so when the first page is empty
            // orderList stays null and updateOrderList shows the no-data message.
            if (size > 0) {
                String acc = account;
                // Uses the same key parts as loadHistory's lookup: message type, both dates in
                // compact form, account (empty for all) and page number. Repeating the same search
                // later therefore replays this reply instead of sending a request.
                if (AppFacade.getFormattedString(R.string.acc_all).equals(account))
                    acc = "";
                TradeStorage.putMessage(msg.getMsgType() + TradeUtil.convertDateToCompact(fromDate) + TradeUtil.convertDateToCompact(toDate) + acc + pageIndex, msg);
                // Tagging each row with its page lets the scroll indicator show which page the top
                // visible row came from.
                for (int i = 0; i < size; i++) {
                    orders.get(i).setCurPage(pageIndex);
                }
                if (orderList == null) {
                    orderList = new ArrayList<>();
                }
                orderList.addAll(orders);
            }
        } else {

            // The message text is resolved from the return code, with the server's message as
            // input. Confirming the dialog for return code "-3" opens a further confirm dialog.
            final String rtnCode = msg.getReturnCode();
            String msgTitle = AppFacade.getFormattedString(R.string.histoty_get_fail);
            android.content.res.Resources res = AppFacade.getAppResources();
            String customMessage = ReturnCodeMessages.resolveMessage(
                    rtnCode, res, msg.getReturnMsg());

            TradeMsgDialog alertDialog = new TradeMsgDialog(0, rtnCode);
            alertDialog.setTitle(msgTitle);
            // The loading dialog is dismissed before the error dialog is shown.
            TradeUtil.dismissLoadingDialog();
            alertDialog.showMsg(customMessage);
            alertDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (rtnCode.equals("-3")) {
                        TradeUtil.showConfirmDialog();
                    }
                }
            });
        }
        // Posted on success and on failure, so updateOrderList always runs and stops the list's
        // loading state.
        mHandler.sendEmptyMessage(898);
    }

    /**
     * Handles trades response
     */
    private void handleTradeHist(TradeHistResponse msg) {
        if (msg.isSuccessful()) {
            // Unlike the order path, the list below is created even for an empty page, so a
            // successful empty first page leaves tradeList empty rather than null.
            tradeTotalPage = msg.getTotalPage();
            List<Trade> trades = msg.getTrades();
            int size = trades.size();
            if (size > 0) {
                String acc = account;
                if (AppFacade.getFormattedString(R.string.acc_all).equals(account))
                    acc = "";
                TradeStorage.putMessage(msg.getMsgType() + TradeUtil.convertDateToCompact(fromDate) + TradeUtil.convertDateToCompact(toDate) + acc + pageIndex, msg);
                for (int i = 0; i < size; i++) {
                    trades.get(i).setCurPage(pageIndex);
                }
            }
            // Always add to existing list when successful, even if size is 0
            if (tradeList == null) {
                tradeList = new ArrayList<>();
            }
            tradeList.addAll(trades);
        } else {

            final String rtnCode = msg.getReturnCode();
            // Takes resources from the attached activity, so this path needs the fragment to be
            // attached when the reply arrives.
            Resources res = getActivity().getBaseContext().getResources();
            String msgTitle = res.getText(R.string.histoty_get_fail).toString();
            String customMessage = ReturnCodeMessages.resolveMessage(
                    rtnCode, res, msg.getReturnMsg());

            TradeMsgDialog alertDialog = new TradeMsgDialog(0, rtnCode);
            alertDialog.setTitle(msgTitle);
            TradeUtil.dismissLoadingDialog();
            alertDialog.showMsg(customMessage);
            alertDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (rtnCode.equals("-3")) {
                        TradeUtil.showConfirmDialog();
                    }
                }
            });
        }
        // Posted on success and on failure so updateTradeList always runs.
        mHandler.sendEmptyMessage(899);
    }

    /**
     * Initialize the dates.
     */
    private void initDates() {
        // The trade date comes from login parameters in yyyyMMddHHmmss form. If it does not parse,
        // the current time is used as the base date.
        String tradeDateStr = LoginParams.valueMap.get("tradeDate");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            tradeDate = format.parse(tradeDateStr);
        } catch (ParseException e) {
            Logger.log("HistoryData", "Unable to parse trade date [" + tradeDateStr + "] " + e);
            tradeDate = new Date(System.currentTimeMillis());
        }
        toDateList = new ArrayList<>();
        // Both settings are parsed as int, so a non-numeric value throws NumberFormatException
        // here.
        retentionPeriod = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.HISTORY_RETENTION_PERIOD));
        searchablePeriod = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.HISTORY_SEARCHABLE_PERIOD));
        // Builds retentionPeriod dates newest first, starting the day before the trade date. With
        // retentionPeriod 3 the list holds trade date minus 1, minus 2 and minus 3 days. get(0)
        // below needs retentionPeriod of at least 1.
        for (int i = 0; i < retentionPeriod; i++) {
            toDateList.add(formatDate(TradeUtil.addDays(tradeDate, -i - 1)));
        }
        toDate = toDateList.get(0);
        toDateText.setText(toDate);
        fromDateList = new ArrayList<>();
        // fromDateList holds the same dates as toDateList, so the oldest allowed start is its last
        // entry.
        for (int i = 0; i < retentionPeriod; i++) {
            fromDateList.add(formatDate(TradeUtil.addDays(tradeDate, -i - 1)));
        }
        // The default range ends at the newest date and spans searchablePeriod days inclusive.
        // With searchablePeriod 7, fromDate is toDate minus 6 days.
        fromDate = formatDate(TradeUtil.addDays(parseDate(toDate), -(searchablePeriod - 1)));
        fromDateText.setText(fromDate);
        // A one-day period needs no start date, so the start field and the "to" label are hidden
        // and only toDate is used.
        if (searchablePeriod == 1) {
            fromDateText.setVisibility(View.GONE);
            rootView.findViewById(R.id.history_to).setVisibility(View.GONE);
        }
        fromDatePicker = new SpinnerDialog(fromDateList);
        fromDatePicker.selectItem(fromDate);
        fromDatePicker.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int index, String item) {
                // Choosing the date already set does nothing; a real change lets adjustDates move
                // toDate to keep the range within searchablePeriod.
                if (!fromDate.equals(fromDateList.get(index))) {
                    fromDate = fromDateList.get(index);
                    adjustDates(true);
                    fromDateText.setText(fromDate);
                }
            }
        });
        toDatePicker = new SpinnerDialog(toDateList);
        toDatePicker.setListener(new SpinnerDialog.SelectionListener() {
            @Override
            public void onSelected(int index, String item) {
                // Mirrors the start picker: a new end date can pull fromDate along through
                // adjustDates(false).
                if (!toDate.equals(toDateList.get(index))) {
                    toDate = toDateList.get(index);
                    adjustDates(false);
                    toDateText.setText(toDate);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TradeConnection.unregister("orderHist", this);
        TradeConnection.unregister("tradeHist", this);
        // Clearing the lists and currentType means a recreated view starts with no rows and
        // selectTab is not skipped. With initialized false, setUserVisibleHint does nothing until
        // the view exists again.
        tradeList = null;
        orderList = null;
        currentType = -1;
        initialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies saved panel, tab and filter state, or on a first showing expands the panel on
        // the order tab.
        restoreState();
    }

    private void showFilterBar() {
        final Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // The type label follows the current tab: 899 gives the fill title and any other value
        // gives the order title.
        if (currentType == 899)
            typeFilterText.setText(R.string.history_fill_search_title);
        else
            typeFilterText.setText(R.string.history_order_search_title);
        // With a one-day period the summary is just the end date; otherwise it reads start, the
        // localized "to" word, then end.
        if (searchablePeriod == 1)
            dateFilterText.setText(toDateText.getText());
        else
            dateFilterText.setText(fromDateText.getText() + " " + AppFacade.getFormattedString(R.string.to) + " " + toDateText.getText());
        accountFilterText.setText(account);
        typeFilterText.setVisibility(View.VISIBLE);
        dateFilterText.setVisibility(View.VISIBLE);
        accountFilterText.setVisibility(View.VISIBLE);
        filterOptionsRow.startAnimation(a);
        filterOptionsRow.setVisibility(View.VISIBLE);
        pageText.setVisibility(View.INVISIBLE);
        // The search form is normally expanded when a search runs, so this usually collapses the
        // panel to reveal the results.
        togglePanel();
    }

    private void setListeners() {
        // Every panel callback is empty; the panel's content visibility is driven from the list
        // scroll listener below.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }

        });
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(898);
            }
        });
        fillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(899);
            }
        });
        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a second tap from opening the picker again while it is already
                // showing.
                if (fromDatePicker != null && !fromDatePicker.isShowing())
                    fromDatePicker.show();
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toDatePicker != null && !toDatePicker.isShowing())
                    toDatePicker.show();
            }
        });
        // The three filter labels consume clicks and take no action.
        typeFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dateFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        accountFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchRow.setOnClickListener(null);
        runSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting pageIndex to 0 makes loadHistory request page 1, and the reload flag
                // clears earlier rows. The chosen dates and account are then copied into
                // savedState if it exists.
                searchMode = true;
                showFilterBar();
                pageIndex = 0;
                loadHistory(currentType, true);
                pageText.setVisibility(View.INVISIBLE);
                updateSavedState();
            }
        });
        historyList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Requests the next page for the current tab and appends it; rows already shown
                // are kept.
                loadHistory(currentType, false);
            }
        });
        showSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search mode only toggles the panel; the filter bar and rows stay until
                // the next search.
                searchMode = false;
                togglePanel();
            }
        });
        historyList.setOnScrollListener(new XListView.OnHeaderScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a new drag or fling clears scrolledBack, so when the list settles the
                // layout hides its content unless the header was scrolled back meanwhile.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    scrolledBack = false;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // While the panel itself is being dragged, the idle state is ignored so the
                    // panel's own gesture decides.
                    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        return;
                    }
                    if (!scrolledBack) {
                        slidingLayout.setContentShouldShow(false);
                    }
                }
            }

            @Override
            public void onHeaderScrolled(View scrollView) {
                // A scroll-back value of 1 from the list makes the sliding layout show its content
                // again.
                if (historyList.getScrollBack() == 1) {
                    scrolledBack = true;
                    slidingLayout.setContentShouldShow(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The layout's current flag is copied into the shared static field, and the page
                // indicator is left alone while content is showing.
                contentShouldShow = slidingLayout.getContentShouldShow();
                if (contentShouldShow) return;
                // The indicator fades in once the list is scrolled past its first row and fades
                // out on returning to the top, but neither happens while the panel is expanded.
                if (firstVisibleItem > 0 && pageText.getVisibility() != View.VISIBLE && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                    pageText.startAnimation(fadeInAnimation);
                    pageText.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem == 0 && pageText.getVisibility() == View.VISIBLE && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                    pageText.startAnimation(fadeOutAnimation);
                    pageText.setVisibility(View.INVISIBLE);
                }
                switch (currentType) {
                    case 898:
                        // The bounds check skips positions past the end of the list. The "%@" slot
                        // in the page text is filled with page/total, so a row from page 2 of 5
                        // gives "2/5".
                        if (orderList != null && firstVisibleItem < orderList.size() && orderList.get(firstVisibleItem) != null) {
                            pageText.setText(pageTextFormat.replace("%@",
                                    orderList.get(firstVisibleItem).getCurPage() + "/" + orderTotalPage));
                        }
                        break;
                    case 899:
                        if (tradeList != null && firstVisibleItem < tradeList.size() && tradeList.get(firstVisibleItem) != null) {
                            pageText.setText(pageTextFormat.replace("%@",
                                    tradeList.get(firstVisibleItem).getCurPage() + "/" + tradeTotalPage));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Refresh order history list.
     */
    private void updateOrderList() {
        // Stops any load-more spinner first, whether or not rows arrived.
        historyList.stopLoadMore();
        if (orderList != null && orderList.size() > 0) {
            errorMsgText.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // The adapter is built once and then reused with the grown list and new page count.
            if (orderAdapter == null) {
                orderAdapter = new OrderHistoryAdapter(this, orderList, orderTotalPage);
                historyList.setAdapter(orderAdapter);
            } else {
                orderAdapter.setOrders(orderList);
                orderAdapter.setPageCount(orderTotalPage);
                historyList.setAdapter(orderAdapter);
                // Jumps to the first row of the newest page; after page 3 loads, pageIndex is 3,
                // so the selection is (3-1)*16+1, which is 33.
                historyList.setSelection((pageIndex - 1) * 16 + 1);
            }
            if (historyList.isLoading()) {
                historyList.stopLoadMore();
            }
            // Once the last page has loaded, pull-to-load is switched off; a new search switches
            // it back on in loadHistory.
            if (orderTotalPage == pageIndex) {
                historyList.setPullLoadEnable(false);
            }
        } else {
            // An empty or null list hides the list and shows the RTN00004 message in its place.
            errorMsgText.setText(getResources().getString(R.string.RTN00004));
            errorMsgText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void updateTradeList() {
        historyList.stopLoadMore();
        if (tradeList != null && tradeList.size() > 0) {
            errorMsgText.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Same flow as updateOrderList: build the adapter once, then reuse it and jump to the
            // newest page.
            if (tradeAdapter == null) {
                tradeAdapter = new TradeHistoryAdapter(this, tradeList, tradeTotalPage);
                historyList.setAdapter(tradeAdapter);
            } else {
                historyList.setAdapter(tradeAdapter);
                tradeAdapter.setTrades(tradeList);
                tradeAdapter.setTotalPages(tradeTotalPage);
                historyList.setSelection((pageIndex - 1) * 16 + 1);
            }
            if (historyList.isLoading()) {
                historyList.stopLoadMore();
            }
            // Pull-to-load is disabled after the last trade page, as on the order tab.
            if (tradeTotalPage == pageIndex) {
                historyList.setPullLoadEnable(false);
            }
        } else {
            errorMsgText.setText(getResources().getString(R.string.RTN00004));
            errorMsgText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void togglePanel() {
        if (slidingLayout != null) {
            // A hidden or collapsed panel is expanded and the pickers are reset to the last
            // searched dates. Any other state collapses the panel, and the page indicator returns
            // only when the list is not at its top.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ||
                    slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingLayout.setContentShouldShow(true);
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                if (savedState != null) {
                    fromDatePicker.selectItem(savedState.savedFromDate);
                    toDatePicker.selectItem(savedState.savedToDate);
                }
                pageText.setVisibility(View.INVISIBLE);
            } else {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                if (historyList.getFirstVisiblePosition() != 0) {
                    pageText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks untilDate against curDate; note that curCal holds untilDate and untilCal holds
     * curDate. With a non-zero range it returns true when untilDate comes before curDate or at
     * least rangeDays days after it. With a zero range it returns true when the two share a
     * day-of-month or when curDate lies on the side given by addition.
     */
    private boolean isDateInRange(Date curDate, Date untilDate, int rangeDays, boolean addition) {
        Calendar curCal = Calendar.getInstance();
        curCal.setTime(untilDate);
        Calendar untilCal = Calendar.getInstance();
        untilCal.setTime(curDate);
        if (rangeDays != 0) {
            int untilDay = curCal.get(Calendar.DAY_OF_YEAR);
            int curDay = untilCal.get(Calendar.DAY_OF_YEAR);
            int untilYear = curCal.get(Calendar.YEAR);
            int curYear = untilCal.get(Calendar.YEAR);
            if (untilDate.before(curDate)) {
                return true;
            }
            // Across years, the lengths of each year from curDate's year up to untilDate's year
            // are summed with the Gregorian leap rule, then the day-of-year difference is added.
            // For curDate on day 360 of a common year and untilDate on day 5 of the next, days is
            // 365 + 5 - 360, which is 10.
            if (untilYear != curYear) {
                int days = 0;
                while (curYear < untilYear) {
                    if ((curYear % 4 == 0 && curYear % 100 != 0) || (curYear % 400 == 0))
                        days += 366;
                    else
                        days += 365;
                    curYear++;
                }
                days = days + untilDay - curDay;
                return days >= rangeDays;
            } else {
                return untilDay - curDay >= rangeDays;
            }
        } else {
            // Only the day-of-month field is compared, then addition picks whether curDate must
            // lie after untilDate or before it.
            if (!addition)
                return untilCal.get(Calendar.DATE) == curCal.get(Calendar.DATE) || curDate.before(curCal.getTime());
            else
                return untilCal.get(Calendar.DATE) == curCal.get(Calendar.DATE) || curDate.after(curCal.getTime());
        }
    }

    public String formatDate(Date date) {
        // Uses the default locale, and this pattern matches parseDate and the strings held in both
        // date lists.
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Returns null when the text does not match yyyy-MM-dd; the stack trace is printed and nothing
     * is thrown.
     */
    public Date parseDate(String date) {
        Date d = null;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public void loadHistory(int type, boolean isReLoad) {
        // A reload shows the loading view and re-enables pull-to-load, which updateOrderList or
        // updateTradeList may have switched off after the last page.
        if (isReLoad) {
            errorMsgText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            historyList.setPullLoadEnable(true);
        }
        // pageIndex is advanced before the request, so it names the page being fetched: after a
        // search reset to 0, page 1 is requested.
        pageIndex++;
        // This local shadows the field; the "all accounts" name becomes an empty string for both
        // the cache key and the request.
        String account = "";
        if (!AppFacade.getFormattedString(R.string.acc_all).equals(this.account))
            account = this.account;
        if (type == 898) {
            // Only a reload clears earlier rows, the expanded row, pending name lookups and the
            // page indicator; load-more keeps them.
            if (orderList != null && orderList.size() > 0 && isReLoad) {
                orderList.clear();
                if (orderAdapter != null) {
                    orderAdapter.setExpandedPosition(-1);
                }
                if (pendingStocks != null) pendingStocks.clear();
                pageText.setVisibility(View.INVISIBLE);
            }
            // A cached reply is replayed at once through handleMsg. Otherwise a request is sent
            // and the reply arrives later through the registration made in onCreateView.
            MsgBase msg = TradeStorage.getMessage("orderHist" + TradeUtil.convertDateToCompact(fromDate) + TradeUtil.convertDateToCompact(toDate) + account + pageIndex);
            if (msg == null)
                TradeConnection.requestOrderHistory(TradeUtil.convertDateToCompact(fromDate), TradeUtil.convertDateToCompact(toDate), account, pageIndex);
            else handleMsg(msg);
        } else if (type == 899) {
            if (tradeList != null && tradeList.size() > 0 && isReLoad) {
                tradeList.clear();
                if (tradeAdapter != null)
                    tradeAdapter.setSelectedPosition(-1);
                if (pendingStocks != null)
                    pendingStocks.clear();
                pageText.setVisibility(View.INVISIBLE);
            }
            // Same cache-or-request step as for orders, under the "tradeHist" key prefix.
            MsgBase msg = TradeStorage.getMessage("tradeHist" + TradeUtil.convertDateToCompact(fromDate) + TradeUtil.convertDateToCompact(toDate) + account + pageIndex);
            if (msg == null)
                TradeConnection.requestTradeHistory(TradeUtil.convertDateToCompact(fromDate), TradeUtil.convertDateToCompact(toDate), account, pageIndex);
            else handleMsg(msg);
        }
    }

    public synchronized void requestStockName(Order o, Trade t, int position, NameCallback callback) {
        // Cancels the previous quote subscription and empties the shared code and field lists, so
        // only one name lookup is outstanding at a time.
        removeRequest();
        this.itemPosition = position;
        this.nameCallback = callback;
        String code = "";
        if (o != null) {
            code = TradeUtil.buildSymbolCode(o.getExchangeId(), o.getSecId());
            QuoteRecord s = MainHelper.getStockInfo(code);
            pendingStocks.put(code, o);
            // When TradeUtil.normalizeItemName(s) returns false, the locally known name is set on
            // the row and reported at once, with no quote request.
            if (!TradeUtil.normalizeItemName(s)) {
                if (callback != null) {
                    if (pendingStocks.containsKey(code) && pendingStocks.get(code) instanceof Order)
                        ((Order) pendingStocks.get(code)).setStockName(s.getName());
                    callback.onNameResolved(s.getName(), itemPosition);
                }
                return;
            } else {
                // For that exchange id the prefix is stripped and the code converted. The row is
                // stored again under the converted code because refresh looks rows up by the code
                // in the quote reply.
                code = o.getExchangeId().equals("ASHG") ? TradeUtil.toExchangeSymbol(code.replace("ASHG.", "")) : code;
                codes.add(code);
                pendingStocks.put(code, o);
            }
        } else if (t != null) {
            // Same steps as the order branch above, for a trade row.
            code = TradeUtil.buildSymbolCode(t.getExchangeId(), t.getSecId());
            QuoteRecord s = MainHelper.getStockInfo(code);
            pendingStocks.put(code, t);
            if (!TradeUtil.normalizeItemName(s)) {
                if (callback != null) {
                    if (pendingStocks.containsKey(code) && pendingStocks.get(code) instanceof Trade)
                        ((Trade) pendingStocks.get(code)).setStockName(s.getName());
                    callback.onNameResolved(s.getName(), itemPosition);
                }
                return;
            } else {
                code = t.getExchangeId().equals("ASHG") ? TradeUtil.toExchangeSymbol(code.replace("ASHG.", "")) : code;
                codes.add(code);
                pendingStocks.put(code, t);
            }
        }
        // Reached only when a code was queued above; with neither o nor t set, codes is empty and
        // requestQuotes does nothing.
        requestQuotes();
    }

    private void requestQuotes() {
        // The field lists are appended to on each call; this stays bounded because
        // requestStockName runs removeRequest first, which clears them.
        if (codes.size() <= 0) return;
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("84");
        fieldList.add("85");
        fieldList.add("201");
        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("85");
        // Requests the queued codes with two separate field lists, fieldList and usFieldList.
        sendRequestForTrade(codes, fieldList, false, false, usFieldList, Boolean.FALSE);
    }

    @Override
    public void updateAccount(String acc) {
        // A different account re-expands the search panel unless it is hidden, so the user can run
        // a new search; the rows shown are not reloaded here.
        if (!account.equals(acc)) {
            if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                slidingLayout.setContentShouldShow(true);
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                pageText.setVisibility(View.INVISIBLE);
            }
        }
        account = acc;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 898:
                updateOrderList();
                break;
            case 899:
                updateTradeList();
                break;
            // A quote reply arrives as JSON in the "Json" extra and is parsed into quote records,
            // using the localized flag, before going to refresh.
            case MULTIQUOTE_GLOBAL_DATA:
                Bundle bundle = msg.getData();
                String json = bundle.getString("Json", "");
                refresh(TradeUtil.searchSecurities(json, localized));
                break;
        }
    }

    @Override
    public void refresh(ArrayList<QuoteRecord> list) {
        super.refresh(list);
        // The loading view is hidden on every refresh, even when the list is empty.
        loadingView.setVisibility(View.GONE);
        if (list != null && list.size() != 0) {
            // Only the first record is used, matching the single code queued by requestStockName.
            QuoteRecord s = list.get(0);
            String code = s.getCode();
            if (pendingStocks.containsKey(code) && pendingStocks.get(code) instanceof Order) {
                ((Order) pendingStocks.get(code)).setStockName(s.getName());
            } else if (pendingStocks.containsKey(code) && pendingStocks.get(code) instanceof Trade) {
                ((Trade) pendingStocks.get(code)).setStockName(s.getName());
            }
            // The callback gets the position stored by the latest requestStockName, and the entry
            // is then dropped from pendingStocks.
            if (nameCallback != null) nameCallback.onNameResolved(s.getName(), itemPosition);
            pendingStocks.remove(code);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Unsubscribes the codes with the main field list, then clears all three shared lists.
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
        usFieldList.clear();
    }

    private void restoreState() {
        // The first showing, before any saveState, expands the panel and selects the order tab.
        if (savedState != null && savedState.panelState != null) {
            slidingLayout.setPanelState(savedState.panelState);
            selectTab(savedState.tab);
            // When the saved state came from a search, the filter labels and account are restored
            // and page 1 is fetched again, replaying from the cache when a match exists.
            if (savedState.searchMode) {
                typeFilterText.setText(savedState.titleText);
                typeFilterText.setVisibility(View.VISIBLE);
                dateFilterText.setText(savedState.dateText);
                dateFilterText.setVisibility(View.VISIBLE);
                accountFilterText.setText(savedState.accountText);
                account = savedState.accountText;
                accountFilterText.setVisibility(View.VISIBLE);
                filterOptionsRow.setVisibility(View.VISIBLE);
                pageText.setVisibility(View.INVISIBLE);
                pageIndex = 0;
                loadHistory(currentType, true);
            } else {
                // Outside search mode only the picker selections are restored; no history is
                // loaded.
                fromDatePicker.selectItem(savedState.savedFromDate);
                toDatePicker.selectItem(savedState.savedToDate);
            }
        } else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            selectTab(898);
        }
    }

    private void saveState() {
        // Captures the panel, tab, filter labels, dates and account so restoreState can rebuild
        // the screen on the next showing.
        if (savedState == null) savedState = new SavedState();
        savedState.panelState = slidingLayout.getPanelState();
        savedState.tab = currentType;
        savedState.searchMode = searchMode;
        savedState.titleText = typeFilterText.getText().toString();
        savedState.dateText = dateFilterText.getText().toString();
        savedState.accountText = accountFilterText.getText().toString();
        savedState.savedFromDate = fromDate;
        savedState.savedToDate = toDate;
        savedState.savedAccount = account;
    }

    private void updateSavedState() {
        // Does nothing before the first saveState, because savedState is still null.
        if (savedState != null) {
            savedState.savedFromDate = fromDate;
            savedState.savedToDate = toDate;
            savedState.savedAccount = account;
        }
    }

    private void initViews() {
        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        orderBtn = (TextView) rootView.findViewById(R.id.order_btn);
        fillBtn = (TextView) rootView.findViewById(R.id.fill_btn);
        searchRow = (RelativeLayout) rootView.findViewById(R.id.history_search_rl);
        runSearchButton = (Button) rootView.findViewById(R.id.history_search);
        fromDateText = (TextView) rootView.findViewById(R.id.history_fromDate_text);
        toDateText = (TextView) rootView.findViewById(R.id.history_toDate_text);
        filterOptionsRow = (TableRow) rootView.findViewById(R.id.histoy_filter_options);
        typeFilterText = (TextView) rootView.findViewById(R.id.type_filter_btn);
        dateFilterText = (TextView) rootView.findViewById(R.id.date_filter_btn);
        accountFilterText = (TextView) rootView.findViewById(R.id.account_filter_btn);
        historyList = (XListView) rootView.findViewById(R.id.history_list);
        errorMsgText = (TextView) rootView.findViewById(R.id.error_msg_tv);
        loadingView = rootView.findViewById(R.id.loading_view);
        // Pull-up load is on and pull-down refresh is off, so onRefresh in the list listener is
        // never needed.
        historyList.setPullLoadEnable(true);
        historyList.setPullRefreshEnable(false);
        showSearchButton = (Button) rootView.findViewById(R.id.search_btn);
        LinearLayout filterLayout = (LinearLayout) rootView.findViewById(R.id.filter_lin);
        pageText = (TextView) rootView.findViewById(R.id.page_text);
        historyList.stopLoadMore();
        // The page text resource holds the "%@" slot that the scroll listener fills.
        pageTextFormat = getResources().getString(R.string.page_text);
        // AppFacade sets sizes and text sizes for each control.
        AppFacade.setViewSize(filterLayout, ViewGroup.LayoutParams.MATCH_PARENT, 35);
        AppFacade.setViewSize(filterOptionsRow, 0, 35);
        AppFacade.setTextSize(typeFilterText, 12.0F);
        AppFacade.setTextSize(rootView.findViewById(R.id.type_filter_line), 12.0F);
        AppFacade.setTextSize(dateFilterText, 12.0F);
        AppFacade.setTextSize(rootView.findViewById(R.id.type_filter_line), 12.0F);
        AppFacade.setTextSize(accountFilterText, 12.0F);
        AppFacade.setViewSize(showSearchButton, 0, 25);
        AppFacade.setTextSize(showSearchButton, 12.0F);
        AppFacade.setTextSize(errorMsgText, 16.0F);
        AppFacade.setTextSize(orderBtn, 14.0F);
        AppFacade.setViewSize(orderBtn, 0, 40);
        AppFacade.setTextSize(fillBtn, 14.0F);
        AppFacade.setViewSize(fillBtn, 0, 40);
        AppFacade.setTextSize(rootView.findViewById(R.id.history_date_title), 14.0F);
        AppFacade.setViewSize(rootView.findViewById(R.id.history_date_title), 0, 30);
        AppFacade.setTextSize(fromDateText, 14.0F);
        AppFacade.setViewSize(fromDateText, 0, 30);
        AppFacade.setTextSize(toDateText, 14.0F);
        AppFacade.setViewSize(toDateText, 0, 30);
        AppFacade.setViewSize(runSearchButton, 80, ViewGroup.LayoutParams.WRAP_CONTENT);
        AppFacade.setTextSize(runSearchButton, 14.0F);
        AppFacade.setViewSize(pageText, ViewGroup.LayoutParams.MATCH_PARENT, 30);
        AppFacade.setTextSize(pageText, 14.0F);
        // initDates needs the date fields and rootView found above, and the account needs
        // parentFragment set in onCreateView.
        initDates();
        account = parentFragment.getAccountName();
    }

    void adjustDates(boolean isFrom) {
        // Acts only when the range breaks the limit: end before start, or end at least
        // searchablePeriod days after start. With searchablePeriod 7, a start on day 10 and an end
        // on day 17 differ by 7, so the other date is moved; a gap of 6 is left alone.
        if (isDateInRange(parseDate(fromDate), parseDate(toDate), searchablePeriod, false)) {
            if (isFrom) {
                // Moving the start pulls the end to start plus searchablePeriod minus 1, clamped
                // to the newest allowed date when it shares that date's day-of-month or falls
                // after it.
                toDate = formatDate(TradeUtil.addDays(parseDate(fromDate), searchablePeriod - 1));
                if (isDateInRange(parseDate(toDate), parseDate(toDateList.get(0)), 0, true)) {
                    toDate = toDateList.get(0);
                }
                toDateText.setText(toDate);
                toDatePicker.selectItem(toDate);
            } else {
                // Moving the end pulls the start back by searchablePeriod minus 1, clamped to the
                // oldest allowed date when it shares that date's day-of-month or falls before it.
                fromDate = formatDate(TradeUtil.addDays(parseDate(toDate), -(searchablePeriod - 1)));
                if (isDateInRange(parseDate(fromDate), parseDate(fromDateList.get(fromDateList.size() - 1)), 0, false)) {
                    fromDate = fromDateList.get(fromDateList.size() - 1);
                }
                fromDateText.setText(fromDate);
                fromDatePicker.selectItem(fromDate);
            }

        }
    }

    @Override
    protected void handleMsg(Object m) {
        // The base class sees every message first, then the type string picks the handler,
        // ignoring case; any other type is left to the base class.
        super.handleMsg(m);
        MsgBase msg = (MsgBase) m;
        String msgType = msg.getMsgType();
        if (msgType.equalsIgnoreCase("orderHist")) {
            OrderHistResponse msg1 = (OrderHistResponse) msg;
            handleOrderHist(msg1);
        } else if (msgType.equalsIgnoreCase("tradeHist")) {
            TradeHistResponse msg2 = (TradeHistResponse) msg;
            handleTradeHist(msg2);
        }
    }

    /**
     * Holds the screen state between hide and show; a fresh instance defaults to the order tab
     * with search mode off.
     */
    private class SavedState {
        SlidingUpPanelLayout.PanelState panelState;
        int tab = 898;
        boolean searchMode = false;
        String titleText = "";
        String dateText = "";
        String accountText = "";
        String savedFromDate = "", savedToDate = "", savedAccount = "";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes before the view exists or after it is destroyed are ignored; becoming
        // visible restores state and becoming hidden saves it.
        if (!initialized) return;
        if (isVisibleToUser)
            restoreState();
        else
            saveState();
    }
}
