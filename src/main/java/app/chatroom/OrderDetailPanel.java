/*
 * Lists the current client's orders as tappable rows that wrap across the panel width, and opens
 * the trades filled against an order beneath the row holding it. onCreate resolves the client and
 * loads its orders and trades from TradeStorage; onCreateView builds the rows and registers the
 * view as page 2 of the parent's pager. Trade updates, _refreshUI messages and visibility changes
 * reload the lists, then patch one row in place, rebuild all rows, or set pendingRefresh so the
 * rebuild waits until the page is visible and the panel expanded. Quote lookups fill in each
 * order's stock name and currency.
 */
package app.chatroom;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.chat.MyScroll.ConstraintScrollView;
import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.components.AutoAdjustLinearLayout;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.log.AppFacade;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.portfolio.ui.OrderRowView;
import app.portfolio.ui.TradeListView;
import app.quote7.QuoteRecord;
import app.trade2.TradeUtil;

public class OrderDetailPanel extends QuoteIntegrate {
    ConstraintScrollView scrollView;

    LinearLayout rowContainer;

    TextView totalText;
    View rootView;
    Context context;

    UpperPanelViewPager pager;
    ChatRoomFragment parentFragment;
    /**
     * Orders of clientId copied from TradeStorage by reloadOrders; orderStructs and trades come
     * from the same reload, and callers clear all three together before each reload.
     */
    List<Order> orders = new ArrayList<>();
    List<OrderStruct> orderStructs = new ArrayList<>();
    OrderStruct selectedOrder;
    List<Trade> trades = new ArrayList<>();
    /**
     * Maps "Content" plus a row index to the empty container placed directly under that button
     * row; filled by the layout pass in buildOrderRows and emptied whenever the row's order is
     * collapsed.
     */
    HashMap<String,LinearLayout> contentContainers = new HashMap<>();
    /**
     * Row views keyed by OrderKey so toggleOrderExpand and updateOrderRow can find the view of an
     * order; cleared and refilled on every buildOrderRows.
     */
    HashMap<OrderKey,OrderRowView> rowViews = new HashMap<>();
    String clientId = "";
    /**
     * selectedOrder and selectedRow hold the last row opened through toggleOrderExpand; null and
     * -1 mean nothing has been tapped since the last rebuild.
     */
    int selectedRow = -1;

    /**
     * Security ids and field types of the quote request in flight, kept so that exact request can
     * be removed before a new one is sent or once quotes arrive.
     */
    private List<String> pendingSecIds = new ArrayList<>();
    private List<String> pendingTypes  = new ArrayList<>();
    /**
     * Set when the order list changed while the rows could not be rebuilt; cleared once
     * buildOrderRows runs from _refreshUI or setUserVisibleHint.
     */
    boolean pendingRefresh = false;

    /**
     * Converts orders to display structs, skipping any whose security id is empty; the index given
     * to getOrderDetails is the position in the input list, so if the order at 1 is skipped, the
     * next struct is still built with index 2.
     */
    private List<OrderStruct> toOrderStructs(List<Order> o){
        List<OrderStruct> oStructs = new ArrayList<>();

        for(int i = 0 ; i < o.size(); i++){

            Order order = o.get(i);

            if(!order.getSecId().equalsIgnoreCase(""))
                oStructs.add(order.getOrderDetails(i));

        }


        return oStructs;

    }

    /**
     * Builds the trade list shown under an expanded row from the matching order struct and every
     * trade with the same reference number and exchange.
     */
    private TradeListView createTradeView(final String refNumber,final String stockName,final String exchangeCode ) {
        TradeListView tView = new TradeListView(context,this);
        tView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        OrderStruct oStruct = findOrderStruct(refNumber, exchangeCode);
        ArrayList<TradeHistStruct> tHistStruct = findTrades(refNumber, exchangeCode);
        tView.setData(tHistStruct,oStruct);
        return tView;

    }

    /**
     * Returns the first order struct whose reference number and exchange code both match, or null
     * when none does.
     */
    private OrderStruct findOrderStruct(final String refNum,final String exch){
        OrderStruct f = null;
        for (int x=0;x<orderStructs.size();x++) {
            OrderStruct or = orderStructs.get(x);
            if (or.getRefNumber().equals(refNum) && or.getExchangeCode().equals(exch)) {
                f = or;
                break;
            }
        }
        return f;
    }

