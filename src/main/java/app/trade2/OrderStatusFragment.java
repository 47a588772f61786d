/*
 * Shows the account's orders and, when the SUPPORT_ALGO_ORDER_TYPE setting is non-blank, its
 * condition (algo) orders, kept current from messages that TradeConnection delivers to handleMsg.
 * Order book responses replace the master lists allOrders and allAlgoOrders, and update messages
 * merge into them. refreshList copies the entries that pass the drawer filters and the parent
 * tab's account into the displayed lists, requests quotes to fill stock names, sorts, and posts
 * message 100003 so _refreshUI redraws the empty views and adapters. The drawer filter tables are
 * rebuilt from the current orders. Cancel actions go out through TradeApi, and modify actions
 * through the quote store.
 */
package app.trade2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderConditionStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderUpdate;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.TradeStatusPopScrollView;
import com.talrotia.android.iq.trade.struct.ComparatorOrderDetailList;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import app.core2.LoginParams;
import app.core2.SortComparator;
import app.core2.SysSettings;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.msgtype.MessageTypeRegistry;
import app.msgtype.TradeConnection;
import com.android.volley.VolleyError;
import app.quote7.QuoteRecord;
import app.tfa.TfaUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Order status screen.
 * Lists the orders and the condition (algo) orders of the selected account,
 * with filters chosen from a side drawer.
 */
public class OrderStatusFragment extends SortableOrderListFragment {

    /**
     * Adapter of the plain order list, created in initViews over the displayedOrders list object;
     * onDestroyView sets it to null, which is why refreshAdapters checks it first.
     */
    protected OrderListAdapter orderAdapter;
    private LayoutInflater inflater;
    private View rootView;
    private TransTextView emptyView;
    private Dialog loadingDialog;

    /**
     * Read from LoginParams in onCreateView and sent with every cancel request, so cancels use the
     * session that was current when the view was created.
     */
    private String sessionId;

    /**
     * Filtered and sorted subset that the adapters show. filterOrders clears and refills this same
     * list object rather than replacing it, so the reference handed to OrderListAdapter in
     * initViews stays the live one.
     */
    private ArrayList<OrderStruct> displayedOrders = new ArrayList<OrderStruct>();
    /**
     * Master list of plain orders. handleOrderBook replaces it with a new list from each order
     * book response, and handleOrderUpdate edits it in place, replacing an entry at its index or
     * inserting a new one at the front.
     */
    private ArrayList<OrderStruct> allOrders = new ArrayList<OrderStruct>();

    /**
     * Text for the plain list's empty view. The cancel result handlers also use it as the body of
     * their result dialog, so a cancel overwrites it until the next refreshList.
     */
    private String errorMessage = "";
    /**
     * Kept as a field because the result dialog's confirm listener reads it when the user taps,
     * not when the result arrives, so the value checked against "-3" is the latest one stored.
     */
    private String returnCode = "";
    private TradeMainFragment tabFragment;
    /**
     * Three fixed decimals with grouping, e.g. 1234.5 formats as "1,234.500"; used for fill prices
     * in the detail popup.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Whole numbers with grouping, e.g. 1234567 formats as "1,234,567"; used for fill quantities
     * in the detail popup.
     */
    protected NumberFormat quantityFormat = new DecimalFormat("#,###,###");

    private LinearLayout quantityLayout, priceLayout;
    private TradeStatusPopScrollView quantityScrollView, priceScrollView;
    private TextView rejectReasonView;
    private TransTextView averagePriceView;
    /**
     * Fills of the order shown in the detail popup. refreshOrderDetail replaces an entry with the
     * same trade reference and exchange, or appends a new one.
     */
    ArrayList<TradeHistStruct> tradeHistory = new ArrayList<TradeHistStruct>();
    /**
     * Original order id of the order in the detail popup; trade and order updates for any other id
     * leave tradeHistory and selectedOrder as they are.
     */
    public String origOrderId = "";
    OrderStruct selectedOrder;
    /**
     * First update seen for the order most recently touched by the update stream.
     * handleOrderUpdate compares later updates for the same order and exchange against it, and
     * clears it after scrolling the list to the top.
     */
    Order pendingOrder = null;

    /**
     * Set from setUserVisibleHint. Update handlers call refreshList only while this is true, so a
     * hidden page keeps merging data without rebuilding its lists.
     */
    private AtomicBoolean visibleToUser = new AtomicBoolean(false);
    /**
     * Set to true by handleOrderUpdate when a plain order update arrives while the page is hidden.
     */
    private AtomicBoolean dataPending = new AtomicBoolean(false);

    private Button shareFilterButton;
    private Button statusButton;
    private Button stockCodeButton;
    private Button buySellButton;
    private Button accountButton;

    /**
     * The single cancel confirmation dialog; both show methods return early while it is showing,
     * so two confirmations cannot stack.
     */
    Dialog actionDialog;

    /**
     * True only when extended search is enabled and the app state mode flag is set; passed to
     * TradeUtil.searchSecurities when quote replies are parsed in _refreshUI.
     */
    private boolean useTabletLayout;

    /**
     * Account that getAccountIds and getStockCodes use to limit the drawer entries; the localized
     * "all accounts" text counts every account. updateAccount assigns it; until then only orders
     * whose account id equals the initial value are counted.
     */
    String accountId = "";

    // Condition (algo) order book
    ViewSwitcher statusSwitcher;
    /**
     * Computed in initViews. When false, the algo list, its adapter, the switcher and the toggle
     * tabs are never looked up, so every algo code path checks this flag first.
     */
    boolean algoEnabled;
    TextView basicOrderTab;
    TextView conditionOrderTab;
    /**
     * Tracks which order book tab the switcher shows; the tab listeners set it together with the
     * parent's filter visibility.
     */
    boolean basicTabSelected = true;
    private MyListViewItemNoMove algoListView;
    private TransTextView algoEmptyView;
    protected AlgoOrderAdapter algoOrderAdapter;
    private ArrayList<AlgoOrder> displayedAlgoOrders = new ArrayList<AlgoOrder>();
    private List<AlgoOrder> allAlgoOrders = new ArrayList<AlgoOrder>();
    private String algoErrorMessage = "";
    /**
     * Both flags are set on every tradeUpdate message; openDrawer consumes each with
     * getAndSet(false), so the stock code and account tables are rebuilt at most once per batch of
     * updates, right before the drawer opens.
     */
    private AtomicBoolean tradeUpdated = new AtomicBoolean(false);
    private AtomicBoolean algoUpdated = new AtomicBoolean(false);

    /**
     * 0 shows every order that passes the filters, 1 only those with status W or Q; matchesFilters
     * rejects every order for any other value.
     */
    private int statusTab = 0;
    private int defaultSortIndex2 = -1;
    /**
     * Makes handleMsg build the exchange, status and buy/sell tables only on the first order book
     * after the view is created; onDestroyView resets it so a new view gets its own tables.
     */
    private boolean algoRegistered = false;


    private ArrayList<String> pendingCodes = new ArrayList<String>();
    private ArrayList<String> pendingAccounts = new ArrayList<String>();


    /**
     * Requests quotes for the shown orders so their names can be filled. removeRequest must run
     * first: it unsubscribes the previous codes and clears codes, fieldList and usFieldList, so
     * the field ids added below never pile up across calls. Orders with an empty stock code are
     * skipped. When TradeUtil.normalizeItemName returns true for the cached quote, the symbol is
     * queued for the request. Otherwise the name and the first three characters of the currency
     * are copied from the cache straight away, so the currency string must have at least three
     * characters.
     */
    private void refreshAlgoDrawer() {
        removeRequest();
        for (OrderStruct order : displayedOrders) {
            if (order.getStockCode().length() == 0) {
                continue;
            }
            String symbol = TradeUtil.buildSymbolCode(order.getExchangeCode(), order.getStockCode());
            QuoteRecord stockInfo = MainHelper.getStockInfo(symbol);
            if (TradeUtil.normalizeItemName(stockInfo)) {
                // For ASHG orders the "ASHG." text is removed and the rest goes through
                // TradeUtil.toExchangeSymbol, so the request uses that form of the symbol instead
                // of the built one.
                if (order.getExchangeCode().equals("ASHG")) {
                    symbol = TradeUtil.toExchangeSymbol(symbol.replace("ASHG.", ""));
                }

                // Plain orders are added only once per symbol, so two orders in the same stock
                // produce one subscription.
                if (!codes.contains(symbol)) {
                    codes.add(symbol);
                }
            } else {
                order.setStockName(stockInfo.getName());
                order.setStockCcy(stockInfo.getCurrency().substring(0, 3));
            }
        }
        // Algo orders are handled the same way but only when algo support is on, because
        // displayedAlgoOrders is not filled otherwise.
        if (algoEnabled) {
            for (AlgoOrder order : displayedAlgoOrders) {
                if (order.getSecId().length() == 0) {
                    continue;
                }
                String symbol = TradeUtil.buildSymbolCode(order.getExchangeId(), order.getSecId());
                QuoteRecord stockInfo = MainHelper.getStockInfo(symbol);
                if (TradeUtil.normalizeItemName(stockInfo)) {
                    if (order.getExchangeId().equals("ASHG")) {
                        symbol = TradeUtil.toExchangeSymbol(symbol.replace("ASHG.", ""));
                    }

                    codes.add(symbol);
                } else {
                    order.setStockName(stockInfo.getName());
                    order.setStockCcy(stockInfo.getCurrency().substring(0, 3));
                }
            }
        }

        // Quote field ids for the main request; usFieldList below is a separate id list passed as
        // its own argument. Both were cleared by removeRequest above.
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("84");
        fieldList.add("85");

        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("85");

        // One request covers every queued symbol of both order kinds.
        sendRequestForTrade(codes, fieldList, false, false, usFieldList, false);
    }

