/*
 * Backs a list of trade history orders in which each row has a collapsed cell and an expanded
 * detail cell, and only the row held in expandedPosition shows its expanded cell. getView inflates
 * or reuses a row view, bindViews looks up and sizes its child views once and stores them in a
 * ViewHolder tag, and bindRow fills them from the Order on every bind. Clicking a row toggles the
 * expanded position, asks the parent fragment to resolve the stock name and redraws the list. A
 * page header is shown only on the first row bound for each page, tracked in pageIndexMap across
 * binds.
 */
package app.history;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.log.AppFacade;
import app.trade2.TradeUtil;

/**
 * the adapter for loading of the trade order history list
 */
class OrderHistoryAdapter extends BaseAdapter {

    /**
     * Always prints three decimals with grouping, so 1234.5 becomes "1,234.500" and 0.1 becomes
     * "0.100".
     */
    private NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    private LayoutInflater inflater;
    private ArrayList<Order> orders;
    /**
     * Position of the one row showing its expanded cell, where -1 means every row is collapsed;
     * rows compare it with their own position in bindRow, so a change only shows after
     * notifyDataSetChanged.
     */
    private int expandedPosition = -1;
    private HistoryFragment parentFragment;

    /**
     * Maps a page number to the list position that carries that page's header; the first position
     * bound for a page claims it. Nothing in this class removes entries, so a page keeps its
     * recorded header row even after setOrders replaces the list.
     */
    private Map<Integer, Integer> pageIndexMap;
    private int pageCount;
    private String pageText;

    /**
     * Instantiates a new order history adapter.
     *
     * @param parentFragment the parent fragment
     * @param orders         the orders
     * @param pageCount      the page count
     */
    public OrderHistoryAdapter(HistoryFragment parentFragment, ArrayList<Order> orders, int pageCount) {
        this.parentFragment = parentFragment;
        this.inflater = LayoutInflater.from(parentFragment.getActivity());
        this.orders = orders;

        this.pageCount = pageCount;

        this.pageIndexMap = new HashMap<Integer, Integer>();
        // Template containing a "%@" placeholder that bindRow replaces with "page/pageCount".
        this.pageText = AppFacade.getFormattedString(R.string.page_text);
    }

