/*
 * Feeds a ListView with trade history rows, one per TradeHistStruct in the trades list. getView
 * inflates a row layout once and caches its views in a ViewHolder stored as the view's tag.
 * Recycled rows reuse that holder, and bindRow rewrites every field on each call. updateTrades
 * swaps in a new list and asks the list to redraw.
 */
package app.trade2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;

import app.log.AppFacade;

public class TradeHistoryAdapter extends BaseAdapter {
    /**
     * Replaced as a whole by updateTrades; getCount calls size() on it, so it must not be null.
     */
    private ArrayList<TradeHistStruct> trades;
    private LayoutInflater inflater;

    public TradeHistoryAdapter(ArrayList<TradeHistStruct> trades, LayoutInflater inflater) {
        this.trades = trades;
        this.inflater = inflater;
    }

    public void updateTrades(ArrayList<TradeHistStruct> trades) {
        this.trades = trades;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.trades.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the trade; code needing the TradeHistStruct has to
        // index trades directly. getItemId returns 0 for every row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A holder is created only when a fresh row is inflated; recycled rows carry the one
        // initHolder stored in their tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.com_talrotia_trade_history_listitem, viewGroup, false);
            holder = new ViewHolder();
            this.initHolder(holder, view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // With an empty list no row is bound, and the view is returned as it was inflated or
        // recycled.
        if (holder != null && trades.size() > 0) {
            TradeHistStruct struct = this.trades.get(position);
            this.bindRow(holder, struct);
        }
        return view;
    }

    private void initHolder(ViewHolder holder, View view) {
        holder.marketView = view.findViewById(R.id.order_stock_market);
        holder.stockCode = view.findViewById(R.id.order_stock_code);
        holder.stockName = view.findViewById(R.id.order_stock_name);
        holder.exePriceView = view.findViewById(R.id.exe_price);
        holder.accountView = view.findViewById(R.id.order_accountId);
        holder.timeView = view.findViewById(R.id.order_time);
        holder.typeView = view.findViewById(R.id.order_type);
        holder.qtyView = view.findViewById(R.id.order_qty);
        holder.currencyView = view.findViewById(R.id.order_currency);
        view.setTag(holder);
    }

    private void bindRow(ViewHolder holder, TradeHistStruct struct) {
        // The market label's text and colour both come from the exchange code, and its size and
        // text size are set again on each bind.
        holder.marketView.setText(TradeUtil.getFilterName(struct.getExchangeCode(), AppFacade.getCurrentActivity()));
        holder.marketView.setBackgroundColor(TradeUtil.getExchangeColor(struct.getExchangeCode(), AppFacade.getAppContext()));
        AppFacade.setViewSize(holder.marketView, 25, -2);
        AppFacade.setTextSize(holder.marketView, 16.0f);
        holder.stockCode.setText(struct.getStockCode());
        holder.stockName.setText(struct.getStockName());
        holder.currencyView.setText(struct.getStockCurrency());
        holder.exePriceView.setText(TradeUtil.formatPriceString(struct.getExePrice()));
        holder.accountView.setText(struct.getClientId());
        // Only "B" gives the buy label and bid colour; any other value, null included, falls to
        // the sell label and ask colour.
        if ("B".equals(struct.getOrderType())) {
            holder.typeView.setText(AppFacade.getFormattedString(R.string.buy));
            holder.typeView.setBackgroundColor(AppFacade.resolveColor(R.color.bid));
        } else {
            holder.typeView.setText(AppFacade.getFormattedString(R.string.sell));
            holder.typeView.setBackgroundColor(AppFacade.resolveColor(R.color.ask));
        }
        holder.timeView.setText(struct.getShouldShowExeTime());
        // The quantity must be a plain integer string, since Integer.parseInt throws while binding
        // otherwise; e.g. "1500" is parsed to 1500, formatted, and followed by a space and the
        // unit text.
        holder.qtyView.setText(TradeUtil.formatInt(Integer.parseInt(struct.getTradeQty())) + " " + AppFacade.getFormattedString(R.string.stock_unit));
    }

    class ViewHolder {
        TransTextView marketView;
        TransTextView timeView;
        TransTextView typeView;
        TransTextView stockCode;
        AppCompatTextView stockName;
        TransTextView exePriceView;
        TransTextView qtyView;
        TransTextView accountView;
        TransTextView currencyView;
    }
}
