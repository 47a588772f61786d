/*
 * Shows one order and its executions for the order reference, exchange and currency passed in the
 * fragment arguments. onStart calls loadArguments, which resets state, shows the loading overlay
 * and registers for order-book and trade-book messages. handleMsg then routes each reply by type:
 * the order-book reply picks the matching order and fills the header fields, and the trade-book
 * reply collects the matching executions and sums them per price. Trade updates patch the
 * execution list and the current order in place. A recorded order-book error in errorMessage makes
 * later trade-book replies skip until an update clears it.
 */
package app.trade2;

import android.net.ParseException;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.log.AppFacade;
import app.log.Logger;
import app.msgtype.MessageTypeRegistry;
import app.msgtype.TradeConnection;
import app.quote7.QuoteRecord;

import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderDetailFragment extends RefreshContentFragment {
    View rootView;
    private TextView accountText;
    private TextView datetimeText;
    private TextView refNoText;
    private TransTextView orderTypeText;
    private TransTextView stockMarketText;
    private TransTextView stockCodeText;
    private AppCompatTextView stockNameText;
    private TextView avgPriceText;
    private TextView currencyText;
    private TextView offerPriceText;
    private TextView sharesUnitText;
    private TextView statusText;
    private TextView classText;
    private TextView reasonText;
    private TextView settlementCcyText;
    private TextView totalQtyText;
    private TextView zeroText;
    private TextView remarkTitleText;
    private TextView goodTillDateText;
    private TableRow infoRow;
    private TableRow noRecordRow;
    private TableRow settlementCcyRow;
    private TableRow goodTillDateRow;
    private TableLayout avgPriceTable;
    private TableLayout priceTable;
    private TableLayout qtyTable;
    private String errorMessage = "";
    private RelativeLayout loadingLayout;
    /**
     * Row counts that loadArguments passes to removeViews; nothing in this class changes them from
     * 0.
     */
    int avgRowCount = 0;
    int tradeRowCount = 0;
    /**
     * The order being shown, chosen by an order-book reply or replaced by a trade update; null
     * until then, and showOrderDetails returns early on null.
     */
    private OrderStruct currentOrder = null;
    /**
     * Executions of this order, null until the first successful trade-book reply; onTradeUpdate
     * replaces or appends entries in place.
     */
    private ArrayList<TradeHistStruct> tradeHistList = null;
    /**
     * Exchange from the arguments, used to match orders and trades and to choose the price format
     * of the trade table.
     */
    private String exchangeCode = "";
    /**
     * Empty means no currency was passed, so showOrderDetails takes the order's stock currency and
     * stores it here.
     */
    private String currency = "";

    /**
     * Matched against getOrigOrderId of orders and trades; an empty or null value means
     * loadArguments registers for nothing.
     */
    public String orderRef = "";

    /**
     * Left empty; data arrives only through the TradeConnection registrations made in
     * loadArguments.
     */
    @Override
    public void sendRequest() {
    }

    @Override
    public void _refreshUI(Message message) {
    }

    @Override
    protected void handleMsg(Object msg) {
        // Every delivered message is cast to MsgBase and routed by its type string; types other
        // than the three handled here are ignored.
        MsgBase msgBase = (MsgBase) msg;
        String token = msgBase.getMsgType();
        switch (token) {
            case "orderBook":
                onOrderBookResponse((OrderBookResponse)msgBase);
                break;
            case "tradeBook":
                onTradeBookResponse((TradeBookResponse)msgBase);
                break;
            case "tradeUpdate":
                onTradeUpdate((UpdateResponse)msgBase);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closing goes through the TradeMainFragment singleton, and returning true marks the back
        // press as consumed.
        TradeMainFragment.instance.closeDetailView();
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's own XML layout params are not applied;
        // initViews must run here because every handler reads the fields it sets.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_status_detail, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three message types are dropped so no reply reaches the views after they are
        // destroyed.
        TradeConnection.unregister("orderBook", this);
        TradeConnection.unregister("tradeBook", this);
        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment resets the order and execution data
        // and registers again.
        loadArguments(getArguments());
    }

    private void showOrderDetails(OrderStruct struct) {
        if(struct == null) {
            return;
        }
        // The order's own exchange code; it is used for the price format and settlement row below,
        // while the trade table uses the field from the arguments.
        String exchangeCode = struct.getExchangeCode();
        // A currency from the arguments wins; otherwise the order's stock currency is stored, and
        // showTradeHistory later reuses it.
        this.currency = currency.equals("") ? struct.getStockCcy() : currency;
        String body, tempCcy;
        this.accountText.setText(struct.getAccountId());
        this.refNoText.setText(struct.getRefNumber());
        this.datetimeText.setText(struct.getOrderDatetime());
        // Only "B" counts as buy with the bid colour; any other order type is shown as sell.
        if(struct.getOrderType().equals("B")) {
            body = AppFacade.getFormattedString(R.string.buy);
            orderTypeText.setBackgroundColor(AppFacade.resolveColor(R.color.bid));
        } else {
            body = AppFacade.getFormattedString(R.string.sell);
            orderTypeText.setBackgroundColor(AppFacade.resolveColor(R.color.ask));
        }

        this.orderTypeText.setText(body);
        this.stockCodeText.setText(struct.getStockCode());
        this.stockMarketText.setText(TradeUtil.getFilterName(struct.getExchangeCode(), getActivity()));
        this.stockMarketText.setBackgroundColor(TradeUtil.getExchangeColor(struct.getExchangeCode(), getActivity()));
        // The name comes from the quote cache by a symbol built from exchange and stock code; "--"
        // stays on the order when no quote is found.
        QuoteRecord quote = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(struct.getExchangeCode(), struct.getStockCode()));
        struct.setStockName("--");
        if(quote != null) {
            struct.setStockName(quote.getName());
        }

        this.stockNameText.setText(struct.getStockName());
        double orderPrice = 0.0D;

        // Commas are stripped before parsing; on any failure the price stays 0.0, which the
        // placeholder check below treats as no price.
        try {
            orderPrice = Double.valueOf(TradeUtil.removeCommas(String.valueOf(struct.getOrderPrice()))).doubleValue();
        } catch (Exception e) {
            ;
        }

        // When TradeUtil.isNotAshgOrHkg holds and the code isn't CN, the price gets four decimal
        // places; otherwise formatPlainPrice is used, both after the currency and a space.
        if(TradeUtil.isNotAshgOrHkg(struct.getExchangeCode()) && !exchangeCode.equals("CN")) {
            this.offerPriceText.setText(this.currency + " " + TradeUtil.formatObject(Double.valueOf(orderPrice), 4));
        } else {
            this.offerPriceText.setText(this.currency + " " + TradeUtil.formatPlainPrice(orderPrice));
        }

        // Because && binds tighter than ||, type A always shows "---", while M, G and D show it
        // only when the price is 0 or below; the last three read currentOrder, which is the same
        // object the handlers pass in.
        if(struct.getOrigOrderType().equals("A") || this.currentOrder.getOrigOrderType().equals("M") && orderPrice <= 0.0D || this.currentOrder.getOrigOrderType().equals("G") && orderPrice <= 0.0D || this.currentOrder.getOrigOrderType().equals("D") && orderPrice <= 0.0D) {
            this.offerPriceText.setText("---");
        }

        // Executed over ordered quantity, then the unit label; e.g. 200 executed of 1000 gives
        // "200/1000" plus the label, each number passed through formatInt.
        this.sharesUnitText.setText(String.format("%s/%s %s", new Object[]{TradeUtil.formatInt(struct.getExeQty()), TradeUtil.formatInt(struct.getOrderQty()), AppFacade.getFormattedString(R.string.stock_unit)}));
        // updateStatus also sets the status colours as a side effect.
        this.statusText.setText(this.updateStatus(struct.getStatus()));
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(struct.getOrigOrderType(), this.getActivity());
        // A positive string resource id gives a translated label; otherwise the raw type code is
        // shown.
        if(orderTypeStruct.getOrderTypeStringId() > 0) {
            this.classText.setText(orderTypeStruct.getOrderTypeStringId());
        } else {
            this.classText.setText(orderTypeStruct.getOrderTypeCode());
        }

        // The settlement currency row appears only for exchanges other than HKG and ASHG, with
        // "---" when the order has none.
        if(!exchangeCode.equals("HKG") && !exchangeCode.equals("ASHG")) {
            this.settlementCcyRow.setVisibility(View.VISIBLE);
            tempCcy = struct.getSettleCcy();
            if(tempCcy != null && !tempCcy.equals("")) {
                this.settlementCcyText.setText(struct.getSettleCcy());
            } else {
                this.settlementCcyText.setText("---");
            }
        } else {
            this.settlementCcyRow.setVisibility(View.GONE);
        }

        // The good-till-date row appears only for HKG; an empty date shows the "today" label.
        if(struct.getExchangeCode().equals("HKG")) {
            this.goodTillDateRow.setVisibility(View.VISIBLE);
            if(struct.getGoodTillDate().equals("")) {
                this.goodTillDateText.getPaint().setFlags(0);
                this.goodTillDateText.setText(AppFacade.getFormattedString(R.string.goodTillDate_today));
            } else {
                // strike through the date of an order cancelled by the user
                if(this.currentOrder.getStatus().equals("CN") && this.currentOrder.getSystemCancelFlag().equals("N")) {
                    // 16 is Paint.STRIKE_THRU_TEXT_FLAG; setFlags replaces every paint flag, so
                    // the other branches set 0 to clear a strike left from an earlier order.
                    this.goodTillDateText.getPaint().setFlags(16);
                } else {
                    this.goodTillDateText.getPaint().setFlags(0);
                }

                this.goodTillDateText.setText(TradeUtil.formatDateYmd(struct.getGoodTillDate()));
            }
        } else {
            this.goodTillDateRow.setVisibility(View.GONE);
        }

        // tempCcy is reused here for the reject reason, with "---" when it is null or empty.
        tempCcy = struct.getRejectReason();
        if(tempCcy == null || "".equals(tempCcy)) {
            tempCcy = "---";
        }

        this.remarkTitleText.setGravity(Gravity.RIGHT);
        // Only status "Rej" gets the reject-cause title; every other status, X and SRej included,
        // gets the remark title.
        if(struct.getStatus().equals("Rej")) {
            this.remarkTitleText.setText(R.string.ordTicketDetail_rejectcause);
        } else {
            this.remarkTitleText.setText(R.string.eipoapplications_label_remark);
        }

        this.reasonText.setText(tempCcy);
    }

    /**
     * Sums signed quantity and quantity times price over all entries, cancels subtracting, and
     * groups signed quantity per price string; a null or empty list shows the no-record row.
     */
    private void showTradeHistory(ArrayList<TradeHistStruct> tradeHistList) {
        if(tradeHistList == null) {
            this.showTradeRecords(false);
        } else if(tradeHistList.size() == 0) {
            this.showTradeRecords(false);
        } else {
            this.showTradeRecords(true);
            // executed quantity per execution price
            TreeMap qtyByPrice = new TreeMap();
            double totalAmount = 0.0D;
            int totalQty = 0;

            for(int index = 0; index < tradeHistList.size(); ++index) {
                TradeHistStruct tradeHist = tradeHistList.get(index);
                int tradeQty = 0;

                try {
                    // An unparseable quantity is logged and counts as 0.
                    tradeQty = Integer.valueOf(tradeHist.getTradeQty()).intValue();
                } catch (NumberFormatException e) {
                    Logger.error("OrderDetailsActivity", "Error parsing trade qty: " + e);
                }

                if(tradeHist.isCancel()) {
                    totalQty -= tradeQty;
                } else {
                    totalQty += tradeQty;
                }

                try {
                    if(tradeHistList.get(index).isCancel()) {
                        // An unparseable price is logged and left out of the amount, though its
                        // quantity still counts toward the total.
                        totalAmount -= (double)tradeQty * Double.valueOf(tradeHist.getExePrice()).doubleValue();
                    } else {
                        totalAmount += (double)tradeQty * Double.valueOf(tradeHist.getExePrice()).doubleValue();
                    }
                } catch (NumberFormatException e) {
                    Logger.error("OrderDetailsActivity", "Error parsing trade price: " + e);
                }

                String exePrice = tradeHist.getExePrice();
                if(tradeHist.isCancel()) {
                    tradeQty *= -1;
                }

                // A repeat of the same price string adds to that price's running quantity.
                if(qtyByPrice.containsKey(tradeHist.getExePrice())) {
                    tradeQty += ((Integer)qtyByPrice.get(exePrice)).intValue();
                }

                qtyByPrice.put(exePrice, Integer.valueOf(tradeQty));
            }

            // A net quantity of 0, such as when every execution is cancelled, shows the no-record
            // row instead of a zero average.
            if(totalQty == 0) {
                this.showTradeRecords(false);
            } else {
                this.totalQtyText.setText(TradeUtil.formatInt(totalQty));
                this.totalQtyText.setTextColor(AppFacade.resolveColor(R.color.black));
                // Weighted average: 1000 at 10.0 plus 500 at 10.2 gives 15100 / 1500 = 10.0667.
                totalAmount /= totalQty;

                try {
                    // This check reads the field from the arguments; four decimals for the same
                    // case as the order price, three otherwise.
                    if(TradeUtil.isNotAshgOrHkg(this.exchangeCode) && !this.exchangeCode.equals("CN")) {
                        this.avgPriceText.setText(TradeUtil.formatObject(Double.valueOf(totalAmount), 4));
                    } else {
                        this.avgPriceText.setText(TradeUtil.formatObject(Double.valueOf(totalAmount), 3));
                    }

                    this.currencyText.setText(String.format("(%s)", new Object[]{this.currency}));
                } catch (ParseException e) {
                    Logger.error("OrderDetailsActivity", "Error parsing avg trade price: " + e);
                }

                // Both tables are emptied first, so each redraw after a trade update doesn't add
                // duplicate rows.
                this.priceTable.removeAllViews();
                this.qtyTable.removeAllViews();
                Iterator iterator = qtyByPrice.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    // The base size of 16 is scaled by the app's font scale setting.
                    float textSize = 16.0F * AppHelper.getFontScale();
                    TableRow priceRow = new TableRow(this.getActivity());
                    priceRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    priceRow.setGravity(Gravity.RIGHT);
                    TableRow qtyRow = new TableRow(this.getActivity());
                    qtyRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    qtyRow.setGravity(Gravity.RIGHT);
                    TextView cellText = new TextView(this.getActivity());
                    cellText.setTextColor(AppFacade.resolveColor(R.color.black));
                    cellText.setTextSize(textSize);

                    try {
                        if(TradeUtil.isNotAshgOrHkg(this.exchangeCode) && !this.exchangeCode.equals("CN")) {
                            // The key is parsed back to a number for formatting; if that fails the
                            // row still gets added with an empty cell.
                            cellText.setText(TradeUtil.formatObject(Double.valueOf(Double.parseDouble((String)entry.getKey())), 4));
                        } else {
                            cellText.setText(TradeUtil.formatPlainPrice(Double.parseDouble((String)entry.getKey())));
                        }
                    } catch (NumberFormatException e) {
                        Logger.error("OrderDetailsActivity", "Error parsing trade price: " + e);
                    }

                    // Each price adds one row to priceTable and one to qtyTable, so the two tables
                    // stay aligned row by row.
                    priceRow.addView(cellText);
                    this.priceTable.addView(priceRow);
                    cellText = new TextView(this.getActivity());
                    cellText.setTextColor(AppFacade.resolveColor(R.color.black));
                    cellText.setTextSize(textSize);
                    cellText.setText(TradeUtil.formatInt(((Integer)entry.getValue()).intValue()));
                    qtyRow.addView(cellText);
                    this.qtyTable.addView(qtyRow);
                }
            }
        }

    }

    /**
     * Returns the details of the first order whose original id and exchange both match, passing
     * its position; null when none match.
     */
    private OrderStruct findOrder(OrderBookResponse res, String ordId, String exchangeId) {
        List orderList = res.getOrders();

        for(int index = 0; index < orderList.size(); ++index) {
            Order order = (Order)orderList.get(index);
            if(order.getOrigOrderId().equals(ordId) && order.getExchangeId().equals(exchangeId)) {
                return order.getOrderDetails(index);
            }
        }

        return null;
    }

    private String updateStatus(String status) {
        // A null status is looked up as an empty code.
        String statusCode = status == null?"":status;
        OrderStatusStruct statusStruct = OrderStatusStruct.getOrderStatusStruct(this.getActivity(), statusCode);
        String statusLabel = AppFacade.getFormattedString(statusStruct.getStatusStringId());
        this.statusText.setTextColor(statusStruct.getStatusColorId());
        this.statusText.setBackgroundColor(statusStruct.getStatusBackgroundColorId());
        TableRow.LayoutParams layoutParams = (TableRow.LayoutParams)this.zeroText.getLayoutParams();
        // Re-applies zeroText's own layout params, which requests a new layout pass.
        this.zeroText.setLayoutParams(layoutParams);
        return statusLabel;
    }

    /**
     * Keeps trades matching orderRef and the exchange from the arguments and drops cancelled
     * entries, so only entries added by onTradeUpdate can be cancels.
     */
    private ArrayList<TradeHistStruct> extractTrades(TradeBookResponse response) {
        ArrayList rawTrades = new ArrayList();
        List tradeList = response.getTrades();

        for(int index = 0; index < tradeList.size(); ++index) {
            Trade tradeBody = (Trade)tradeList.get(index);
            if(tradeBody.getOrigOrderId().equals(this.orderRef) && tradeBody.getExchangeId().equals(this.exchangeCode)) {
                TradeHistStruct tradeData = tradeBody.getTradeHist(index);
                if(!tradeData.isCancel()) {
                    rawTrades.add(tradeData);
                }
            }
        }

        return rawTrades;
    }

    private void onOrderBookResponse(OrderBookResponse res) {
        // A null activity means the fragment is detached, so the reply is dropped.
        if(getActivity() == null) {
            return;
        }

        // The overlay hides on any reply, success or failure.
        this.loadingLayout.setVisibility(View.GONE);
        if(MessageTypeRegistry.checkResponse(res)) {
            this.currentOrder = this.findOrder(res, this.orderRef, this.exchangeCode);
            this.errorMessage = "";
        } else {
            // On failure currentOrder keeps its previous value, null after loadArguments, so
            // showOrderDetails changes nothing.
            this.errorMessage = ReturnCodeMessages.resolveMessage(res.getReturnCode(), AppFacade.getAppResources(), res.getReturnMsg());
        }

        this.showOrderDetails(this.currentOrder);
    }

    /**
     * Skipped while an order-book error is recorded. It may arrive before any order-book reply, when
     * no error is recorded yet.
     */
    private void onTradeBookResponse(TradeBookResponse res) {
        if(getActivity() == null) {
            return;
        }

        if(!this.errorMessage.equals("")) {
            return;
        }

        if(MessageTypeRegistry.checkResponse(res)) {
            this.tradeHistList = this.extractTrades(res);
        } else {
            String returnCode = res.getReturnCode();
            // The raw return message is kept unless isSuccessful is false, in which case it is
            // replaced by text resolved from the return code.
            this.errorMessage = res.getReturnMsg();
            if(!res.isSuccessful()) {
                this.errorMessage = ReturnCodeMessages.resolveMessage(returnCode, AppFacade.getAppResources(), res.getReturnMsg());
            }
        }

        // Also runs after a failure, redrawing from the list already held; that shows the
        // no-record row while the list is still null.
        this.showTradeHistory(this.tradeHistList);
    }

    /**
     * Only updates for this orderRef count; a matching trade clears errorMessage, so later
     * trade-book replies are processed again.
     */
    private void onTradeUpdate(UpdateResponse res) {
        boolean notFound = true;
        Trade trade = res.getTrade();
        if(trade != null && trade.getOrigOrderId().equals(this.orderRef)) {
            this.errorMessage = "";

            for(int index = 0; index < this.tradeHistList.size(); ++index) {
                // A match needs the same trade reference and exchange.
                if(this.tradeHistList.get(index).getTradeRef().equals(trade.getTradeRef()) && this.tradeHistList.get(index).getExchangeCode().equals(trade.getExchangeId())) {
                    TradeHistStruct tradeHist;
                    // For US a matching reference adds a new entry at the end instead of replacing
                    // the old one; other exchanges replace it in place.
                    if(trade.getExchangeId().equals("US")) {
                        tradeHist = trade.getTradeHist(this.tradeHistList.size());
                        this.tradeHistList.add(tradeHist);
                    } else {
                        tradeHist = trade.getTradeHist(index);
                        this.tradeHistList.set(index, tradeHist);
                    }

                    notFound = false;
                    break;
                }
            }

            if(notFound) {
                // A trade not yet in the list is appended, with the new index passed to
                // getTradeHist.
                TradeHistStruct newTradeHist = trade.getTradeHist(this.tradeHistList.size());
                this.tradeHistList.add(newTradeHist);
            }

            this.showTradeHistory(this.tradeHistList);
        }

        Order order = res.getOrder();
        // The order part matches on the original id alone and always takes the details at position
        // 0 before redrawing.
        if(order != null && order.getOrigOrderId().equals(this.orderRef)) {
            this.currentOrder = order.getOrderDetails(0);
            this.showOrderDetails(this.currentOrder);
        }

    }

    /**
     * Finds every view the handlers use; setupTextSizes must come last because it reads these
     * fields.
     */
    private void initViews() {
        this.accountText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_acc);
        this.datetimeText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_datetime);
        this.refNoText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_refno);
        this.orderTypeText = (TransTextView)this.rootView.findViewById(R.id.tv_orderDetail_orderType);
        this.stockMarketText = (TransTextView)this.rootView.findViewById(R.id.tv_orderDetail_stockMarket);
        this.stockCodeText = (TransTextView)this.rootView.findViewById(R.id.tv_orderDetail_stockCode);
        this.stockNameText = (AppCompatTextView)this.rootView.findViewById(R.id.tv_orderDetail_stockName);
        this.zeroText = (TextView)this.rootView.findViewById(R.id.tv_zero);
        // "0 " is set once here and never changed.
        this.zeroText.setText("0 ");
        this.totalQtyText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_totalQty);
        this.priceTable = (TableLayout)this.rootView.findViewById(R.id.tableLayout_price);
        this.qtyTable = (TableLayout)this.rootView.findViewById(R.id.tableLayout_Qty);
        this.avgPriceTable = (TableLayout)this.rootView.findViewById(R.id.tablelayout_avgexeprice);
        this.avgPriceText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_avgExePrice);
        this.currencyText = (TextView)this.rootView.findViewById(R.id.order_detail_currency);
        this.offerPriceText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_offerPrice);
        this.sharesUnitText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_sharesUnit);
        this.statusText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_status);
        this.classText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_class);
        this.settlementCcyText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_settlementCcy);
        this.reasonText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_reasonRj);
        this.infoRow = (TableRow)this.rootView.findViewById(R.id.tr_orderDetail_info);
        this.noRecordRow = (TableRow)this.rootView.findViewById(R.id.tr_tradeDetail_transNothing);
        this.remarkTitleText = (TextView)this.rootView.findViewById(R.id.remark_title);
        this.settlementCcyRow = (TableRow)this.rootView.findViewById(R.id.OrdDetail_SettlementCcy_row);
        this.goodTillDateRow = (TableRow)this.rootView.findViewById(R.id.OrdDetail_GoodTillDate_row);
        this.goodTillDateText = (TextView)this.rootView.findViewById(R.id.tv_orderDetail_gtd);
        this.loadingLayout = (RelativeLayout)this.rootView.findViewById(R.id.order_detail_fullScreenLoading);
        this.setupTextSizes();
    }

    /**
     * Fixed text sizes for titles and values are applied through AppFacade, plus a few view sizes.
     */
    private void setupTextSizes() {
        AppFacade.setTextSize(this.rootView.findViewById(R.id.tv_orderDetail_accTitle), 16.0F);
        AppFacade.setTextSize(this.accountText, 16.0F);
        AppFacade.setTextSize(this.datetimeText, 16.0F);
        AppFacade.setTextSize(this.refNoText, 16.0F);
        AppFacade.setTextSize(this.orderTypeText, 18.0F);
        AppFacade.setTextSize(this.stockMarketText, 16.0F);
        AppFacade.setViewSize(this.stockMarketText, 25, -2);
        AppFacade.setTextSize(this.stockCodeText, 18.0F);
        AppFacade.setTextSize(this.stockNameText, 18.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.tv_orderDetail_trans), 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.tv_orderDetail_shares), 14.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.tv_orderDetail_price), 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.tv_orderDetail_qty), 16.0F);
        AppFacade.setTextSize(this.totalQtyText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.order_detail_avgExePrice), 16.0F);
        AppFacade.setTextSize(this.currencyText, 14.0F);
        AppFacade.setTextSize(this.avgPriceText, 16.0F);
        AppFacade.setTextSize(this.zeroText, 16.0F);
        AppFacade.setViewSize(this.rootView.findViewById(R.id.tradeDetail_rl), 0, 65);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.tv_tradeDetail_noRecord), 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.offerPrice_title), 16.0F);
        AppFacade.setTextSize(this.offerPriceText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.sharesUnit_title), 16.0F);
        AppFacade.setTextSize(this.sharesUnitText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.status_title), 16.0F);
        AppFacade.setTextSize(this.statusText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.class_title), 16.0F);
        AppFacade.setTextSize(this.classText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.settlementCcy_title), 16.0F);
        AppFacade.setTextSize(this.settlementCcyText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.remark_title), 16.0F);
        AppFacade.setViewSize(this.rootView.findViewById(R.id.orderDetail_reason_group), 170, -1);
        AppFacade.setTextSize(this.reasonText, 16.0F);
        AppFacade.setTextSize(this.rootView.findViewById(R.id.goodTillDate_title), 16.0F);
        AppFacade.setTextSize(this.goodTillDateText, 16.0F);
    }

    /**
     * Exactly one of the info row and the no-record row is visible after each call.
     */
    private void showTradeRecords(boolean hasRecords) {
        if(hasRecords) {
            this.infoRow.setVisibility(View.VISIBLE);
            this.noRecordRow.setVisibility(View.GONE);
        } else {
            this.infoRow.setVisibility(View.GONE);
            this.noRecordRow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Needs onCreateView to have run first, since it uses the tables and the overlay; the average
     * table keeps its first row.
     */
    public void loadArguments(Bundle args) {
        this.priceTable.removeViews(0, this.tradeRowCount);
        this.qtyTable.removeViews(0, this.tradeRowCount);
        this.avgPriceTable.removeViews(1, this.avgRowCount);
        // Only onOrderBookResponse hides the overlay, so it stays visible when no order reference
        // is given.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.orderRef = args.getString("orderRef");
        this.exchangeCode = args.getString("exchangeCode");
        this.currency = args.getString("currency") == null ? "" : args.getString("currency");
        if(this.orderRef != null && !this.orderRef.equals("")) {
            // Clearing both first means a stale order or trade list is never shown for the new
            // reference.
            this.tradeHistList = null;
            this.currentOrder = null;
            TradeConnection.register("orderBook", this);
            TradeConnection.register("tradeBook", this);
        }
    }
}