    /**
     * Collects each distinct account id among the master orders, limited to accountId unless it
     * holds the localized "all accounts" text, and sorts them as strings. Example: orders on
     * accounts B, A, B with "all" selected give [A, B].
     */
    private ArrayList<String> getAccountIds() {
        ArrayList<String> a = new ArrayList<String>();
        for (int i = 0; i < allOrders.size(); i++) {
            OrderStruct o = allOrders.get(i);
            String n = o.getAccountId();
            if (accountId.equals(AppFacade.getFormattedString(R.string.acc_all))
                    || accountId.equals(n)) {

                if (!a.contains(n)) {
                    a.add(n);
                }
            }
        }
        Collections.sort(a);
        return a;
    }

    /**
     * Same walk as getAccountIds but collects stock codes of the matching accounts. Sorting is by
     * string, so "10" comes before "9".
     */
    private ArrayList<String> getStockCodes() {
        ArrayList<String> a = new ArrayList<String>();
        for (int i = 0; i < allOrders.size(); i++) {
            OrderStruct o = allOrders.get(i);
            String n = o.getStockCode();
            if (accountId.equals(AppFacade.getFormattedString(R.string.acc_all))
                    || accountId.equals(o.getAccountId())) {

                if (!a.contains(n)) {
                    a.add(n);
                }
            }
        }
        Collections.sort(a);
        return a;
    }

    // Exchange Filter: ALL, <exchange id>
    // Status Filter: ALL, Q, CN, F, Rej, W
    // Buy/Sell Filter: ALL, BID, ASK
    // Stock code Filter: ALL, <stock code>
    // Account ID Filter: ALL, <account id>

    private String shareFilter = "ALL";
    /**
     * Each drawer filter holds "ALL" or the exact value chosen in the drawer; tapping the matching
     * pill button under the list puts it back to "ALL".
     */
    private String statusFilter = "ALL";
    private String stockCodeFilter = "ALL";
    private String buySellFilter = "ALL";
    private String accountFilter = "ALL";

    /**
     * Called from onDestroyView so a recreated view starts unfiltered; the pill buttons are not
     * touched here because the new view builds its own.
     */
    private void resetFilters() {
        shareFilter = "ALL";
        statusFilter = "ALL";
        stockCodeFilter = "ALL";
        buySellFilter = "ALL";
        accountFilter = "ALL";
    }