    /**
     * Collects, in list order, the trade history of every trade whose original order id and
     * exchange match; an order without fills gives an empty list. Each trade's index in trades is
     * passed to getTradeHist.
     */
    private ArrayList<TradeHistStruct> findTrades(final String refNum,final String exch){
        ArrayList<TradeHistStruct> tStructs = new ArrayList<>();
        for(int x=0;x<trades.size();x++) {
            Trade t = trades.get(x);
            if (t.getOrigOrderId().equals(refNum) && t.getExchangeId().equals(exch))
                tStructs.add(t.getTradeHist(x));
        }

        return tStructs;
    }

    /**
     * Data and the total are refreshed on every update, but rows change only when the first
     * account in the response is the shown client: a known order is patched in place, otherwise
     * rows are rebuilt if the page is visible and the panel expanded, and the rebuild is deferred
     * through pendingRefresh if not.
     */
    private void onTradeUpdate(UpdateResponse data) {
        orders.clear();
        orderStructs.clear();
        trades.clear();
        reloadOrders();
        totalText.setText(AppFacade.getFormattedString(R.string.chat_totalOrderNum, orders.size()));

        String acctId = ((Account)data.getAccounts().get(0)).getClientId();
        if(!AppFacade.isBlankOrNull(acctId) && clientId.equals(acctId)) {
            // A true result means the order's row already existed and was patched, so no full
            // rebuild is needed.
            if (updateOrderRow(data))
                return;
            if (super.isVisible && parentFragment.isPanelExpanded())
                buildOrderRows();
            else
                pendingRefresh = true;
        }


    }

    /**
     * Appends, without clearing, the stored orders whose account id and the stored trades whose
     * client id equal clientId, and replaces orderStructs with the conversion of the filtered
     * orders; callers clear the lists first so entries are not duplicated.
     */
    private void reloadOrders() {

        List<Order> allOrders = TradeStorage.getOrders();
        for(Order order : allOrders) {
            if (order.getAccId().equals(clientId)) {
                orders.add(order);

            }
        }
        orderStructs = toOrderStructs(orders);
        List<Trade> allTrades = TradeStorage.getTrades();
        for(Trade trade: allTrades) {
            if (trade.getClientId().equals(clientId))
                trades.add(trade);
        }
    }

    /**
     * The pager and parent set here are plain fields, so they are absent when the system recreates
     * the fragment with its no-argument constructor; onCreate and onCreateView fall back to
     * getParentFragment and the parent's viewPager for that case.
     */
    public static OrderDetailPanel newInstance(ViewPager pager, Fragment parent) {
        OrderDetailPanel sFragment = new OrderDetailPanel();
        sFragment.pager = (UpperPanelViewPager) pager;
        sFragment.parentFragment = (ChatRoomFragment) parent;

        return sFragment;
    }

    /**
     * Patches the row of the order carried by an update with its new status colour, quantity and
     * data tag; an expanded row is collapsed and its trades removed, so the next tap builds them
     * from the new data. Returns false when the response has no order or no row matches its key,
     * and the caller then falls back to a rebuild.
     */
    private boolean updateOrderRow(UpdateResponse data){
        boolean isSuccess = true;

        if(data.getOrder() == null)
            return false;

        Order order = data.getOrder();

        // A match needs these six values to equal those the row was keyed with in buildOrderRows.
        OrderKey key = new OrderKey(order.getAccId(),order.getClientId(),order.getExchangeId(),order.getOrigOrderId(),order.getSecId(),order.getOrderSide());

        OrderRowView row = rowViews.get(key);

        if(row != null) {
            OrderStruct newOrder = order.getOrderDetails(0);

            Integer oldRow = 0;

            OrderStatusStruct s = OrderStatusStruct.getOrderStatusStruct(context, newOrder.getStatus(), newOrder.getOrderType());

            row.setColor(s.getStatusWithOrderSideColor());
            row.qtyText.setText(TradeUtil.formatQuantity(newOrder.getOrderQty()));

            row.setTag(R.id.tag_data, newOrder);

            if (row.getOrderIsExpand()) {

                // The row tag is set by the layout pass in buildOrderRows and selects the content
                // container under this row.
                oldRow = (Integer) row.getTag(R.id.tag_row);

                row.setExpanded(false, s.getStatusWithOrderSideColor());
                LinearLayout cont = contentContainers.get("Content"+oldRow);
                if(cont.getChildCount() > 0) {
                    cont.removeAllViews();
                }

            }

        }else
            isSuccess = false;

        return isSuccess;
    }

