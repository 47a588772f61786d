/*
 * Feeds a scrolling list of orders. Each row shows an order's code, name, price, executed and
 * ordered quantity, time, side and status, plus modify and cancel buttons whose visibility depends
 * on the order's status, type, exchange and flags. getView inflates a row or reuses one, keeping
 * its child views in a ViewHolder stored under a view tag, and bindRow then fills it. Clicks go
 * back to the owning OrderStatusFragment: a row click opens the order detail using tags set on the
 * row layout, and the two buttons ask it to modify or cancel. setOrders swaps the backing list and
 * redraws.
 */
package app.trade2;

import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.android.util.AppHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;

import app.log.AppFacade;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Theme colors read once in the constructor; buyColor and sellColor fill the side label's
     * background, with -1 as the fallback when a theme attribute is absent.
     */
    private final int buyColor;
    private final int sellColor;
    private final int neutralColor;
    /**
     * One listener shared by all rows. It reads the order's identity from tags on the clicked view
     * instead of capturing an order, so a reused row only needs its tags rewritten.
     */
    private final View.OnClickListener rowClickListener;
    /**
     * Held by reference, not copied: changes made elsewhere appear only after
     * notifyDataSetChanged, which setOrders calls.
     */
    private ArrayList<OrderStruct> orders;
    private LayoutInflater inflater;
    private OrderStatusFragment listener;

    public OrderListAdapter(OrderStatusFragment listener, ArrayList<OrderStruct> orderList, LayoutInflater latestInflater) {
        this.listener = listener;
        orders = orderList;
        inflater = latestInflater;
        
        rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView sets these tags on rowLayout before attaching this listener to that same
                // view.
                String refNum = (String) v.getTag(R.id.adapter_order_refNo);
                String exchCode = (String) v.getTag(R.id.adapter_order_exchangeCode);
                String currency = (String) v.getTag(R.id.adapter_order_currency);
                OrderListAdapter.this.listener.openOrderDetail(refNum, exchCode, currency);
            }
        };

        // TypedArray indexes follow the order of this attribute array: 0 is buy, 1 is sell, 2 is
        // the general background.
        TypedArray typedArray = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_status_buy, R.attr.com_talrotia_status_sell, R.attr.com_talrotia_general_bg});
        buyColor = typedArray.getColor(0, -1);
        sellColor = typedArray.getColor(1, -1);
        neutralColor = typedArray.getColor(2, -1);
        // The TypedArray must be recycled once the colors are read; the int values copied above
        // stay valid.
        typedArray.recycle();
    }

    /**
     * Looks up each child once per inflated row and stores the holder on the row under
     * R.id.adapter_view, where getView finds it again when the row is recycled.
     */
    private void bindViews(ViewHolder vh, View view) {
        vh.statusLayout = (LinearLayout) view.findViewById(R.id.order_ll);
        vh.amount = (TransTextView) view.findViewById(R.id.order_amount);
        vh.rowLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        vh.market = (TransTextView) view.findViewById(R.id.order_stock_market);
        vh.type = (TransTextView) view.findViewById(R.id.order_type);
        vh.stockCode = (TransTextView) view.findViewById(R.id.order_stock_code);
        vh.stockName = (TransTextView) view.findViewById(R.id.order_stock_name);
        vh.currency = (TransTextView) view.findViewById(R.id.order_stockCcy);
        vh.price = (TransTextView) view.findViewById(R.id.order_price);
        vh.accountId = (TransTextView) view.findViewById(R.id.order_acc_id);
        vh.status = (TransTextView) view.findViewById(R.id.order_status);
        vh.statusDate = (TransTextView) view.findViewById(R.id.status_date);
        vh.modifyButton = (TransTextView) view.findViewById(R.id.order_modify);
        vh.cancelButton = (TransTextView) view.findViewById(R.id.order_cancer);
        vh.refNo = (TransTextView) view.findViewById(R.id.order_ref_no);
        view.setTag(R.id.adapter_view, vh);
    }

    private void onCancelOrder(OrderStruct orderStruct) {
        listener.showCancelOrderDialog(orderStruct);
    }

    private void onModifyOrder(OrderStruct orderStruct) {
        listener.modifyOrder(orderStruct);
    }

    /**
     * Visibility is set explicitly in both directions on each bind, because a recycled row may
     * still show the button state of its previous order. INVISIBLE keeps the buttons' space in the
     * layout.
     */
    private void bindRow(ViewHolder vh, final OrderStruct orderStruct) {
        // Cancel visibility starts from TradeUtil.canModify, and HKG orders may override it below.
        boolean showCancer = TradeUtil.canModify(orderStruct.getStatus(), orderStruct.getOrigOrderType(), orderStruct.getExchangeCode());
        if (showCancer) {
            vh.cancelButton.setVisibility(View.VISIBLE);
        } else {
            vh.cancelButton.setVisibility(View.INVISIBLE);
        }
        // For HKG, a non-GTD order (flag N) in status CN, Rej or F hides cancel. A GTD order (flag
        // Y) shows cancel when it was rejected, or when it was cancelled with system cancel flag
        // Y. Every other combination keeps the canModify result. equals is called on the order's
        // own strings, so the exchange code, the GTD flag and, on the CN path, the system cancel
        // flag must be non-null.
        if (orderStruct.getExchangeCode().equals("HKG")) {
            if (orderStruct.getGtdFlag().equals("N")) {
                if (orderStruct.getStatus().equals("CN") || orderStruct.getStatus().equals("Rej")
                        || orderStruct.getStatus().equals("F")) {
                    vh.cancelButton.setVisibility(View.INVISIBLE);
                }
            } else if (orderStruct.getGtdFlag().equals("Y")) {
                if (orderStruct.getStatus().equals("Rej")) {
                    vh.cancelButton.setVisibility(View.VISIBLE);
                } else if (orderStruct.getStatus().equals("CN") && orderStruct.getSystemCancelFlag().equals("Y")) {
                    vh.cancelButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Modify visibility comes from TradeUtil.isOrderAllowed, but any order with a positive
        // instruction sequence hides it regardless.
        boolean needModify = TradeUtil.isOrderAllowed(orderStruct.getStatus(), orderStruct.getOrigOrderType(), orderStruct.getExchangeCode());
        if (needModify) {
            vh.modifyButton.setVisibility(View.VISIBLE);
        } else {
            vh.modifyButton.setVisibility(View.INVISIBLE);
        }
        if (orderStruct.getInstructionSeq() > 0) {
            vh.modifyButton.setVisibility(View.INVISIBLE);
        }
        
        // New listeners are attached on each bind so a recycled row's buttons act on the order now
        // shown. The final parameter lets these inner classes capture that order.
        vh.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyOrder(orderStruct);
            }
        });

        vh.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelOrder(orderStruct);
            }
        });

        vh.stockCode.setText(orderStruct.getStockCode());
        vh.stockName.setText(orderStruct.getStockName());

        // price stays 0 when the formatted price can't be parsed, and that sends M, G and D orders
        // to the dash placeholder below.
        double price = 0;
        try {
            price = Double.valueOf(TradeUtil.formatPlainPrice(orderStruct.getOrderPrice()));
        } catch (Exception e) {
        }
        vh.currency.setText(orderStruct.getStockCcy());
        // Type A shows the dash placeholder in every case; M, G and D show it only when the parsed
        // price is zero or negative. Example: an M order priced 0 shows the dash, while one priced
        // 12.5 shows its formatted price.
        if (orderStruct.getOrigOrderType().equals("A") ||
                (orderStruct.getOrigOrderType().equals("M") && price <= 0)
                || (orderStruct.getOrigOrderType().equals("G") && price <= 0)
                || (orderStruct.getOrigOrderType().equals("D") && price <= 0)) {
            vh.price.setText("———");
        } else {
            vh.price.setText(TradeUtil.formatPlainPrice(orderStruct.getOrderPrice()));
        }
        vh.accountId.setText(orderStruct.getAccountId());
        vh.refNo.setText(orderStruct.getRefNumber());


        // The quantities are compared as formatted strings. Equal means fully filled, "0" means
        // nothing is filled yet, and anything else is a partial fill; each case picks a color for
        // the executed part. Example: 300 of 1000 uses order_exe_qty_dark.
        String _exeQty = TradeUtil.formatInt(orderStruct.getExeQty());
        String _orderQty = TradeUtil.formatInt(orderStruct.getOrderQty());
        String _execColor;
        if (_exeQty.equals(_orderQty)) {
            _execColor = AppFacade.resolveColor(R.color.order_qty_color) + "";
        } else if (_exeQty.equals("0")) {
            _execColor = AppFacade.resolveColor(R.color.order_exe_qty_light) + "";
        } else {
            _execColor = AppFacade.resolveColor(R.color.order_exe_qty_dark) + "";
        }
        // Builds text such as 300/1000. The resolved color int is concatenated as decimal text
        // into the executed part's font tag, and the ordered part uses a fixed color.
        String allQty = "<font color='" + _execColor + "'>" + _exeQty + "</font>/<font color='#09767D'>" + _orderQty + "</font>";
        vh.amount.setText(String.valueOf(Html.fromHtml(allQty)));

        // Shows the text from index 11 onward, which for a value shaped like yyyy-MM-dd HH:mm:ss
        // is the time part. A string shorter than 11 characters makes subSequence throw, and then
        // the full value is shown instead.
        String formatDate = orderStruct.getOrderDatetime();
        try {
            vh.statusDate.setText((formatDate).subSequence(11, formatDate.length()) + "");
        } catch (Exception e) {
            vh.statusDate.setText(formatDate);
        }

        // Any order type other than B is labelled sell and gets sellColor.
        vh.type.setText("B".equals(orderStruct.getOrderType()) ? AppFacade.getFormattedString(R.string.buy) : AppFacade.getFormattedString(R.string.sell));
        vh.type.setTextColor(AppFacade.resolveColor(R.color.white));
        vh.type.setBackgroundColor("B".equals(orderStruct.getOrderType()) ? buyColor : sellColor);
        // Status text comes from the mapped string resource when its id is positive. Otherwise it
        // falls back to the raw status code, or to empty text when there is none.
        OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(AppFacade.getAppContext(), orderStruct.getStatus());
        int colorId = orderStatusStruct.getStatusBackgroundColorId();
        if (orderStatusStruct.getStatusStringId() > 0) {
            vh.status.setText(AppFacade.getFormattedString(orderStatusStruct.getStatusStringId()));
        } else {
            vh.status.setText(!TextUtils.isEmpty(orderStruct.getStatus()) ? orderStruct.getStatus() : "");
        }
        vh.status.setTextColor(orderStatusStruct.getStatusColorId());
        vh.status.setBackgroundColor(colorId);
        vh.market.setText(TradeUtil.getFilterName(orderStruct.getExchangeCode(), AppFacade.getCurrentActivity()));
        vh.market.setBackgroundColor(TradeUtil.getExchangeColor(orderStruct.getExchangeCode(), AppFacade.getAppContext()));

        // Layout sizes and text sizes are reapplied on each bind, after the content has been set.
        AppFacade.setViewSize(vh.statusLayout, 0, 25);
        AppFacade.setViewSize(vh.market, 25, -1);
        AppHelper.applyTextSize(vh.market, 15.0F);
        AppFacade.setViewSize(vh.stockCode, 60, -1);
        AppHelper.applyTextSize(vh.stockCode, 16.0F);
        AppHelper.applyTextSize(vh.stockName, 16.0F);
        AppFacade.setViewSize(vh.status, 75, -1);
        AppHelper.applyTextSize(vh.status, 16.0F);
        AppHelper.applyTextSize(vh.currency, 16.0F);
        AppHelper.applyTextSize(vh.price, 18.0F);
        AppHelper.applyTextSize(vh.amount, 20.0F);
        AppFacade.setViewSize(vh.type, 45, 30);
        AppHelper.applyTextSize(vh.type, 16.0F);
        AppHelper.applyTextSize(vh.statusDate, 16.0F);
        AppHelper.applyTextSize(vh.accountId, 16.0F);
        AppHelper.applyTextSize(vh.refNo, 16.0F);
        AppHelper.applyTextSize(vh.modifyButton, 16.0F);
        AppHelper.applyTextSize(vh.cancelButton, 16.0F);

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
        // The position doubles as the id, so ids don't follow an order once setOrders replaces the
        // list.
        return position;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder vh;

        // A null view means there is nothing to recycle: inflate a new row without attaching it,
        // so the parent's layout params apply, and build its holder. Otherwise reuse the holder
        // that bindViews stored on the row.
        if (view == null) {
            view = inflater.inflate(R.layout.com_talrotia_trade_status_listitem, viewGroup, false);

            vh = new ViewHolder();
            bindViews(vh, view);

        } else {
            vh = (ViewHolder) view.getTag(R.id.adapter_view);
        }
        if (vh != null && orders.size() > 0) {
            bindRow(vh, orders.get(i));
        }
        // Row-click tags are rewritten on each call so a recycled row opens the detail of the
        // order now at position i.
        OrderStruct order = orders.get(i);

        vh.rowLayout.setTag(R.id.adapter_order_refNo, order.getRefNumber());
        vh.rowLayout.setTag(R.id.adapter_order_exchangeCode, order.getExchangeCode());
        vh.rowLayout.setTag(R.id.adapter_order_currency, order.getStockCcy());
        vh.rowLayout.setOnClickListener(rowClickListener);

        return view;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws.
     */
    public void setOrders(ArrayList<OrderStruct> orderList) {
        orders = orderList;
        notifyDataSetChanged();
    }

    /**
     * Child views of one row. bindViews fills them and they are stored on the row view, so
     * findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TransTextView market, type, stockCode, stockName, amount, currency, price,
                accountId, status, statusDate, refNo, modifyButton, cancelButton;
        LinearLayout rowLayout, statusLayout;
    }

}