    /**
     * Shows the exchange pill in the exchange's color and display name, or fades it out over 100
     * ms and removes it from layout when the filter is "ALL".
     */
    private void updateShareFilterButton() {
        GradientDrawable pillBackground = (GradientDrawable) shareFilterButton.getBackground();
        if (!shareFilter.equals("ALL")) {
            String shareName = TradeUtil.getFilterName(shareFilter, getActivity());
            pillBackground.setColor(TradeUtil.getExchangeColor(shareFilter, getActivity()));
            shareFilterButton.setText(shareName);
            shareFilterButton.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeOut.setDuration(100);
            shareFilterButton.startAnimation(fadeOut);
            shareFilterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only xlarge devices get size 28; on other devices the cell keeps the default text size.
     */
    private void applyTextSize(TextView tv) {
        boolean isTablet = getResources().getBoolean(R.bool.isXlarge);
        if (isTablet) {
            tv.setTextSize(28);
        }
    }

    /**
     * Text, text color and pill color all come from the OrderStatusStruct for the selected status
     * code, so the pill looks like the matching drawer cell.
     */
    private void updateStatusFilterButton() {

        if (!statusFilter.equals("ALL")) {
            OrderStatusStruct os = OrderStatusStruct.getOrderStatusStruct(rootView.getContext(), statusFilter);
            statusButton.setText(os.getStatusStringId());
            statusButton.setTextColor(os.getStatusColorId());
            GradientDrawable pillBackground = (GradientDrawable) statusButton.getBackground();
            pillBackground.setColor(os.getStatusBackgroundColorId());
            statusButton.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeOut.setDuration(100);
            statusButton.startAnimation(fadeOut);
            statusButton.setVisibility(View.GONE);
        }
    }

    /**
     * The pill color is set on every call, before the visibility branch, so the button already has
     * its neutral color when it becomes visible.
     */
    private void updateStockCodeFilterButton() {
        GradientDrawable pillBackground = (GradientDrawable) stockCodeButton.getBackground();
        pillBackground.setColor(getActivity().getResources().getColor(R.color.background_color_order_status_other));

        if (!stockCodeFilter.equals("ALL")) {
            stockCodeButton.setText(stockCodeFilter);
            stockCodeButton.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeOut.setDuration(100);
            stockCodeButton.startAnimation(fadeOut);
            stockCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * BID and ASK map to the bid and ask colors and labels; the button is shown or faded out like
     * the other pills.
     */
    private void updateBuySellFilterButton() {
        if (!buySellFilter.equals("ALL")) {
            GradientDrawable pillBackground = (GradientDrawable) buySellButton.getBackground();
            if (buySellFilter.equals("BID")) {
                pillBackground.setColor(getActivity().getResources().getColor(R.color.bid));
                buySellButton.setText(R.string.bid);
            } else if (buySellFilter.equals("ASK")) {
                pillBackground.setColor(getActivity().getResources().getColor(R.color.ask));
                buySellButton.setText(R.string.ask);
            }
            buySellButton.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeOut.setDuration(100);
            buySellButton.startAnimation(fadeOut);
            buySellButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the stock code pill, using the selected account id as the text.
     */
    private void updateAccountFilterButton() {
        GradientDrawable pillBackground = (GradientDrawable) accountButton.getBackground();
        pillBackground.setColor(getActivity().getResources().getColor(R.color.background_color_order_status_other));

        if (!accountFilter.equals("ALL")) {
            accountButton.setText(accountFilter);
            accountButton.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeOut.setDuration(100);
            accountButton.startAnimation(fadeOut);
            accountButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the order passes every filter in turn. The account comes from the
     * parent tab (null counts as all) and is compared ignoring case; the drawer filters are exact
     * matches unless set to "ALL". Example: statusFilter "Q" and an order with status "F" returns
     * false at the status check. Buy/sell maps BID to order type "B" and ASK to "S".
     */
    private boolean matchesFilters(OrderStruct adj) {
        String tempAccountId = (tabFragment.getAccountName() != null ? tabFragment.getAccountName() : AppFacade.getFormattedString(R.string.acc_all));
        if (!tempAccountId.equalsIgnoreCase(adj.getAccountId())
                && !tempAccountId.equalsIgnoreCase(AppFacade.getFormattedString(R.string.acc_all))) {
            return false;
        }
        if (!adj.getStockCode().equals(stockCodeFilter)
                && !stockCodeFilter.equals("ALL")) {
            return false;
        }
        if (!shareFilter.equals("ALL")
                && !shareFilter.equals(adj.getExchangeCode())) {
            return false;
        }
        if (!adj.getStatus().equals(statusFilter)
                && !statusFilter.equals("ALL")) {
            return false;
        }
        if (!buySellFilter.equals("ALL")) {
            if (buySellFilter.equals("BID") && !adj.getOrderType().equals("B")) {
                return false;
            }
            if (buySellFilter.equals("ASK") && !adj.getOrderType().equals("S")) {
                return false;
            }
        }
        if (!accountFilter.equals("ALL")
                && !accountFilter.equals(adj.getAccountId())) {
            return false;
        }

        // The status tab is checked last, after every drawer filter has passed.
        if (statusTab == 0) {   // All
            return true;
        } else if (statusTab == 1) {   // Pending
            return adj.getStatus().equalsIgnoreCase("W") || adj.getStatus().equalsIgnoreCase("Q");
        }
        return false;
    }

    /**
     * Rebuilds displayedOrders in place from the master list. Every shown order adds its stock
     * code to codes without a duplicate check, so refreshList finds codes non-empty whenever a row
     * is shown; refreshAlgoDrawer then clears codes through removeRequest and refills it with full
     * symbols.
     */
    private void filterOrders() {
        displayedOrders.clear();
        if (allOrders != null) {
            for (int i = 0; i < allOrders.size(); i++) {
                OrderStruct adj = allOrders.get(i);
                if (matchesFilters(adj)) {
                    displayedOrders.add(adj);
                    codes.add(adj.getStockCode());
                }
            }
        }
        // Algo orders are filtered only by the parent tab's account; the drawer filters and the
        // status tab apply to plain orders alone.
        if (algoEnabled) {
            displayedAlgoOrders.clear();
            if (allAlgoOrders != null) {
                for (int i = 0; i < allAlgoOrders.size(); i++) {
                    AlgoOrder algo = allAlgoOrders.get(i);
                    String tempAccountId = (tabFragment.getAccountName() != null ? tabFragment.getAccountName() : AppFacade.getFormattedString(R.string.acc_all));
                    if (tempAccountId.equalsIgnoreCase(algo.getAccountId()) || tempAccountId.equalsIgnoreCase(AppFacade.getFormattedString(R.string.acc_all))) {
                        displayedAlgoOrders.add(algo);
                        if (!codes.contains(algo.getSecId())) {
                            codes.add(algo.getSecId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new list, leaving the displayedOrders field untouched. Orders with an empty
     * security id are dropped, and each kept order is converted with its position in the response,
     * so the passed indexes can have gaps.
     */
    private ArrayList<OrderStruct> convertOrders(OrderBookResponse obr) {
        ArrayList<OrderStruct> displayedOrders = new ArrayList<OrderStruct>();
        List<Order> orderBook = obr.getOrders();
        for (int i = 0; i < orderBook.size(); i++) {
            Order order = orderBook.get(i);
            if (order.getSecId().equalsIgnoreCase("")) {
                continue;
            }
            OrderStruct adj = order.getOrderDetails(i);
            displayedOrders.add(adj);
        }
        return displayedOrders;
    }

    /**
     * Does nothing until rootView is inflated. The toggle between plain and condition order books
     * is shown only when the algo order type setting has non-blank text, and the algo list is
     * wired only then.
     */
    private void initViews() {
        if (rootView != null) {
            listView = (MyListViewItemNoMove) rootView.findViewById(R.id.listView);
            orderAdapter = new OrderListAdapter(this, displayedOrders, inflater);
            emptyView = (TransTextView) rootView.findViewById(R.id.empty_view);
            listView.setAdapter(orderAdapter);

            String orderTypes = SysSettings.getSetting(SysSettings.SettingKey.SUPPORT_ALGO_ORDER_TYPE);
            algoEnabled = orderTypes != null && !orderTypes.trim().equals("");

            final View allBasicSwitcher = rootView.findViewById(R.id.orderBookTab);
            allBasicSwitcher.setVisibility(algoEnabled ? View.VISIBLE : View.GONE);

            if (algoEnabled) {
                algoListView = (MyListViewItemNoMove) rootView.findViewById(R.id.algo_listView);
                algoOrderAdapter = new AlgoOrderAdapter(this, displayedAlgoOrders, allOrders, inflater);
                algoEmptyView = (TransTextView) rootView.findViewById(R.id.algo_empty_view);
                algoListView.setAdapter(algoOrderAdapter);

                statusSwitcher = (ViewSwitcher) rootView.findViewById(R.id.trade_status_switcher);
                basicOrderTab = (TextView) rootView.findViewById(R.id.basicOrderBook);
                conditionOrderTab = (TextView) rootView.findViewById(R.id.conditionOrderBook);

                // mutate() gives each tab its own drawable state, so recoloring one background
                // leaves other views that share the drawable unchanged.
                TfaUtils.setDrawableColor(getContext(), basicOrderTab.getBackground().mutate(), R.color.toggle_selected);
                TfaUtils.setDrawableColor(getContext(), conditionOrderTab.getBackground().mutate(), R.color.toggle_background);

                basicOrderTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The switch only runs when the other page is showing. The drawer filter
                        // pill row is shown only for the plain list, because matchesFilters
                        // applies those filters to plain orders only.
                        if (statusSwitcher.getDisplayedChild() != 0) {
                            statusSwitcher.setDisplayedChild(0);
                            updateToggleColors(0);
                            tabFragment.setFilterVisible(true);
                            basicTabSelected = true;
                        }
                    }
                });

                conditionOrderTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusSwitcher.getDisplayedChild() != 1) {
                            statusSwitcher.setDisplayedChild(1);
                            updateToggleColors(1);
                            tabFragment.setFilterVisible(false);
                            basicTabSelected = false;
                        }
                    }
                });
            }

            AppFacade.setTextSize(rootView.findViewById(R.id.trdsts_drawer_title), 15);

            AppFacade.setViewSize(rootView.findViewById(R.id.trdsts_drawer_ll), 200, -1);

            shareFilterButton = (Button) rootView.findViewById(R.id.filter_ah_share_btn);
            statusButton = (Button) rootView.findViewById(R.id.filter_status_btn);
            stockCodeButton = (Button) rootView.findViewById(R.id.filter_stock_code_btn);
            buySellButton = (Button) rootView.findViewById(R.id.filter_buy_sell_btn);
            accountButton = (Button) rootView.findViewById(R.id.filter_acc_id_btn);
            AppFacade.setTextSize(shareFilterButton, 15);
            AppFacade.setTextSize(statusButton, 15);
            AppFacade.setTextSize(stockCodeButton, 15);
            AppFacade.setTextSize(buySellButton, 15);
            AppFacade.setTextSize(accountButton, 15);

            // Each pill clears just its own filter, hides itself and rebuilds the list; the other
            // filters stay as they are.
            shareFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    shareFilter = "ALL";
                    updateShareFilterButton();
                    errorMessage = "";
                    refreshList();
                }
            });
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    statusFilter = "ALL";
                    updateStatusFilterButton();
                    errorMessage = "";
                    refreshList();
                }
            });
            stockCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    stockCodeFilter = "ALL";
                    updateStockCodeFilterButton();
                    errorMessage = "";
                    refreshList();
                }
            });
            buySellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    buySellFilter = "ALL";
                    updateBuySellFilterButton();
                    errorMessage = "";
                    refreshList();
                }
            });
            accountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    accountFilter = "ALL";
                    updateAccountFilterButton();
                    errorMessage = "";
                    refreshList();
                }
            });
        }
    }

    /**
     * Closes the filter drawer if it is open, otherwise opens it.
     */
    public void toggleDrawer() {
        // rootView must be the DrawerLayout inflated in onCreateView; the filter drawer is its
        // end-side drawer.
        if (((DrawerLayout) rootView).isDrawerOpen(GravityCompat.END)) {
            ((DrawerLayout) rootView).closeDrawer(GravityCompat.END);
        } else {
            openDrawer();
        }
    }

    /**
     * Opens the filter drawer, rebuilding the stock code and account tables when trades arrived meanwhile.
     */
    public void openDrawer() {
        // Rebuilding before opening shows stock codes and accounts that arrived through trade
        // updates since the tables were last built.
        if (tradeUpdated.getAndSet(false)) {
            setupStockCodeTable();
        }
        if (algoUpdated.getAndSet(false)) {
            setupAccountTable();
        }
        ((DrawerLayout) rootView).openDrawer(GravityCompat.END);
    }

    /**
     * Walks up from the tapped cell to the nearest DrawerLayout ancestor and closes its end
     * drawer.
     */
    private void closeDrawerFrom(View v) {
        View parent = (View) v.getParent();
        while (!(parent instanceof DrawerLayout)) {
            parent = (View) parent.getParent();
        }
        if (parent != null) {
            ((DrawerLayout) parent).closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Width 0 with weight 1 makes the cells of a row share its width equally; the same cell with
     * no text pads a row whose count is odd.
     */
    private TextView createTableCell() {
        FragmentActivity activity = getActivity();
        TextView cell = new TextView(activity);
        TableRow.LayoutParams cellParam = new TableRow.LayoutParams();
        int H = ViewGroup.LayoutParams.WRAP_CONTENT;
        int W = 0;
        cellParam.height = H;
        cellParam.width = W;
        cellParam.setMargins(1, 1, 1, 1);
        cellParam.weight = 1;
        cell.setLayoutParams(cellParam);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 14, 0, 14);
        return cell;
    }

    /**
     * Clears and rebuilds the account table with two cells per row. Example: accounts [A, B, C]
     * give rows [A, B] and [C, blank], and the method returns after the last row. With no accounts
     * the loop never runs and the table is left empty.
     */
    private void setupAccountTable() {
        Context orderStatusActivity = getActivity();
        ArrayList<String> acc = getAccountIds();
        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_acc_table);
        tableLayout.removeAllViews();
        int accIdx = 0;
        while (accIdx < acc.size()) {
            TableRow row = new TableRow(orderStatusActivity);
            TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
            int H = ViewGroup.LayoutParams.WRAP_CONTENT;
            int W = ViewGroup.LayoutParams.MATCH_PARENT;
            rowParam.height = H;
            rowParam.width = W;
            row.setLayoutParams(rowParam);

            for (int i = 0; i < 2; i++) {
                if (accIdx == acc.size()) {
                    row.addView(createTableCell());
                } else {
                    String account = acc.get(accIdx);
                    TextView accountCell = createTableCell();
                    accountCell.setTag(account);
                    Resources res = orderStatusActivity.getResources();

                    accountCell.setText(account);
                    applyTextSize(accountCell);
                    accountCell.setTextColor(res.getColor(R.color.black));

                    GradientDrawable bgShape = (GradientDrawable) res.getDrawable(R.drawable.ord_sts_tv).mutate();
                    bgShape.setColor(res.getColor(R.color.white));
                    accountCell.setBackground(bgShape);

                    row.addView(accountCell);

                    accountCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag holds the raw account id. Tapping the value already in force
                            // only closes the drawer, skipping a rebuild.
                            String tag = (String) v.getTag();
                            if (accountFilter.equals(tag)) {
                                closeDrawerFrom(v);
                                return;
                            }
                            accountFilter = tag;
                            updateAccountFilterButton();
                            errorMessage = "";
                            refreshList();
                            closeDrawerFrom(v);
                        }
                    });
                    accIdx++;
                }
            }
            tableLayout.addView(row);
            if (accIdx == acc.size()) {
                return;
            }
        }
    }

    /**
     * Builds the exchange, status and buy/sell tables once per view (see algoRegistered).
     * Exchanges come from a copy of AppConfig.recentSymbols and are shown only when it holds more
     * than one entry, with HK moved to the front and ASHG right after it. Example: [US, HK, ASHG]
     * becomes [ASHG, US, HK], then [HK, ASHG, US]. With one entry or none, the separator is hidden
     * and no exchange cells are made.
     */
    private void setupStatusDrawer() {
        Context orderStatusActivity = getActivity();
        ArrayList<String> compName = new ArrayList<String>();
        ArrayList<String> orderStatus = new ArrayList<String>();
        ArrayList<String> orderType = new ArrayList<String>();
        View separator1 = rootView.findViewById(R.id.separator01);
        if (AppConfig.recentSymbols.size() > 1) {
            compName = (ArrayList<String>) AppConfig.recentSymbols.clone();
            if (compName.remove(getActivity().getString(R.string.ExchangeIdList_ASHG))) {
                compName.add(0, getActivity().getString(R.string.ExchangeIdList_ASHG));
            }
            if (compName.remove(getActivity().getString(R.string.ExchangeIdList_HK))) {
                compName.add(0, getActivity().getString(R.string.ExchangeIdList_HK));
            }
        } else {
            separator1.setVisibility(View.GONE);
        }

        // Status codes match OrderStatusStruct keys and the values compared against getStatus() in
        // matchesFilters.
        orderStatus.add("Q");
        orderStatus.add("CN");
        orderStatus.add("F");
        orderStatus.add("Rej");
        orderStatus.add("W");

        orderType.add("BID");
        orderType.add("ASK");

        // The exchange table is not cleared first; it relies on this method running once per view.
        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_ah_share_table);
        int instrumentIdx = 0;
        while (instrumentIdx < compName.size()) {
            TableRow row = new TableRow(orderStatusActivity);
            TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
            int H = ViewGroup.LayoutParams.WRAP_CONTENT;
            int W = ViewGroup.LayoutParams.MATCH_PARENT;
            rowParam.height = H;
            rowParam.width = W;
            row.setLayoutParams(rowParam);
            for (int i = 0; i < 2; i++) {
                // An odd count ends with a blank filler cell, and break leaves the row so the
                // while condition then ends the loop.
                if (instrumentIdx == compName.size()) {
                    row.addView(createTableCell());
                    break;
                } else {
                    String instrument = compName.get(instrumentIdx);
                    TextView shareCell = createTableCell();
                    shareCell.setTag(instrument);

                    String name = TradeUtil.getFilterName(instrument, getActivity());

                    shareCell.setText(name);
                    applyTextSize(shareCell);
                    shareCell.setTextColor(getResources().getColor(R.color.orderdetail_tvbg_white));

                    // Color toggle based on exchange color
                    shareCell.setBackgroundColor(TradeUtil.getExchangeColor(instrument, getActivity()));

                    row.addView(shareCell);

                    shareCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            if (shareFilter.equals(tag)) {
                                closeDrawerFrom(v);
                                return;
                            }
                            shareFilter = tag;
                            updateShareFilterButton();
                            errorMessage = "";
                            refreshList();
                            closeDrawerFrom(v);
                        }
                    });
                    instrumentIdx++;
                }
            }
            tableLayout.addView(row);
        }

        // Five statuses give three rows, the last holding "W" and a blank cell.
        tableLayout = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_sts_table);
        int statusIdx = 0;
        while (statusIdx < orderStatus.size()) {
            TableRow row = new TableRow(orderStatusActivity);
            TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
            int H = ViewGroup.LayoutParams.WRAP_CONTENT;
            int W = ViewGroup.LayoutParams.MATCH_PARENT;
            rowParam.height = H;
            rowParam.width = W;
            row.setLayoutParams(rowParam);
            for (int i = 0; i < 2; i++) {
                if (statusIdx == orderStatus.size()) {
                    row.addView(createTableCell());
                } else {
                    String status = orderStatus.get(statusIdx);
                    TextView statusCell = createTableCell();
                    statusCell.setTag(status);
                    OrderStatusStruct os = OrderStatusStruct.getOrderStatusStruct(orderStatusActivity, status);
                    statusCell.setText(os.getStatusStringId());
                    applyTextSize(statusCell);
                    statusCell.setTextColor(os.getStatusColorId());

                    // Color toggle based on order status code
                    GradientDrawable bgShape = (GradientDrawable) orderStatusActivity.getResources().getDrawable(R.drawable.ord_sts_tv).mutate();
                    bgShape.setColor(os.getStatusBackgroundColorId());
                    statusCell.setBackground(bgShape);

                    row.addView(statusCell);

                    statusCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            if (statusFilter.equals(tag)) {
                                closeDrawerFrom(v);
                                return;
                            }
                            statusFilter = tag;
                            updateStatusFilterButton();
                            errorMessage = "";
                            refreshList();
                            closeDrawerFrom(v);
                        }
                    });
                    statusIdx++;
                }
            }
            tableLayout.addView(row);
            if (statusIdx == orderStatus.size()) {
                break;
            }
        }

        tableLayout = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_buy_sell_table);
        int typeIdx = 0;
        while (typeIdx < orderType.size()) {
            TableRow row = new TableRow(orderStatusActivity);
            TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
            int H = ViewGroup.LayoutParams.WRAP_CONTENT;
            int W = ViewGroup.LayoutParams.MATCH_PARENT;
            rowParam.height = H;
            rowParam.width = W;
            row.setLayoutParams(rowParam);
            for (int i = 0; i < 2; i++) {
                if (typeIdx == orderType.size()) {
                    row.addView(createTableCell());
                } else {
                    String otype = orderType.get(typeIdx);
                    TextView typeCell = createTableCell();
                    typeCell.setTag(otype);
                    Resources res = orderStatusActivity.getResources();

                    int bgColor = res.getColor(R.color.white);
                    int txtColor = res.getColor(R.color.white);
                    // Only the text changes to the localized label; the tag keeps "BID" or "ASK",
                    // which updateBuySellFilterButton and matchesFilters expect. Both kinds use
                    // white text.
                    if (otype.equals("BID")) {
                        otype = (String) res.getText(R.string.bid_for_orderbook);
                        bgColor = res.getColor(R.color.bid);
                    } else if (otype.equals("ASK")) {
                        otype = (String) res.getText(R.string.ask_for_orderbook);
                        bgColor = res.getColor(R.color.ask);
                    }

                    typeCell.setText(otype);
                    applyTextSize(typeCell);
                    typeCell.setTextColor(txtColor);

                    // Color toggle based on bid/ask
                    GradientDrawable bgShape = (GradientDrawable) res.getDrawable(R.drawable.ord_sts_tv).mutate();
                    bgShape.setColor(bgColor);
                    typeCell.setBackground(bgShape);

                    row.addView(typeCell);

                    typeCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            if (buySellFilter.equals(tag)) {
                                closeDrawerFrom(v);
                                return;
                            }
                            buySellFilter = tag;
                            updateBuySellFilterButton();
                            errorMessage = "";
                            refreshList();
                            closeDrawerFrom(v);
                        }
                    });
                    typeIdx++;
                }
            }
            tableLayout.addView(row);
            if (typeIdx == orderType.size()) {
                break;
            }
        }
    }

    /**
     * Mirrors setupAccountTable, but lists the stock codes from getStockCodes and sets
     * stockCodeFilter when a cell is tapped.
     */
    private void setupStockCodeTable() {
        Context orderStatusActivity = getActivity();
        ArrayList<String> acc = getStockCodes();
        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_stock_code_table);
        tableLayout.removeAllViews();
        int accIdx = 0;
        while (accIdx < acc.size()) {
            TableRow row = new TableRow(orderStatusActivity);
            TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
            int H = ViewGroup.LayoutParams.WRAP_CONTENT;
            int W = ViewGroup.LayoutParams.MATCH_PARENT;
            rowParam.height = H;
            rowParam.width = W;
            row.setLayoutParams(rowParam);

            for (int i = 0; i < 2; i++) {
                if (accIdx == acc.size()) {
                    row.addView(createTableCell());
                } else {
                    String account = acc.get(accIdx);
                    TextView accountCell = createTableCell();
                    accountCell.setTag(account);
                    Resources res = orderStatusActivity.getResources();

                    accountCell.setText(account);
                    applyTextSize(accountCell);
                    accountCell.setTextColor(res.getColor(R.color.black));

                    GradientDrawable bgShape = (GradientDrawable) res.getDrawable(R.drawable.ord_sts_tv).mutate();
                    bgShape.setColor(res.getColor(R.color.white));
                    accountCell.setBackground(bgShape);

                    row.addView(accountCell);

                    accountCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            if (stockCodeFilter.equals(tag)) {
                                closeDrawerFrom(v);
                                return;
                            }
                            stockCodeFilter = tag;
                            updateStockCodeFilterButton();
                            errorMessage = "";
                            refreshList();
                            closeDrawerFrom(v);
                        }
                    });
                    accIdx++;
                }
            }
            tableLayout.addView(row);
            if (accIdx == acc.size()) {
                return;
            }
        }
    }

    /**
     * Refilters, then sets each list's empty message from whether it has rows. When codes has
     * entries, quotes are requested and sortOrders posts the redraw message; otherwise message
     * 100003 is posted directly, so the views are redrawn either way.
     */
    private void refreshList() {
        filterOrders();

        if (displayedOrders.size() == 0) {
            errorMessage = AppFacade.getFormattedString(R.string.RTN00004);
        } else {
            errorMessage = "";
        }

        if (displayedAlgoOrders.size() == 0) {
            algoErrorMessage = AppFacade.getFormattedString(R.string.RTN00004);
        } else {
            algoErrorMessage = "";
        }

        if (codes.size() > 0) {
            refreshAlgoDrawer();
            sortOrders();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    /**
     * Shows the global loading dialog, then sends the cancel with the session, the order's
     * reference number and exchange. The reply goes to onCancelOrderResult; a network failure
     * shows the network error dialog instead.
     */
    private void cancelOrder(OrderStruct order) {
        TradeUtil.showLoadingDialog();
        TradeApi.cancelOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onCancelOrderResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorDialog();
            }
        }, sessionId, order.getRefNumber(), order.getExchangeCode());
    }

    /**
     * Same as cancelOrder, but algo orders are identified only by their instruction sequence.
     */
    private void cancelAlgoOrder(AlgoOrder order) {
        TradeUtil.showLoadingDialog();
        TradeApi.cancelAlgoOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onAlgoCancelResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorDialog();
            }
        }, sessionId, order.getInstructionSeq());
    }

    /**
     * Swaps the global loading dialog for the detail popup and rebuilds its price and quantity
     * columns, one row per fill, in ComparatorOrderDetailList order. Each row is 20 units tall,
     * scaled by the app scale and screen density.
     */
    private void showOrderDetail(OrderStruct order, ArrayList<TradeHistStruct> trades) {
        TradeUtil.dismissLoadingDialog();
        loadingDialog.show();
        priceLayout.removeAllViews();
        quantityLayout.removeAllViews();
        LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (20.0f * AppFacade.getScale() * AppFacade.getDensity()));

        int count = trades.size();
        if (count > 1) {
            Collections.sort(trades, new ComparatorOrderDetailList());
        }
        // The average price is the quantity-weighted mean of the fills. Example: 1,000 at 10.00
        // and 500 at 10.30 give (10000 + 5150) / 1500 = 10.1, passed to TradeUtil.formatObject
        // with 3.
        double totalExPrice = 0;
        for (int i = 0; i < trades.size(); i++) {
            double fltTradeQty = TradeUtil.parseDoubleOrDefault(trades.get(i).getTradeQty().replace(",", ""), 0.0);
            double fltExePrice = TradeUtil.parseDoubleOrDefault(trades.get(i).getExePrice(), 0.0);
            TransTextView priceText = new TransTextView(AppFacade.getCurrentActivity(), null);
            priceText.setTextSize(18);
            priceText.setPadding(2, 2, 2, 2);
            priceText.setLayoutParams(subParam);
            priceText.setTextColor(Color.BLACK);
            priceText.setText(priceFormat.format(fltExePrice));
            priceLayout.addView(priceText);
            TransTextView quantityText = new TransTextView(AppFacade.getCurrentActivity(), null);
            quantityText.setTextSize(18);
            quantityText.setPadding(2, 2, 2, 2);
            quantityText.setLayoutParams(subParam);
            quantityText.setTextColor(Color.BLACK);
            quantityText.setText(quantityFormat.format(fltTradeQty));
            quantityLayout.addView(quantityText);

        }
        TreeMap<String, Integer> detailMap = new TreeMap<String, Integer>();
        int totalQty = 0;
        for (int i = 0; i < trades.size(); i++) {
            TradeHistStruct t = trades.get(i);
            int intTradeQty = 0;
            try {
                // Commas are removed before parsing; a quantity that fails to parse is logged and
                // counts as 0, and a price that fails to parse adds nothing to the total.
                intTradeQty = Integer.valueOf(t.getTradeQty().replace(",", ""));
            } catch (NumberFormatException e) {
                Logger.debug("TradeConnection", "OrderDetail Parse TradeQty Exception : " + e.toString());
            }
            totalQty += intTradeQty;
            try {
                totalExPrice += (intTradeQty * Double.valueOf(t.getExePrice()));
            } catch (NumberFormatException e) {
            }
            // detailMap sums the quantity per execution price string, adding to any quantity
            // already stored for that price.
            String key = t.getExePrice();
            if (detailMap.containsKey(t.getExePrice())) {
                intTradeQty += detailMap.get(key);
            }
            detailMap.put(key, intTradeQty);
        }
        rejectReasonView.setText(order.getRejectReason());
        averagePriceView.setText(TradeUtil.formatObject(Double.valueOf(totalExPrice / totalQty), 3));

        // The scroll areas grow by 20 per fill up to five. Example: 3 fills give 60. More than
        // five are capped at 110, five and a half rows, and the rest scrolls. No fills still keep
        // one row of height.
        if (count == 0) {
            AppFacade.setViewSize(priceScrollView, 120, 20);
            AppFacade.setViewSize(quantityScrollView, 120, 20);
        } else if (count >= 1 && count <= 5) {
            AppFacade.setViewSize(priceScrollView, 120, 20 * count);
            AppFacade.setViewSize(quantityScrollView, 120, 20 * count);
        } else {
            AppFacade.setViewSize(priceScrollView, 120, 20 * 5 + (20 / 2));
            AppFacade.setViewSize(quantityScrollView, 120, 20 * 5 + (20 / 2));
        }
    }

    /**
     * Builds and shows the confirmation for cancelling a plain order. The title follows buy ("B")
     * or sell, the action text uses the order type's string resource when its id is positive, and
     * for type codes "A" or "M" the price shows as the currency followed by "-". The cancel
     * request is sent only from the confirm button.
     */
    public void showCancelOrderDialog(final OrderStruct order) {
        if (actionDialog != null && actionDialog.isShowing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) AppFacade.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.com_talrotia_trade_cancel_order_confirm, null);

        actionDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        actionDialog.setContentView(dialogView);
        actionDialog.setCancelable(false);

        Window dialogWindow = actionDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.CENTER);

        // The dialog takes four fifths of the value from AppFacade.getScreenWidth().
        lp.width = (int) (AppFacade.getScreenWidth() / 5 * 4);
        // Only the width is fixed; the height follows the content.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TransTextView loginTitle = (TransTextView) dialogView.findViewById(R.id.title);
        TransTextView loginOK = (TransTextView) dialogView.findViewById(R.id.confirm);
        TransTextView loginCancel = (TransTextView) dialogView.findViewById(R.id.cancel);
        AppFacade.setViewSize(loginOK, 80, 40);
        AppFacade.setViewSize(loginCancel, 80, 40);

        if (order.getOrderType().equals("B")) {
            loginTitle.setText(AppFacade.getFormattedString(R.string.OrdTicket_orderBuy));
        } else {
            loginTitle.setText(AppFacade.getFormattedString(R.string.OrdTicket_orderSell));
        }
        loginOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order);
                actionDialog.dismiss();
            }
        });
        loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });
        TransTextView refNoValue = (TransTextView) dialogView.findViewById(R.id.RefNo_Val);
        TransTextView exchangeValue = (TransTextView) dialogView.findViewById(R.id.exchange_code);
        TransTextView actionValue = (TransTextView) dialogView.findViewById(R.id.Action_Val);
        TransTextView scValue = (TransTextView) dialogView.findViewById(R.id.StockCode_Val);
        TextView snValue = (TextView) dialogView.findViewById(R.id.StockName_Val);
        TransTextView priceValue = (TransTextView) dialogView.findViewById(R.id.Price_Val);
        TransTextView qtyValue = (TransTextView) dialogView.findViewById(R.id.Qty_Val);

        refNoValue.setText(order.getRefNumber());
        exchangeValue.setText(TradeUtil.getStringByName(order.getExchangeCode()));

        OrderTypeStruct ots = OrderTypeStruct.getOrderTypeStruct(order.getOrigOrderType(), AppFacade.getCurrentActivity());
        if (ots.getOrderTypeStringId() > 0) {
            actionValue.setText(AppFacade.getFormattedString(ots.getOrderTypeStringId()));
        } else {
            actionValue.setText(ots.getOrderTypeCode());
        }

        scValue.setText(order.getStockCode());
        snValue.setText(order.getStockName());

        if (ots.getOrderTypeCode().equals("A") || ots.getOrderTypeCode().equals("M")) {
            priceValue.setText(order.getStockCcy() + "-");
        } else {
            priceValue.setText(order.getStockCcy() + " " + TradeUtil.formatPlainPrice(order.getOrderPrice()));
        }

        qtyValue.setText(TradeUtil.formatInt(order.getOrderQty()));

        // Good till date row is shown for HKG orders only
        if (order.getExchangeCode().equals("HKG")) {
            // The good-till row is shown only for HKG; an empty date there is shown as today.
            dialogView.findViewById(R.id.tr_goodTillDate).setVisibility(View.VISIBLE);

            TransTextView goodTillDate = (TransTextView) dialogView.findViewById(R.id.goodTillDate_Val);
            if (order.getGoodTillDate().equals("")) {
                goodTillDate.setText(AppFacade.getFormattedString(R.string.goodTillDate_today));
            } else {
                goodTillDate.setText(TradeUtil.formatDateYmd(order.getGoodTillDate()));
            }
        } else {
            dialogView.findViewById(R.id.tr_goodTillDate).setVisibility(View.GONE);
        }

        actionDialog.show();
    }

    /**
     * Algo version of the cancel confirmation: the reference shown is the instruction sequence,
     * and the action text is looked up as the string resource named "condition_order_type_" plus
     * the algo order type.
     */
    public void showCancelAlgoDialog(final AlgoOrder algoOrder) {
        if (actionDialog != null && actionDialog.isShowing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) AppFacade.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.com_talrotia_trade_cancel_algo_order_confrim, null);

        actionDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
        actionDialog.setContentView(dialogView);
        actionDialog.setCancelable(false);

        Window dialogWindow = actionDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.CENTER);

        lp.width = (int) (AppFacade.getScreenWidth() / 5 * 4);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TransTextView loginOK = (TransTextView) dialogView.findViewById(R.id.confirm);
        TransTextView loginCancel = (TransTextView) dialogView.findViewById(R.id.cancel);
        AppFacade.setViewSize(loginOK, 80, 40);
        AppFacade.setViewSize(loginCancel, 80, 40);

        loginOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlgoOrder(algoOrder);
                actionDialog.dismiss();
            }
        });
        loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });
        TransTextView refNoValue = (TransTextView) dialogView.findViewById(R.id.RefNo_Val);
        TransTextView exchangeValue = (TransTextView) dialogView.findViewById(R.id.exchange_code);
        TransTextView actionValue = (TransTextView) dialogView.findViewById(R.id.Action_Val);
        TransTextView scValue = (TransTextView) dialogView.findViewById(R.id.StockCode_Val);
        TextView snValue = (TextView) dialogView.findViewById(R.id.StockName_Val);

        refNoValue.setText(String.valueOf(algoOrder.getInstructionSeq()));
        exchangeValue.setText(TradeUtil.getStringByName(algoOrder.getExchangeId()));
        actionValue.setText((String) TradeUtil.getResourceValue("condition_order_type_" + algoOrder.getAlgoOrderType(), "string", AppFacade.getCurrentActivity()));
        scValue.setText(algoOrder.getSecId());
        snValue.setText(algoOrder.getStockName());
        actionDialog.show();
    }

    /**
     * Starts from "RTN00001" and keeps it when the reply is exactly that text. A JSON reply gives
     * returnCode (with origOrderId as the reference), or errorCode, or else "RTN00002". Any other
     * reply is split by TradeUtil.splitAndDecode: code first, reference second when there are more
     * parts. "0" means success. Any other code builds a failure text from the code and
     * ReturnCodeMessages, using returnMsg from JSON replies. A non-blank reference is appended.
     * Example: {"returnCode":"0","origOrderId":"123"} gives the success title and just the
     * reference line.
     */
    private void onCancelOrderResult(String result) {
        TradeUtil.dismissLoadingDialog();
        Resources res = AppFacade.getAppResources();
        returnCode = "RTN00001";
        HashMap<String, String> response = null;
        String refNo = null;
        if (!result.equals("RTN00001")) {
            // The result is either a JSON object or a delimited string
            if (TradeUtil.isJsonObjectString(result)) {
                response = TradeUtil.parseJsonToMap(result);
                if (response.containsKey("returnCode")) {
                    returnCode = response.get("returnCode");
                    refNo = response.get("origOrderId");
                } else if (response.containsKey("errorCode")) {
                    returnCode = response.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
            } else {
                String[] results = TradeUtil.splitAndDecode(result);
                if (results.length != 1) {
                    returnCode = results[0];
                    refNo = results[1];
                } else {
                    returnCode = results[0];
                }
            }
        }
        errorMessage = "";
        String alertTitle = "";
        if (returnCode.equals("0")) {
            alertTitle = AppFacade.getFormattedString(R.string.trdsts_cancel_success);
        } else {
            alertTitle = AppFacade.getFormattedString(R.string.trade_alert_title_fail);
            errorMessage = AppFacade.getFormattedString(R.string.trade_alert_cancelOrder_failed,
                    returnCode,
                    ReturnCodeMessages.resolveMessage(returnCode, res, (response != null ? response.get("returnMsg") : ""))
            );
            errorMessage += "\n";
        }
        if (refNo != null && !refNo.trim().equals("")) {
            errorMessage += res.getText(R.string.trdsts_ref_no) + " : " + refNo;
        }
        TradeMsgDialog tradeMsg = new TradeMsgDialog(0, returnCode);
        tradeMsg.setTitle(alertTitle);
        TradeUtil.dismissLoadingDialog();
        tradeMsg.showMsg(errorMessage);
        tradeMsg.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                // A "-3" code opens the confirm dialog after the user acknowledges the message.
                if (returnCode.equals("-3")) {
                    TradeUtil.showConfirmDialog();
                }
            }
        });
    }

    /**
     * Like onCancelOrderResult, but the reply is always read as JSON, a missing returnCode keeps
     * "RTN00001", and no reference line is added.
     */
    private void onAlgoCancelResult(String result) {
        TradeUtil.dismissLoadingDialog();
        Resources res = AppFacade.getAppResources();
        returnCode = "RTN00001";
        HashMap<String, String> response = TradeUtil.parseJsonToMap(result);
        if (response.containsKey("returnCode")) {
            returnCode = response.get("returnCode");
        }
        errorMessage = "";
        String alertTitle;
        if (returnCode.equals("0")) {
            alertTitle = AppFacade.getFormattedString(R.string.trdsts_cancel_success);
        } else {
            alertTitle = AppFacade.getFormattedString(R.string.trade_alert_title_fail);
            errorMessage = AppFacade.getFormattedString(R.string.trade_alert_cancelOrder_failed,
                    returnCode,
                    ReturnCodeMessages.resolveMessage(returnCode, res, response.get("returnMsg"))
            );
            errorMessage += "\n";
        }
        TradeMsgDialog tradeMsg = new TradeMsgDialog(0, returnCode);
        tradeMsg.setTitle(alertTitle);
        TradeUtil.dismissLoadingDialog();
        tradeMsg.showMsg(errorMessage);
        tradeMsg.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                if (returnCode.equals("-3")) {
                    TradeUtil.showConfirmDialog();
                }
            }
        });
    }

    /**
     * Orders newest first by comparing the parsed millisecond values as decimal strings, second
     * against first, which matches numeric order when both have the same digit count. If either
     * time fails to parse, the result left from the previous comparison (initially -1) is
     * returned.
     */
    class OrderDatetimeComparator implements Comparator<OrderStruct> {
        int sortResult = -1;

        @Override
        public int compare(OrderStruct arg0, OrderStruct arg1) {
            try {
                long first = OrderStatusFragment.this.parseOrderTime(arg0.getOrderDatetime());
                long second = OrderStatusFragment.this.parseOrderTime(arg1.getOrderDatetime());
                sortResult = String.valueOf(second).compareTo(String.valueOf(first));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return sortResult;
        }
    }


    /**
     * Same ordering as OrderDatetimeComparator, for algo order times in the compact format parsed
     * by parseAlgoTime.
     */
    class AlgoOrderTimeComparator implements Comparator<AlgoOrder> {

        int sortResult = -1;

        @Override
        public int compare(AlgoOrder algoOrder1, AlgoOrder algoOrder2) {
            try {
                long first = OrderStatusFragment.this.parseAlgoTime(algoOrder1.getOrderTime());
                long second = OrderStatusFragment.this.parseAlgoTime(algoOrder2.getOrderTime());
                sortResult = String.valueOf(second).compareTo(String.valueOf(first));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return sortResult;
        }
    }

    /**
     * Parses times written as year, month, day, hour, minute, second with no separators; a new
     * formatter per call means no formatter state is shared between callers.
     */
    private Long parseAlgoTime(String day) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.parse(day).getTime();
    }

    /**
     * Parses times written as "yyyy-MM-dd HH:mm:ss" for plain orders.
     */
    private Long parseOrderTime(String day) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(day).getTime();
    }

    /**
     * Column comparator used by sortOrders. A sortOrder of "A" calls setDescending(true) and any
     * other value setDescending(false); the SortComparator helpers apply that direction. The
     * formatter is shared by all comparisons this instance makes.
     */
    class OrderSortComparator extends SortComparator implements Comparator<OrderStruct> {
        int sortKey = 0;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

        public OrderSortComparator(int sortKey, String sortOrder) {
            this.sortKey = sortKey;
            if ("A".equals(sortOrder)) {
                setDescending(true);
            } else {
                setDescending(false);
            }
        }

        @Override
        public int compare(OrderStruct arg0, OrderStruct arg1) {
            // A null on either side counts as equal.
            if (arg0 == null || arg1 == null) {
                return 0;
            }

            // The reference numbers are passed to the helpers to break ties when the compared
            // field is equal.
            String tieBreak1 = arg0.getRefNumber();
            String tieBreak2 = arg1.getRefNumber();

            // Sort keys: 0 code, 1 name, 2 price, 7 order type, 8 buy/sell, 9 status, 10 ref no, 11 good till
            switch (sortKey) {
                // Keys 3 to 6 and any unlisted key fall through to 0, so those sorts leave the
                // order to the stability of Collections.sort.
                case 0:
                    return compareNumericThenText(arg0.getStockCode(), arg1.getStockCode(), tieBreak1, tieBreak2);
                case 1:
                    return compareLocalizedThenText(arg0.getStockName(), arg1.getStockName(), tieBreak1, tieBreak2);
                case 2:
                    return compareDoubleThenText(arg0.getOrderPrice(), arg1.getOrderPrice(), tieBreak1, tieBreak2);
                case 7:
                    return compareStringThenText(arg0.getQueueType(), arg1.getQueueType(), tieBreak1, tieBreak2);
                case 8:
                    return compareStringThenText(arg0.getOrderType(), arg1.getOrderType(), tieBreak1, tieBreak2);
                case 9:
                    return compareStringThenText(arg0.getStatus(), arg1.getStatus(), tieBreak1, tieBreak2);
                case 10:
                    return compareNonEmpty(arg0.getRefNumber(), arg1.getRefNumber());
                case 11:
                    try {
                        // An empty good till date is today's. When a date still fails to parse, the
                        // case breaks out and returns 0, so the two orders count as equal.
                        return compareLong(parseGoodTillDate(arg0.getGoodTillDate()), parseGoodTillDate(arg1.getGoodTillDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }

        /**
         * An empty good-till date is replaced by today's date, formatted and parsed back, so it
         * compares as the start of today.
         */
        public Long parseGoodTillDate(String gtd) throws ParseException {
            return dateFormatter.parse(gtd.equals("") ? dateFormatter.format(new Date()) : gtd).getTime();
        }

    }

    /**
     * Message 100003 shows each empty view only when its list is empty, hides loading, pushes the
     * lists to the adapters and ends a pull-to-refresh in progress. MULTIQUOTE_GLOBAL_DATA carries
     * quote JSON under "Json", which is parsed into QuoteRecords and passed to refresh.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 100003:
                emptyView.setText(errorMessage);
                emptyView.setVisibility(displayedOrders.size() > 0 ? View.GONE : View.VISIBLE);
                if (algoEnabled) {
                    algoEmptyView.setText(algoErrorMessage);
                    algoEmptyView.setVisibility(displayedAlgoOrders.size() > 0 ? View.GONE : View.VISIBLE);
                }
                setLoadingVisibility(false);
                refreshAdapters();
                if (isRefreshing) {
                    compeleteRefresh();
                }
                break;
            case MULTIQUOTE_GLOBAL_DATA:
                Bundle ssdata = msg.getData();
                String dataStr = ssdata.getString("Json", "");
                ArrayList<QuoteRecord> results = TradeUtil.searchSecurities(dataStr, useTabletLayout);
                refresh(results);
                break;
        }
    }

    /**
     * Returns at once when the fragment has no activity. On success the master algo list is
     * replaced and sorted newest first; otherwise the resolved return message is stored.
     * refreshList then runs in both cases.
     */
    private void handleAlgoOrderBook(AlgoOrderBookResponse obr) {
        if (getActivity() == null) { // Handle null error
            return;
        }
        algoErrorMessage = "";
        if (MessageTypeRegistry.checkResponse(obr)) {
            allAlgoOrders = obr.getAlgoOrderList();
            Collections.sort(allAlgoOrders, new AlgoOrderTimeComparator());
        } else {
            Resources res = getActivity().getResources();
            algoErrorMessage = ReturnCodeMessages.resolveMessage(obr.getReturnCode(), res, obr.getReturnMsg());
        }
        refreshList();
    }

    /**
     * Plain order counterpart of handleAlgoOrderBook: a successful response replaces allOrders
     * through convertOrders.
     */
    private void handleOrderBook(OrderBookResponse obr) {
        if (getActivity() == null) { // Handle null error
            return;
        }
        errorMessage = "";
        if (MessageTypeRegistry.checkResponse(obr)) {
            allOrders = convertOrders(obr);
        } else {
            Resources res = getActivity().getResources();
            errorMessage = ReturnCodeMessages.resolveMessage(obr.getReturnCode(), res, obr.getReturnMsg());
        }
        refreshList();
    }

    /**
     * Merges the order part first, then, only while the detail popup is showing, feeds the same
     * update to it.
     */
    private void handleTradeUpdate(UpdateResponse ur) {
        if (getActivity() == null) { // Handle null error
            return;
        }
        errorMessage = "";
        handleOrderUpdate(ur);
        // refresh the order detail popup if it is showing
        if (loadingDialog != null && loadingDialog.isShowing()) {
            refreshOrderDetail(ur);
        }
    }

    /**
     * Hides the popup and shows the global loading dialog, which showOrderDetail dismisses again
     * when it redraws. A fill for the shown order replaces the entry with the same trade reference
     * and exchange, or is appended with the next index. An order update for that id replaces
     * selectedOrder. The popup is redrawn even when the update was for another order.
     */
    private void refreshOrderDetail(UpdateResponse ur) {
        loadingDialog.dismiss();
        TradeUtil.showLoadingDialog();
        Trade trade = ur.getTrade();
        if (trade != null && trade.getOrigOrderId().equals(origOrderId)) {
            errorMessage = "";
            boolean need_add = true;
            for (int i = 0; i < tradeHistory.size(); i++) {
                TradeHistStruct th = tradeHistory.get(i);
                if (th.getTradeRef().equals(trade.getTradeRef()) && th.getExchangeCode().equals(trade.getExchangeId())) {
                    TradeHistStruct new_th = trade.getTradeHist(i);
                    tradeHistory.set(i, new_th);
                    need_add = false;
                    break;
                }
            }
            if (need_add) {
                TradeHistStruct new_th = trade.getTradeHist(tradeHistory.size());
                tradeHistory.add(new_th);
            }
        }
        Order order = ur.getOrder();
        if (order != null && order.getOrigOrderId().equals(origOrderId)) {
            selectedOrder = order.getOrderDetails(0);
        }
        showOrderDetail(selectedOrder, tradeHistory);
    }

    /**
     * Merges one streamed order change into allOrders. Updates without an order or with an empty
     * security id are ignored.
     */
    private void handleOrderUpdate(UpdateResponse ur) {
        Order aor = ur.getOrder();
        if (aor == null) {
            return;
        }
        if (aor.getSecId().equalsIgnoreCase("")) {
            return;
        }

        // A different order or exchange becomes the new pendingOrder. Otherwise the list scrolls
        // to the top when a modify request (A_MOD, A_CC_MOD or A_OM_MOD) of the same type turns
        // "Acpt" from another status and either the price changed or the quantity grew. Example:
        // pending A_MOD at price 10.0, then A_MOD "Acpt" at 10.2 sets updatePosition. pendingOrder
        // itself is not overwritten in that branch.
        boolean updatePosition = false;
        if (pendingOrder == null || !aor.getOrigOrderId().equals(pendingOrder.getOrigOrderId())
                || !aor.getExchangeId().equals(pendingOrder.getExchangeId())) {
            pendingOrder = ur.getOrder();
        } else {    // Another update for the pending order
            String aorType = aor.getRequestType();
            String aorStatus = aor.getRequestStatus();
            if (aorType.equals(pendingOrder.getRequestType())
                    && (aorType.equals("A_MOD")
                    || aorType.equals("A_CC_MOD")
                    || aorType.equals("A_OM_MOD"))
                    && aorStatus.equals("Acpt")
                    && !pendingOrder.getRequestStatus().equals("Acpt")
                    && (Double.parseDouble(aor.getPrice()) != Double.parseDouble(pendingOrder.getPrice())
                    || aor.getQty() > pendingOrder.getQty())) {
                updatePosition = true;
            }
        }
        // Entries are matched by original order id against reference number plus exchange. A match
        // is replaced at its index and the list re-sorted newest first; a new order goes to the
        // front without a sort.
        boolean isNewOrder = true;
        for (int i = 0; i < allOrders.size(); i++) {
            OrderStruct existing = allOrders.get(i);
            if (aor.getOrigOrderId().equals(existing.getRefNumber())
                    && aor.getExchangeId().equals(existing.getExchangeCode())) {
                OrderStruct adj = aor.getOrderDetails(i);
                allOrders.set(i, adj);
                isNewOrder = false;
                break;
            }
        }
        if (isNewOrder) {
            OrderStruct adj = aor.getOrderDetails(allOrders.size());
            allOrders.add(0, adj);
        } else {
            Collections.sort(allOrders, new OrderDatetimeComparator());
            if (updatePosition) {
                listView.smoothScrollToPosition(0);
                pendingOrder = null;
            }
        }
        // While hidden only dataPending is set, so the displayed list is rebuilt the next time the
        // page becomes visible.
        if (visibleToUser.get()) {
            refreshList();
        } else {
            dataPending.set(true);
        }
    }

    /**
     * Dispatches on the message type text and casts to the matching response class. An order book
     * also rebuilds the stock code and account tables, and builds the other drawer tables once per
     * view. A trade update marks both tables for rebuilding the next time the drawer opens.
     */
    @Override
    protected void handleMsg(Object data) {
        MsgBase obj = (MsgBase) data;
        String msgType = obj.getMsgType();
        if (msgType.equals("orderBook")) {
            OrderBookResponse obr = (OrderBookResponse) obj;
            handleOrderBook(obr);
            if (!algoRegistered) {
                algoRegistered = true;
                setupStatusDrawer();
            }
            setupStockCodeTable();
            setupAccountTable();

        } else if (msgType.equals("algoOrderBook")) {
            AlgoOrderBookResponse obr = (AlgoOrderBookResponse) obj;
            handleAlgoOrderBook(obr);

        } else if (msgType.equals("tradeUpdate")) {
            UpdateResponse ur = (UpdateResponse) obj;
            handleTradeUpdate(ur);
            tradeUpdated.set(true);
            algoUpdated.set(true);

        } else if (msgType.equals("algoOrderUpdate")) {
            AlgoOrderUpdate update = (AlgoOrderUpdate) obj;
            handleAlgoOrderUpdate(update);
        } else if (msgType.equals("algoOrderStatusUpdate")) {
            AlgoOrderStatusUpdate update = (AlgoOrderStatusUpdate) obj;
            handleAlgoStatusUpdate(update);
        } else if (msgType.equals("algoOrderConditionStatusUpdate")) {
            AlgoOrderConditionStatusUpdate update = (AlgoOrderConditionStatusUpdate) obj;
            handleAlgoConditionUpdate(update);
        }
    }


    /**
     * Every algo order with the update's instruction sequence is scanned, and in each only the
     * first instruction whose sequence equals the condition id takes the new time, status and
     * error code. The list is refreshed only while visible; nothing marks pending data otherwise.
     */
    private void handleAlgoConditionUpdate(AlgoOrderConditionStatusUpdate update) {
        if (getActivity() == null) { // Handle null error
            return;
        }

        for (AlgoOrder algo : allAlgoOrders) {
            if (algo.getInstructionSeq() == update.getInstructionSeq()) {
                for (Instruction inst : algo.getInstructions()) {
                    if (inst.getInstructionSeq() == update.getConditionId()) {
                        inst.setLastUpdateTime(update.getLastUpdateTime());
                        inst.setConditionStatus(update.getConditionStatus());
                        inst.setErrorCode(update.getErrorCode());
                        break;
                    }
                }
            }
        }
        if (visibleToUser.get()) {
            refreshList();
        }
    }


    /**
     * Updates only the first algo order with the matching sequence and re-sorts only when its
     * order time changed, since only that changes the newest-first order.
     */
    private void handleAlgoStatusUpdate(AlgoOrderStatusUpdate update) {
        if (getActivity() == null) { // Handle null error
            return;
        }
        boolean updateTime = false;
        for (AlgoOrder algo : allAlgoOrders) {
            if (algo.getInstructionSeq() == update.getInstructionSeq()) {
                algo.setAlgoOrderType(update.getAlgoOrderType());
                algo.setAlgoOrderStatus(update.getAlgoOrderStatus());
                algo.setLastUpdateTime(update.getLastUpdateTime());
                if (!update.getOrderTime().equals(algo.getOrderTime())) {
                    algo.setOrderTime(update.getOrderTime());
                    updateTime = true;
                }
                break;
            }
        }
        if (updateTime) {
            Collections.sort(allAlgoOrders, new AlgoOrderTimeComparator());
        }
        if (visibleToUser.get()) {
            refreshList();
        }
    }

    /**
     * Matches on exchange and instruction sequence. The existing object is edited in place, so
     * adapters holding it see the change. An incoming instruction with no existing sequence match
     * is not added; an unmatched order goes to the front of the list.
     */
    private void handleAlgoOrderUpdate(AlgoOrderUpdate update) {
        if (getActivity() == null) { // Handle null error
            return;
        }
        boolean isNewOrder = true;
        AlgoOrder updated = update.construct();
        for (int i = 0; i < allAlgoOrders.size(); i++) {
            AlgoOrder existing = allAlgoOrders.get(i);
            if (updated.getExchangeId().equals(existing.getExchangeId()) && updated.getInstructionSeq() == existing.getInstructionSeq()) {
                existing.setAlgoOrderType(updated.getAlgoOrderType());
                existing.setAlgoOrderStatus(updated.getAlgoOrderStatus());
                existing.setLastUpdateTime(updated.getLastUpdateTime());
                existing.setOrderTime(updated.getOrderTime());

                // Each incoming instruction replaces the existing one with its sequence, along
                // with the order-level fields above.
                List<Instruction> existingInstructions = existing.getInstructions();
                // For each existing instruction every incoming one is checked, so a repeated
                // sequence in the incoming list leaves the last such instruction in place.
                for (int j = 0; j < existingInstructions.size(); j++) {
                    for (Instruction incoming : updated.getInstructions()) {
                        if (existingInstructions.get(j).getInstructionSeq() == incoming.getInstructionSeq()) {
                            existingInstructions.set(j, incoming);
                        }
                    }
                }
                isNewOrder = false;
                break;
            }
        }

        if (isNewOrder) {
            //new order
            allAlgoOrders.add(0, updated);
        } else {
            Collections.sort(allAlgoOrders, new AlgoOrderTimeComparator());
        }

        if (visibleToUser.get()) {
            refreshList();
        }
    }

    @Override
    public void refresh(ArrayList<QuoteRecord> results) {
        // The superclass handles the results first; this override then returns early on a null or
        // empty result list.
        super.refresh(results);
        if (results == null || results.size() == 0) {
            return;
        }
        // A name already on an order is kept; otherwise QuoteIntegrate.processCodeName picks one
        // from the three names, and if that is empty the traditional name (or "") is used. The
        // currency is replaced by the quote's full currency text.
        for (QuoteRecord result : results) {
            for (int j = 0; j < displayedOrders.size(); j++) {
                String exCode = TradeUtil.buildSymbolCode(displayedOrders.get(j).getExchangeCode(), displayedOrders.get(j).getStockCode());
                // Every plain and algo order with this symbol gets the name.
                if (exCode.equals(result.getCode())) {
                    String stockName = TextUtils.isEmpty(displayedOrders.get(j).getStockName()) ? QuoteIntegrate.processCodeName(result.getNameTc(), result.getNameSc(), result.getNameEng()) : displayedOrders.get(j).getStockName();
                    if (stockName.equals("")) {
                        stockName = result.getNameTc() == null ? "" : result.getNameTc();
                    }
                    displayedOrders.get(j).setStockName(stockName);
                    displayedOrders.get(j).setStockCcy(result.getCurrency());
                }
            }
            if (algoEnabled) {
                for (int j = 0; j < displayedAlgoOrders.size(); j++) {
                    String exCode = TradeUtil.buildSymbolCode(displayedAlgoOrders.get(j).getExchangeId(), displayedAlgoOrders.get(j).getSecId());
                    if (exCode.equals(result.getCode())) {
                        String stockName = TextUtils.isEmpty(displayedAlgoOrders.get(j).getStockName()) ? QuoteIntegrate.processCodeName(result.getNameTc(), result.getNameSc(), result.getNameEng()) : displayedAlgoOrders.get(j).getStockName();
                        if (stockName.equals("")) {
                            stockName = result.getNameTc() == null ? "" : result.getNameTc();
                        }
                        displayedAlgoOrders.get(j).setStockName(stockName);
                        displayedAlgoOrders.get(j).setStockCcy(result.getCurrency());
                    }
                }
            }
        }
        // Adapters are updated directly here instead of through message 100003, so the empty views
        // keep their last state.
        refreshAdapters();
    }

    /**
     * Registers this fragment with TradeConnection for the order book and the three algo message
     * types, all of which arrive at handleMsg; onDestroyView removes these registrations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TradeConnection.register("orderBook", this);
        TradeConnection.register("algoOrderBook", this);
        TradeConnection.register("algoOrderUpdate", this);
        TradeConnection.register("algoOrderStatusUpdate", this);
        TradeConnection.register("algoOrderConditionStatusUpdate", this);
        Logger.debug("TradeConnection", "register MsgType = orderBook and algoOrderBook");
    }


    /**
     * The fields set here must be ready before initViews, which needs rootView and inflater. The
     * parent fragment is cast to TradeMainFragment, so this fragment has to be hosted as its
     * child.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init();

        rootView = inflater.inflate(R.layout.com_talrotia_trade_status, null);
        tabFragment = (TradeMainFragment) getParentFragment();
        sessionId = LoginParams.valueMap.get("sessionId");
        this.inflater = inflater;
        useTabletLayout = app.trade2.AppConfig.extendedSearchEnabled && AppStateFlags.isModeSet();
        initViews();
        return createView(rootView);

    }


    /**
     * Drops quote subscriptions and cached results, restores the default sort, and allows the
     * one-time drawer tables to be built again for the next view. Filters are reset and every
     * message type is unregistered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        codes.clear();
        resultMap.clear();

        listView = null;
        orderAdapter = null;

        firstSortPage = defaultSortIndex;
        firstSortDirection = defaultSortOrder;

        algoRegistered = false;

        resetFilters();

        TradeConnection.unregister("orderBook", this);
        TradeConnection.unregister("algoOrderBook", this);
        TradeConnection.unregister("algoOrderUpdate", this);
        TradeConnection.unregister("algoOrderStatusUpdate", this);
        TradeConnection.unregister("algoOrderConditionStatusUpdate", this);
        Logger.debug("TradeConnection", "unRegister MsgType = orderBook and algoOrderBook");
        TradeConnection.unregister("tradeUpdate", this);

    }

    /**
     * Hides any loading indicator left from before the pause; the lists are not refreshed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLoadingVisibility(false);
    }

    /**
     * After unsubscribing the current codes, all three lists are cleared so the next quote request
     * starts empty; refreshAlgoDrawer depends on this.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
        usFieldList.clear();
    }

    /**
     * The order reference, exchange code and currency travel as arguments of a new
     * OrderDetailFragment, shown full screen through TradeMainFragment.instance.
     */
    public void openOrderDetail(String ref, String exchgCode, String ccy) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("orderRef", ref);
        b.putString("exchangeCode", exchgCode);
        b.putString("currency", ccy);
        intent.putExtras(b);
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(b);
        TradeMainFragment.instance.showDetailFullscreen(fragment);
    }


    /**
     * Only hides the loading indicator; the orders themselves arrive through handleMsg.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(false);
    }


    /**
     * Becoming visible rebuilds the lists from data merged while hidden; becoming hidden closes an
     * open filter drawer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser.set(isVisibleToUser);
        if (isVisibleToUser) {
            refreshList();
        } else {
            if (rootView != null && ((DrawerLayout) rootView).isDrawerOpen(GravityCompat.END)) {
                ((DrawerLayout) rootView).closeDrawer(GravityCompat.END);
            }
        }
    }

    /**
     * Opens the order ticket in modify mode ("M") prefilled from the order. Any order type other
     * than "B" is sent as "S", and the good-till date is added only for HKG orders.
     */
    public void modifyOrder(OrderStruct order) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("STOCK_CODE", order.getStockCode());
        b.putString("BID_ASK", order.getOrderType().equals("B") ? "B" : "S");
        b.putBoolean("SET_NOMINAL_PRICE", false);
        b.putDouble("PRICE", order.getOrderPrice());
        b.putInt("QTY", order.getOrderQty());
        b.putString("QUEUE_TYPE", order.getOrigOrderType());
        b.putString("ORDER_ACTION", "M");
        b.putString("REF_NO", order.getRefNumber());
        b.putString("STOCK_NAME", order.getStockName());
        if (order.getExchangeCode().equals("HKG")) {
            b.putString("GTD", order.getGoodTillDate());
        }
        b.putString("EXCHANGE_CODE", order.getExchangeCode());
        b.putInt("SRC", 2);
        b.putString("ACCOUNT", order.getClientId());
        intent.putExtras(b);
        AppFacade.getQuoteStore().startWithExtras(intent);
    }


    /**
     * Ignored until the layout is initialized. refreshList runs before accountId is updated,
     * because the list filter reads the parent tab's account name; the drawer tables are rebuilt
     * afterwards so they use the new accountId.
     */
    @Override
    public void updateAccount(String accountId) {
        if (!hadInitializeLayout) {
            return;
        }
        refreshList();
        this.accountId = accountId;
        if (((DrawerLayout) rootView).isDrawerOpen(GravityCompat.END)) {
            ((DrawerLayout) rootView).closeDrawer(GravityCompat.END);
        }
        setupStockCodeTable();
        setupAccountTable();
    }

    /**
     * Pushes the current displayed lists to the adapters. The algo adapter also receives the plain
     * orders, and the null checks cover a destroyed view.
     */
    protected void refreshAdapters() {
        if (orderAdapter != null) {
            orderAdapter.setOrders(displayedOrders);
        }
        if (algoEnabled && algoOrderAdapter != null) {
            algoOrderAdapter.updateData(displayedAlgoOrders, displayedOrders);
        }
    }

    /**
     * Update the background colors of the order book toggle buttons based on selection state
     *
     * @param selectedTab 0 for the basic order book tab, 1 for the condition order book tab
     */
    private void updateToggleColors(int selectedTab) {
        // Exactly one tab carries the selected color at a time.
        if (selectedTab == 0) {
            // Basic order book tab selected
            TfaUtils.setDrawableColor(getContext(), basicOrderTab.getBackground().mutate(), R.color.toggle_selected);
            TfaUtils.setDrawableColor(getContext(), conditionOrderTab.getBackground().mutate(), R.color.toggle_background);
        } else {
            // Condition order book tab selected
            TfaUtils.setDrawableColor(getContext(), basicOrderTab.getBackground().mutate(), R.color.toggle_background);
            TfaUtils.setDrawableColor(getContext(), conditionOrderTab.getBackground().mutate(), R.color.toggle_selected);
        }
    }

    /**
     * selectedSortIndex is the view id of the chosen column header, or -1. For -1 the list keeps
     * the master order, reversed when defaultSortOrderAlt is "A". Each column maps to an
     * OrderSortComparator key with defaultSortOrder as direction; example: R.id.price uses key 2.
     * An unmatched id leaves the list unsorted, and the redraw message is posted in every case.
     */
    public void sortOrders() {
        switch (selectedSortIndex) {
            case -1:
                if ("A".equals(defaultSortOrderAlt)) {
                    Collections.reverse(displayedOrders);
                }
                break;
            case R.id.code:
                OrderSortComparator codeComparator = new OrderSortComparator(0, defaultSortOrder);
                Collections.sort(displayedOrders, codeComparator);
                break;
            case R.id.name:
                OrderSortComparator nameComparator = new OrderSortComparator(1, defaultSortOrder);
                Collections.sort(displayedOrders, nameComparator);
                break;
            case R.id.price:
                OrderSortComparator priceComparator = new OrderSortComparator(2, defaultSortOrder);
                Collections.sort(displayedOrders, priceComparator);
                break;
            case R.id.order_type:
                OrderSortComparator ottComparator = new OrderSortComparator(7, defaultSortOrder);
                Collections.sort(displayedOrders, ottComparator);
                break;
            case R.id.buy_sell:
                OrderSortComparator buySellComparator = new OrderSortComparator(8, defaultSortOrder);
                Collections.sort(displayedOrders, buySellComparator);
                break;
            case R.id.status:
                OrderSortComparator statusComparator = new OrderSortComparator(9, defaultSortOrder);
                Collections.sort(displayedOrders, statusComparator);
                break;
            case R.id.ref_no:
                OrderSortComparator orComparator = new OrderSortComparator(10, defaultSortOrder);
                Collections.sort(displayedOrders, orComparator);
                break;
            case R.id.good_til:
                OrderSortComparator gtdComparator = new OrderSortComparator(11, defaultSortOrder);
                Collections.sort(displayedOrders, gtdComparator);
                break;
        }
        mHandler.sendEmptyMessage(100003);
    }

}