    /**
     * Rebuilds every row from orderStructs in two phases: all row views are first added to one
     * AutoAdjustLinearLayout so their widths can be measured, then the layout listener moves them
     * into wrapped rows. Selection is reset because the old row views are discarded.
     */
    public void buildOrderRows(){
        rowContainer.removeAllViews();
        contentContainers.clear();
        rowViews.clear();
        selectedOrder = null;
        selectedRow = -1;

        final AutoAdjustLinearLayout buttonLayout = new AutoAdjustLinearLayout(context);
        buttonLayout.setTag(0);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(layoutParams);
        // once measured, split the buttons into rows that fit the maximum width, each followed by a content container
        buttonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so the redistribution runs only for this first layout pass, even
                // though moving views triggers further passes.
                buttonLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                List<Integer> list = buttonLayout.getChildWidth();

                // Takes the measuring layout out of the container; its children are moved out of
                // it one by one below.
                rowContainer.removeAllViews();

                int childCount = 0;
                int accuChildWidth = 0;
                int currentRow = 0;
                LinearLayout lnLayout;
                // Greedy wrap: widths accumulate until they pass the maximum, then every view but
                // the last one counted moves into a new row and i steps back so the overflowing
                // view starts the next row. With maximum 300 and widths 120,120,100,80, the sum
                // reaches 340 at the third view, so the first two form row 0; 100 and 80 (180)
                // reach the last index and form row 1. A single view wider than the maximum still
                // gets a row of its own, since a split needs childCount above 1.
                for (int i = 0; i < list.size(); i++) {
                    childCount++;
                    accuChildWidth += list.get(i);
                    if (accuChildWidth > buttonLayout.getMaxWidth() && childCount > 1) {
                        lnLayout = new LinearLayout(context);
                        lnLayout.setTag(currentRow);
                        for (int j = 0; j < childCount - 1; j++) {
                            // Child 0 is taken each time because every removal shifts the
                            // remaining children down, which keeps their order.
                            View view = buttonLayout.getChildAt(0);
                            buttonLayout.removeView(view);
                            // The row tag tells the click handler and updateOrderRow which content
                            // container belongs to this view.
                            view.setTag(R.id.tag_row,currentRow);

                            lnLayout.addView(view);

                        }
                        rowContainer.addView(lnLayout);
                        currentRow++;
                        LinearLayout contLayout = new LinearLayout(context);
                        contLayout.setLayoutParams(layoutParams);
                        // currentRow was already advanced, so the container for the row just added
                        // is keyed with currentRow-1 and sits directly below that row.
                        contentContainers.put("Content"+(currentRow-1), contLayout);
                        rowContainer.addView(contLayout);
                        i -= 1;
                        accuChildWidth = 0;
                        childCount = 0;
                    }
                    // At the last index every remaining child goes into the final row, whatever
                    // its width, and the loop ends; with no orders the loop never runs and
                    // rowContainer stays empty.
                    if (i == list.size() - 1) {
                        lnLayout = new LinearLayout(context);
                        lnLayout.setTag(currentRow);
                        int count = buttonLayout.getChildCount();
                        for (int j = 0; j < count; j++) {
                            View view = buttonLayout.getChildAt(0);
                            buttonLayout.removeView(view);
                            view.setTag(R.id.tag_row,currentRow);
                            lnLayout.addView(view);
                        }
                        rowContainer.addView(lnLayout);

                        LinearLayout contLayout = new LinearLayout(context);
                        contLayout.setLayoutParams(layoutParams);
                        contentContainers.put("Content"+currentRow, contLayout);
                        rowContainer.addView(contLayout);
                        break;
                    }
                }
            }
        });


        // One row view per order struct, keyed by the same six fields toggleOrderExpand uses to
        // look it up.
        for(int i = 0; i < orderStructs.size(); i++) {
            OrderRowView  view;
            OrderStruct os = orderStructs.get(i);
            OrderKey key = new OrderKey(os.getAccountId(), os.getClientId(), os.getExchangeCode(), os.getRefNumber(),os.getStockCode(),os.getOrderType());

            OrderStatusStruct s = OrderStatusStruct.getOrderStatusStruct(context, os.getStatus(), os.getOrderType());

            // For the HKG and ASHG exchanges, leading zeros are trimmed from the shown code; the
            // label is the exchange's filter name, a dot, then the code.
            String displayCode    = os.getExchangeCode().equals("HKG") || os.getExchangeCode().equals("ASHG") ? TradeUtil.trimLeadingZeros(os.getStockCode()) : os.getStockCode();
            String displayStockCode = TradeUtil.getFilterName(os.getExchangeCode(),context)+"."+displayCode;

            view = new OrderRowView(context);

            view.setColor(s.getStatusWithOrderSideColor());
            view.setTag(R.id.tag_data, os);
            view.codeText.setText(displayStockCode);
            view.qtyText.setText(TradeUtil.formatQuantity(os.getOrderQty()));

            // A false result means the tap opened the row, so a new trade view is added to that
            // row's container; on true, toggleOrderExpand has already emptied it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!toggleOrderExpand((OrderStruct)v.getTag(R.id.tag_data),(Integer)v.getTag(R.id.tag_row))) {
                        LinearLayout cont = contentContainers.get("Content"+v.getTag(R.id.tag_row));
                        OrderStruct o = (OrderStruct) v.getTag(R.id.tag_data);
                        cont.addView(createTradeView(o.getRefNumber(), o.getStockName(), o.getExchangeCode()));
                    }
                }
            });

            // Added to the measuring layout rather than rowContainer; the layout listener moves it
            // into its final row.
            buttonLayout.addView(view);
            rowViews.put(key, view);

        }

        rowContainer.addView(buttonLayout);

    }

    public void forwardClientRequest(String symbolCode){
        parentFragment.setInputText(symbolCode);
    }

    /**
     * Expands the tapped order's row and collapses the previously selected one, or toggles the row
     * if it is the same one; returns true only when the tapped row was closed, which tells the
     * click handler not to add a trade view. The first tap after a rebuild takes the tapped order
     * as the previous selection too, so it goes through the same-row branch.
     */
    public boolean toggleOrderExpand(OrderStruct o,int row){
        boolean isClose = false;

        if(selectedOrder == null)
            selectedOrder = o;

        if(selectedRow == -1)
            selectedRow = row;

        OrderKey selKey = new OrderKey(selectedOrder.getAccountId(), selectedOrder.getClientId(), selectedOrder.getExchangeCode(), selectedOrder.getRefNumber(),selectedOrder.getStockCode(),selectedOrder.getOrderType());

        OrderRowView rowView = rowViews.get(selKey);

        OrderStatusStruct selStatus = OrderStatusStruct.getOrderStatusStruct(context, selectedOrder.getStatus(), selectedOrder.getOrderType());

        OrderKey refKey = new OrderKey(o.getAccountId(), o.getClientId(), o.getExchangeCode(), o.getRefNumber(),o.getStockCode(),o.getOrderType());

        OrderRowView refView = rowViews.get(refKey);

        OrderStatusStruct s = OrderStatusStruct.getOrderStatusStruct(context, o.getStatus(), o.getOrderType());

        // Views are compared by identity: both keys resolve to the same OrderRowView only when
        // they describe the same order.
        if(rowView == refView) {
            if(rowView.getOrderIsExpand())
            {
                isClose = true;
                refView.setExpanded(false, s.getStatusWithOrderSideColor());
                LinearLayout cont = contentContainers.get("Content"+row);
                if(cont.getChildCount() > 0) {
                    cont.removeAllViews();

                }

            }else
                refView.setExpanded(true, s.getStatusWithOrderSideColor());
        }else {
            // The previous row's container is emptied under its own row index, which can differ
            // from the tapped row's.
            if(rowView.getOrderIsExpand()) {
                rowView.setExpanded(false, selStatus.getStatusWithOrderSideColor());
                LinearLayout cont = contentContainers.get("Content"+selectedRow);
                if(cont.getChildCount() > 0) {
                    cont.removeAllViews();

                }
            }
            refView.setExpanded(true, s.getStatusWithOrderSideColor());
        }

        // After a close the selection is kept, so tapping the same row again reopens it through
        // the same-row branch.
        if (!isClose) {
            selectedRow = row;
            selectedOrder = o;
        }

        return isClose;
    }

    /**
     * Resets each order's stock name and currency, copies them from the cached quote when
     * TradeUtil.normalizeItemName returns false, and otherwise collects the order's security id
     * for one quote request whose answer refresh applies.
     */
    protected void requestStockInfo() {
        //Ensure there is no pending request before.
        removeRequest(pendingSecIds, pendingTypes);
        pendingSecIds.clear();
        pendingTypes.clear();

        String symbol;
        HashSet<String> secIdSet = new HashSet<>();
        String secCode;
        for (int i = 0; i < orderStructs.size(); i++) {
            OrderStruct order = orderStructs.get(i);
            if (order.getStockCode().length() != 0) {
                symbol = TradeUtil.buildSymbolCode(order.getExchangeCode(), order.getStockCode());
                QuoteRecord quote = MainHelper.getStockInfo(symbol);
                order.setStockName("");
                order.setStockCcy("");

                if (!TradeUtil.normalizeItemName(quote)) {
                    order.setStockName(quote.getName());
                    order.setStockCcy(quote.getCurrency());
                } else {
                    secCode = symbol;
                    // ASHG symbols are requested under the code toExchangeSymbol derives from the
                    // bare stock code, which is also the code refresh looks quotes up under.
                    if (order.getExchangeCode().equals("ASHG")) {
                        secCode = TradeUtil.toExchangeSymbol(symbol.replace("ASHG.", ""));
                    }
                    secIdSet.add(secCode);
                }
            }
        }

        // The set collapses duplicates, so several orders on one security request it once; the
        // same fixed list of field types goes with every request.
        if(secIdSet.size() > 0) {
            pendingSecIds.addAll(secIdSet);

            pendingTypes.add("2");
            pendingTypes.add("3");
            pendingTypes.add("4");
            pendingTypes.add("84");
            pendingTypes.add("85");
            pendingTypes.add("201");

            sendRequestForTrade(pendingSecIds, pendingTypes, false);

        }
    }

    /**
     * Receives quote results: for each order it looks up the quote by the same symbol the request
     * used, copies the name and trimmed currency when a quote exists, leaves other orders
     * unchanged, and then drops the pending request.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> list) {

        String symbol;

        for (int i = 0; i < orderStructs.size(); i++) {
            OrderStruct order = orderStructs.get(i);
            if (order.getStockCode().length() != 0) {
                symbol = TradeUtil.buildSymbolCode(order.getExchangeCode(), order.getStockCode());
                // A-share quotes come under the code the request was rewritten to.
                if (order.getExchangeCode().equals("ASHG"))
                    symbol = TradeUtil.toExchangeSymbol(symbol.replace("ASHG.", ""));
                QuoteRecord quote = MainHelper.getStockInfo(symbol);
                if (quote != null) {
                    order.setStockName(quote.getName());
                    order.setStockCcy(quote.getCurrency().trim());
                }
            }
        }
        if (pendingSecIds.size() > 0)
            removeRequest(pendingSecIds, pendingTypes);

    }
    /******************************************************
     *	Message Handlers                                  *
     ******************************************************/
    @Override
    public void _refreshUI(Message msg) {
        // 8699 always reloads the data and rebuilds the rows; 8688 only runs a rebuild deferred
        // through pendingRefresh, and only while the parent panel is expanded.
        switch (msg.what) {
            case 8699:
                orders.clear();
                orderStructs.clear();
                trades.clear();
                reloadOrders();
                totalText.setText(AppFacade.getFormattedString(R.string.chat_totalOrderNum, orders.size()));
                buildOrderRows();
                break;
            case 8688:
                if(pendingRefresh && parentFragment.isPanelExpanded()) {
                    buildOrderRows();
                    pendingRefresh = false;
                }
                break;
        }

    }

    @Override
    protected void handleMsg(Object msg) {
        // Only messages of type tradeUpdate are passed on, cast to UpdateResponse.
        MsgBase base = (MsgBase) msg;
        if (base.getMsgType().equals("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) msg);

        }
    }

    /******************************************************
     *	Activity LifeCycle Handlers                       *
     ******************************************************/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the saved client replaces the one onCreate resolved; onCreateView
        // already built rows from the earlier data, so pendingRefresh marks them for rebuilding.
        if(savedInstanceState != null && savedInstanceState.containsKey("orderDetailClientId")) {

            clientId = savedInstanceState.getString("orderDetailClientId");
            orders.clear();
            orderStructs.clear();
            trades.clear();
            reloadOrders();
            totalText.setText(AppFacade.getFormattedString(R.string.chat_totalOrderNum, orders.size()));
            pendingRefresh = true;
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getParentFragment when newInstance did not set the parent, as after
        // recreation.
        parentFragment = (ChatRoomFragment)parentFragment !=null ? parentFragment:(ChatRoomFragment)getParentFragment();
        // register for trade update messages
        TradeConnection.register("tradeUpdate", this);

        // clientId must be set before reloadOrders, which filters by it; the total text is set
        // later in onCreateView, once the view exists.
        clientId = parentFragment.resolveClientId();
        reloadOrders();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.upperpanel_orderdetail, container, false);
        context = getContext();

        scrollView = (ConstraintScrollView)rootView.findViewById(R.id.detail_scrollView);
        scrollView.setContext(context);
        rowContainer = (LinearLayout)rootView.findViewById(R.id.detail_area);


        totalText = rootView.findViewById(R.id.detail_text);
        AppFacade.setTextSize(totalText, 14.0f);

        scrollView.setHorizontalFadingEdgeEnabled(false);
        totalText.setText(AppFacade.getFormattedString(R.string.chat_totalOrderNum, orders.size()));

        // Rows are built each time the view is created, from the lists onCreate loaded.
        buildOrderRows();

        // Without a pager from newInstance the parent's pager is used; this view is registered
        // there as page 2.
        if(pager == null)
            pager = parentFragment.viewPager;

        pager.putPageView(rootView,2);

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate, so updates stop reaching the destroyed panel.
        TradeConnection.unregister("tradeUpdate", this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onActivityCreated can restore the same client after recreation.
        outState.putString("orderDetailClientId",clientId);

    }

    /**
     * When the page becomes visible and the parent now resolves a different client than a
     * non-empty clientId, the data is reloaded for that client and the rows are marked for
     * rebuilding; missing quotes are then requested, and a pending rebuild runs if the panel is
     * expanded. An empty clientId is never switched here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {

            if(clientId!= null && !clientId.equals("") && !clientId.equals(parentFragment.resolveClientId())) {
                clientId = parentFragment.resolveClientId();
                orders.clear();
                orderStructs.clear();
                trades.clear();
                pendingRefresh = true;
                reloadOrders();

                totalText.setText(AppFacade.getFormattedString(R.string.chat_totalOrderNum, orders.size()));
            }

            requestStockInfo();

            if(pendingRefresh && parentFragment.isPanelExpanded()) {
                buildOrderRows();
                pendingRefresh = false;
            }
        }
    }


    /**
     * Identity of an order row made of six strings; equals and hashCode use all six so it can key
     * rowViews. All six must be non-null, since both methods call methods on them.
     */
    class OrderKey{
        String accountId;
        String clientId;
        String exchangeId;
        String origOrderId;
        String secId;
        String side;

        public OrderKey(final String accId, final String clId, final String exchId, final String origId, final String secId,final String side){
            accountId = accId;
            clientId = clId;
            exchangeId = exchId;
            origOrderId = origId;
            this.secId = secId;
            this.side = side;
        }
        @Override
        public boolean equals(Object o){
            OrderKey key = (OrderKey)o;
            return accountId.equals(key.accountId) && clientId.equals(key.clientId) && exchangeId.equals(key.exchangeId)
                    && origOrderId.equals(key.origOrderId)&& secId.equals(key.secId) && side.equals(key.side);

        }
        @Override
        public int hashCode(){
            // Polynomial hash with seed 27 and multiplier 13 over the six string hashes in a fixed
            // order, so equal keys give equal hashes.
            int code = 27;
            code = 13 * code + accountId.hashCode();
            code = 13 * code + clientId.hashCode();
            code = 13 * code + exchangeId.hashCode();
            code = 13 * code + origOrderId.hashCode();
            code = 13 * code + secId.hashCode();
            code = 13 * code + side.hashCode();
            return code;
        }
    }

}