    /**
     * Returns false for every row, so the list does not treat rows as clickable items; taps are
     * handled by the OnClickListener that getView sets on each row view.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Set the expanded position
     *
     * @param position Set the expanded position
     */
    void setExpandedPosition(int position) {
        this.expandedPosition = position;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position rather than the order, so ids change whenever setOrders
        // reorders or replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Order order = orders.get(position);
        // Only a freshly inflated view needs bindViews; a recycled view already carries its
        // ViewHolder as its tag from that first bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_order_list_item, parent, false);
            viewHolder = new ViewHolder();

            bindViews(viewHolder, convertView);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view without a ViewHolder tag is returned without being bound, rather than
        // failing.
        if (viewHolder != null && orders.size() > 0) {
            bindRow(viewHolder, position, orders.get(position));
        }

        // The listener is replaced on every bind so that it captures this row's current position
        // and order, not those of the row the view was recycled from.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the expanded row collapses it; clicking any other row moves the
                // expansion there, which collapses the previous row because only one position is
                // held.
                if (expandedPosition == position) {
                    expandedPosition = -1;
                    notifyDataSetChanged();
                } else {
                    expandedPosition = position;
                    // The resolved name may arrive later through the callback, which redraws only
                    // if the index still points at a non-null order, since setOrders may have
                    // swapped in a shorter list in the meantime.
                    parentFragment.requestStockName(order, null, position, new HistoryFragment.NameCallback() {
                        @Override
                        public void onNameResolved(String name, int index) {
                            if (orders.size() <= index || orders.get(index) == null)
                                return;

                            notifyDataSetChanged();
                        }
                    });
                    // Redraws at once so the row expands without waiting for the name callback.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Runs once per inflated row: it caches every child view in the holder and applies the
     * AppFacade view and text sizes, so later binds only set content. The tag is set last, and
     * getView relies on it when the view is reused.
     */
    private void bindViews(ViewHolder rowData, View convertView) {
        rowData.historyLayout = (LinearLayout) convertView.findViewById(R.id.history_ll);
        rowData.pageText = (TextView) convertView.findViewById(R.id.page_text);
        rowData.hideCell = (LinearLayout) convertView.findViewById(R.id.history_hide_cell);
        rowData.stockCode = (TextView) convertView.findViewById(R.id.tv_stock_code);
        rowData.orderType = (TextView) convertView.findViewById(R.id.tv_order_type);
        rowData.price = (TextView) convertView.findViewById(R.id.tv_price);
        rowData.exeQty = (TextView) convertView.findViewById(R.id.tv_exe_qty);
        rowData.orderQty = (TextView) convertView.findViewById(R.id.tv_order_qty);
        rowData.updateTime = (TextView) convertView.findViewById(R.id.tv_order_updatetime);

        AppFacade.setViewSize(rowData.pageText,-1,30);
        AppFacade.setTextSize(rowData.pageText,14F);

        AppFacade.setViewSize(rowData.hideCell,-1,40);

        AppFacade.setViewSize(rowData.orderType,40,40);
        AppFacade.setTextSize(rowData.orderType,14F);
        AppFacade.setViewSize(rowData.stockCode,60,-2);
        AppFacade.setTextSize(rowData.stockCode,12F);
        AppFacade.setTextSize(rowData.price,12F);
        AppFacade.setTextSize(rowData.exeQty,12F);
        AppFacade.setTextSize(convertView.findViewById(R.id.dividend),12F);
        AppFacade.setTextSize(rowData.orderQty,12F);
        AppFacade.setViewSize(rowData.updateTime,50,-1);
        AppFacade.setTextSize(rowData.updateTime,12F);

        AppFacade.setViewSize(convertView.findViewById(R.id.history_arrow_down),20,20);

        // Views of the expanded cell; bindRow shows this whole cell in place of hideCell for the
        // expanded position.
        rowData.expendCell = (LinearLayout) convertView.findViewById(R.id.history_expend_cell);
        rowData.expendOrderType = (TextView) convertView.findViewById(R.id.tv_expend_order_type);
        rowData.stockMarket = (TransTextView) convertView.findViewById(R.id.stock_market);
        rowData.expendStockCode = (TextView) convertView.findViewById(R.id.tv_expend_stock_code);
        rowData.expendStockName = (AppCompatTextView) convertView.findViewById(R.id.tv_expend_stock_name);
        rowData.status = (TextView) convertView.findViewById(R.id.tv_order_sts);
        rowData.stockCcy = (TextView) convertView.findViewById(R.id.tv_order_stockCcy);
        rowData.settlementCcyFlag = (TextView) convertView.findViewById(R.id.settlementCcy_flag);
        rowData.settlementCcy = (TextView) convertView.findViewById(R.id.tv_order_settlementCcy);
        rowData.expendPrice = (TextView) convertView.findViewById(R.id.tv_expend_price);
        rowData.expendExeQty = (TextView) convertView.findViewById(R.id.tv_expend_exe_qty);
        rowData.expendOrderQty = (TextView) convertView.findViewById(R.id.tv_expend_order_qty);
        rowData.accountId = (TransTextView) convertView.findViewById(R.id.tv_order_acc);
        rowData.origOrderRef = (TextView) convertView.findViewById(R.id.tv_order_ref);
        rowData.expendUpdateTime = (TextView) convertView.findViewById(R.id.tv_order_expend_updatetime);
        rowData.goodTillDateLine = (LinearLayout) convertView.findViewById(R.id.line_goodTillDate);
        rowData.goodTillDate = (TextView) convertView.findViewById(R.id.tv_order_goodTillDate);

        AppFacade.setViewSize(convertView.findViewById(R.id.history_expend_cell_ll),-1,40);
        AppFacade.setViewSize(rowData.expendOrderType,40,40);
        AppFacade.setTextSize(rowData.expendOrderType,14F);
        AppFacade.setViewSize(rowData.stockMarket,25,40);
        AppFacade.setTextSize(rowData.stockMarket,14F);
        AppFacade.setViewSize(rowData.expendStockCode,60,-2);
        AppFacade.setTextSize(rowData.expendStockCode,14F);
        AppFacade.setTextSize(rowData.expendStockName,14F);
        AppFacade.setViewSize(rowData.status,100,-1);
        AppFacade.setTextSize(rowData.status,14F);
        AppFacade.setTextSize(rowData.stockCcy,14F);
        AppFacade.setTextSize(rowData.settlementCcyFlag,11F);
        AppFacade.setTextSize(rowData.expendPrice,14F);
        AppFacade.setTextSize(rowData.expendExeQty,14F);
        AppFacade.setTextSize(convertView.findViewById(R.id.dividend_2),14F);
        AppFacade.setTextSize(rowData.expendOrderQty,14F);
        AppFacade.setViewSize(rowData.expendUpdateTime,0,-2);
        AppFacade.setTextSize(rowData.expendUpdateTime,12F);
        AppFacade.setTextSize(rowData.origOrderRef,12F);
        AppFacade.setViewSize(rowData.accountId,80,-1);
        AppFacade.setTextSize(rowData.accountId,12F);

        AppFacade.setViewSize(convertView.findViewById(R.id.history_arrow_up),20,20);
        AppFacade.setTextSize(rowData.settlementCcy,10F);
        AppFacade.setTextSize(convertView.findViewById(R.id.tv_order_goodTillDate_label),12F);
        AppFacade.setTextSize(convertView.findViewById(R.id.delimiter),12F);
        AppFacade.setTextSize(rowData.goodTillDate,12F);

        convertView.setTag(rowData);
    }

    /**
     * Bind the list item's view
     *
     * @param viewHolder The view holder
     * @param position The position of the list
     * @param order The order information for the particular list item
     */
    private void bindRow(ViewHolder viewHolder, int position, Order order) {


        // Exactly one of the two cells is shown, so a view recycled from the expanded row is
        // collapsed again when it is bound to another position.
        if (expandedPosition == position) {
            viewHolder.expendCell.setVisibility(View.VISIBLE);
            viewHolder.hideCell.setVisibility(View.GONE);
        } else {
            viewHolder.expendCell.setVisibility(View.GONE);
            viewHolder.hideCell.setVisibility(View.VISIBLE);
        }

        // For example, page 2 of 5 puts "2/5" in place of the placeholder.
        viewHolder.pageText.setText(pageText.replace("%@", order.getCurPage() + "/" + pageCount));
        // The recorded position for this page shows the header, an unrecorded page claims the
        // current position, and any other row of a known page hides it. For example, with rows 0
        // to 2 on page 1 bound in order, row 0 records page 1 and shows the header, while rows 1
        // and 2 hide it.
        if (pageIndexMap.containsKey(order.getCurPage()) && pageIndexMap.get(order.getCurPage()) == position) {
            viewHolder.pageText.setVisibility(View.VISIBLE);
        } else {
            if (!pageIndexMap.containsKey(order.getCurPage())) {
                pageIndexMap.put(order.getCurPage(), position);
                viewHolder.pageText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pageText.setVisibility(View.GONE);
            }
        }

        viewHolder.stockCode.setText(order.getSecId());
        viewHolder.orderType.setTextColor(AppFacade.resolveColor(R.color.white));
        // Any side other than "B", including null, is shown as a sell.
        if ("B".equals(order.getOrderSide())) {
            viewHolder.orderType.setText(AppFacade.getFormattedString(R.string.buy));
            viewHolder.orderType.setBackgroundColor(AppFacade.resolveColor(R.color.bid));
        } else {
            viewHolder.orderType.setText(AppFacade.getFormattedString(R.string.sell));
            viewHolder.orderType.setBackgroundColor(AppFacade.resolveColor(R.color.ask));
        }
        double orderPrice = 0.0d;
        // A price that cannot be parsed leaves orderPrice at 0.0, which prints as "0.000" unless
        // the order type maps it to "---".
        try {
            orderPrice = TradeUtil.parsePlainPrice(order.getPrice());
        } catch (Exception e) {
        }

        // Type "A" never shows a price, type "M" hides a zero price, and every other case is
        // formatted, e.g. 12.3 as "12.300". getOrderType must not be null here, because equals is
        // called on it.
        if(order.getOrderType().equals("A")){
            viewHolder.price.setText("---");
        }else if(order.getOrderType().equals("M") && orderPrice == 0.0d){
            viewHolder.price.setText("---");
        }else {
            viewHolder.price.setText(priceFormat.format(orderPrice));
        }

        // Quantities are compared as formatted strings: a value equal to the order quantity means
        // fully filled, "0" means nothing filled, and anything else means partly filled. An order
        // of 0 with 0 filled matches the first test and takes the fully filled colour.
        String exeQty = TradeUtil.formatInt(order.getFillQty());
        String orderQty = TradeUtil.formatInt(order.getQty());
        viewHolder.orderQty.setText(orderQty);
        if (exeQty.equals(orderQty)) {
            viewHolder.exeQty.setTextColor(AppFacade.resolveColor(R.color.order_qty_color));
        } else if (exeQty.equals("0")) {
            viewHolder.exeQty.setTextColor(AppFacade.resolveColor(R.color.order_exe_qty_light));
        } else {
            viewHolder.exeQty.setTextColor(AppFacade.resolveColor(R.color.order_exe_qty_dark));
        }

        viewHolder.exeQty.setText(exeQty);
        // splitDateTime must return at least two parts; the collapsed cell shows them on two
        // lines.
        String[] dateTime = TradeUtil.splitDateTime(order.getOrderTime());
        viewHolder.updateTime.setText(dateTime[0] + "\n" + dateTime[1]);

        //-------------------- expanded --------------------

        viewHolder.expendOrderType.setTextColor(AppFacade.resolveColor(R.color.white));
        // The expanded cell repeats the side badge with the same text and colours as the collapsed
        // cell.
        if ("B".equals(order.getOrderSide())) {
            viewHolder.expendOrderType.setText(AppFacade.getFormattedString(R.string.buy));
            viewHolder.expendOrderType.setBackgroundColor(AppFacade.resolveColor(R.color.bid));
        } else {
            viewHolder.expendOrderType.setText(AppFacade.getFormattedString(R.string.sell));
            viewHolder.expendOrderType.setBackgroundColor(AppFacade.resolveColor(R.color.ask));
        }
        viewHolder.stockMarket.setText(TradeUtil.getFilterName(order.getExchangeId(), AppFacade.getCurrentActivity()));
        viewHolder.stockMarket.setBackgroundColor(TradeUtil.getExchangeColor(order.getExchangeId(), AppFacade.getAppContext()));
        viewHolder.expendStockCode.setText(order.getSecId());
        viewHolder.expendStockName.setText(order.getStockName());

        // The status code is mapped to a struct that supplies the label resource, the text colour
        // and the background colour.
        OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(AppFacade.getAppContext(), order.getStatus());
        viewHolder.status.setText(orderStatusStruct.getStatusStringId());
        viewHolder.status.setTextColor(orderStatusStruct.getStatusColorId());
        int orderStatusColor = orderStatusStruct.getStatusBackgroundColorId();
        viewHolder.status.setBackgroundColor(orderStatusColor);


        //currency processing
        viewHolder.stockCcy.setText(order.getCcy());
        // Settlement currency is never shown for HKG or ASHG. For any other exchange it appears,
        // as footnote text around the currency code, only when a settlement currency is set and
        // differs from the trading currency.
        if (order.getExchangeId().equals("HKG") || order.getExchangeId().equals("ASHG")) {
            viewHolder.settlementCcyFlag.setVisibility(View.GONE);
            viewHolder.settlementCcy.setVisibility(View.GONE);
        } else {
            if ((order.getSettleCcy() != null) && !(order.getCcy().equals(order.getSettleCcy()))) {
                viewHolder.settlementCcyFlag.setVisibility(View.VISIBLE);
                viewHolder.settlementCcy.setVisibility(View.VISIBLE);
                String text = String.format("%s %s %s", AppFacade.getFormattedString(R.string.orderHistory_footnote_1),
                        order.getSettleCcy(), AppFacade.getFormattedString(R.string.orderHistory_footnote_2));
                viewHolder.settlementCcy.setText(text);
            } else {
                viewHolder.settlementCcyFlag.setVisibility(View.GONE);
                viewHolder.settlementCcy.setVisibility(View.GONE);
            }
        }

        //good till date
        if (order.getExchangeId().equals("HKG")) {
            // The good-till-date line is shown only for HKG orders.
            viewHolder.goodTillDateLine.setVisibility(View.VISIBLE);
            // 1. good till date is empty: show today
            if (order.getGoodtillDate().equals("")) {
                // The TextView keeps its paint across binds, so the flags are reset here to stop a
                // strike-through left by an earlier row from carrying over to the today label.
                viewHolder.goodTillDate.getPaint().setFlags(0);
                viewHolder.goodTillDate.setText(AppFacade.getFormattedString(R.string.goodTillDate_today));
            }
            // 2. good till date is not empty
            else {
                // set strike-through
                if (order.getStatus().equals("CN") && order.getSystemCancelFlag().equals("N")) {
                    // The date is struck through only for an order with status "CN" whose system
                    // cancel flag is "N"; in every other case the flags are reset for the same
                    // recycling reason.
                    viewHolder.goodTillDate.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    viewHolder.goodTillDate.getPaint().setFlags(0);
                }

                String displayStr = TradeUtil.formatDateYmd(order.getGoodtillDate());
                viewHolder.goodTillDate.setText(displayStr);
            }

        } else {
            viewHolder.goodTillDateLine.setVisibility(View.GONE);
        }


        // Applies the same price rule as the collapsed cell, reusing the orderPrice already parsed
        // above.
        if(order.getOrderType().equals("A")){
            viewHolder.expendPrice.setText("---");
        }else if(order.getOrderType().equals("M") && orderPrice == 0.0d){
            viewHolder.expendPrice.setText("---");
        }else {
            viewHolder.expendPrice.setText(priceFormat.format(orderPrice));
        }

        // Applies the same fill colour rule as the collapsed exeQty.
        if (exeQty.equals(orderQty)) {
            viewHolder.expendExeQty.setTextColor(AppFacade.resolveColor(R.color.order_qty_color));
        } else if (exeQty.equals("0")) {
            viewHolder.expendExeQty.setTextColor(AppFacade.resolveColor(R.color.order_exe_qty_light));
        } else {
            viewHolder.expendExeQty.setTextColor(AppFacade.resolveColor(R.color.order_exe_qty_dark));
        }
        viewHolder.expendExeQty.setText(exeQty);
        viewHolder.expendOrderQty.setText(orderQty);

        viewHolder.accountId.setText(order.getAccId());
        viewHolder.origOrderRef.setText(order.getOrigOrderId());
        // The expanded cell shows the order time as one formatted string instead of the split
        // two-line form.
        String displayStr = TradeUtil.formatDateTime(order.getOrderTime());
        viewHolder.expendUpdateTime.setText(displayStr);
    }

    /**
     * Caches one row's child views, found once in bindViews, so bindRow does not repeat
     * findViewById; the fields from expendCell down belong to the expanded cell.
     */
    static class ViewHolder {
        LinearLayout historyLayout;
        TextView pageText;
        LinearLayout hideCell;
        TextView stockCode;
        TextView orderType;
        TextView price;
        TextView exeQty;
        TextView orderQty;
        TextView updateTime;

        LinearLayout expendCell;
        TextView expendOrderType;
        TransTextView stockMarket;
        TextView expendStockCode;
        AppCompatTextView expendStockName;
        TextView status;
        TextView stockCcy;
        TextView settlementCcyFlag;
        TextView settlementCcy;
        TextView expendPrice;
        TextView expendExeQty;
        TextView expendOrderQty;
        TransTextView accountId;
        TextView origOrderRef;
        TextView expendUpdateTime;

        LinearLayout goodTillDateLine;
        TextView goodTillDate;
    }

    /**
     * Replaces the backing list and redraws; expandedPosition and pageIndexMap are kept, so they
     * now refer to positions in the new list.
     */
    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself; the new count shows in page headers on the next bind.
     */
    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
