/*
 * Backs a list of trade fills that arrive in pages, where each row has a compact cell and an
 * expanded detail cell, and at most one row is expanded at a time. getView inflates or reuses a
 * row, initViews caches the row's child views in a ViewHolder stored as the row tag, and bindTrade
 * fills both cells from one Trade. The shared selectedPosition decides which row shows its
 * expanded cell. Tapping a row toggles that value and asks the fragment to resolve the stock name
 * before the list is redrawn. A page label appears once per page, on the row recorded for that
 * page in firstPageByPosition.
 */
package app.history;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.mib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.log.AppFacade;
import app.trade2.TradeUtil;

class TradeHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private HistoryFragment fragment;
    private ArrayList<Trade> trades;
    /**
     * Denominator of the page label, such as the 5 in "2/5"; only setTotalPages changes it after
     * construction.
     */
    private int totalPages;
    /**
     * Maps a page number to the position that first claimed its page label, so later rows of the
     * same page hide the label.
     */
    private Map<Integer, Integer> firstPageByPosition;
    /**
     * Always three decimals with comma grouping, so 1234.5 shows as "1,234.500" and an unparsable
     * price shows as "0.000".
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Position of the one expanded row; -1 means every row shows its compact cell.
     */
    private int selectedPosition = -1;
    /**
     * Read once here, and holds the "%@" placeholder that bindTrade replaces with "current/total".
     */
    private String pageTextTemplate;

    public TradeHistoryAdapter(HistoryFragment fragment, ArrayList<Trade> trades, int totalPages){
        this.fragment = fragment;
        // Both the inflater and the template come from the fragment, so it must be attached to an
        // activity when the adapter is built.
        inflater = LayoutInflater.from(fragment.getActivity());
        this.trades = trades;
        this.totalPages = totalPages;
        firstPageByPosition = new HashMap<Integer, Integer>();
        pageTextTemplate = fragment.getResources().getString(R.string.page_text);
    }

    /**
     * Only swaps the list and does not redraw; a later notifyDataSetChanged makes rows show the
     * new trades.
     */
    void setTrades(ArrayList<Trade> trades){
        this.trades = trades;
    }

    void setTotalPages(int totalPages){
        this.totalPages = totalPages;
    }

    /**
     * Caches each row's views so a recycled row is rebound without new findViewById lookups;
     * hideCell and expandCell are the two alternative cells.
     */
    public class ViewHolder {
        // header
        LinearLayout historyLayout;
        TextView pageText;
        // hide
        LinearLayout hideCell;
        TextView stockCode;
        TextView orderType;
        TextView price;
        TextView orderQty;
        TextView updateTime;
        TextView cancelHide;

        // expand
        LinearLayout expandCell;
        TextView expandOrderType;
        TransTextView stockMarket;
        TextView expandStockCode;
        AppCompatTextView expandStockName;
        TextView stockCcy;
        TextView expandPrice;
        TextView expandQty;
        TransTextView accountId;
        TextView refOrderId;
        TextView expandUpdateTime;
        TextView cancelExpand;
    }

    /**
     * Looks up and sizes every child view once per inflated row, then stores the holder as the row
     * tag for getView to read back.
     */
    private void initViews(ViewHolder holder, View view) {
        // header

        holder.historyLayout = (LinearLayout) view.findViewById(R.id.history_ll);
        holder.pageText = (TextView) view.findViewById(R.id.page_text);
        holder.hideCell = (LinearLayout) view.findViewById(R.id.history_hide_cell);
        holder.stockCode = (TextView) view.findViewById(R.id.tv_stock_code);
        holder.orderType = (TextView) view.findViewById(R.id.tv_order_type);
        holder.price = (TextView) view.findViewById(R.id.tv_price);
        holder.orderQty = (TextView) view.findViewById(R.id.tv_order_qty);
        holder.updateTime = (TextView) view.findViewById(R.id.tv_order_updatetime);
        holder.cancelHide = (TextView) view.findViewById(R.id.tv_iscancel_hide);

        // Every size and text size goes through AppFacade, so these numbers are in whatever unit
        // it applies rather than raw pixels.
        AppFacade.setViewSize(holder.pageText, MATCH_PARENT, 30);
        AppFacade.setTextSize(holder.pageText, 14.0F);
        AppFacade.setViewSize(holder.hideCell, MATCH_PARENT, 40);
        AppFacade.setViewSize(holder.orderType, 40, 40);
        AppFacade.setTextSize(holder.orderType, 14.0F);
        AppFacade.setViewSize(holder.stockCode, 60, WRAP_CONTENT);
        AppFacade.setTextSize(holder.stockCode, 12.0F);
        AppFacade.setTextSize(holder.price, 12.0F);
        AppFacade.setTextSize(holder.orderQty, 12.0F);
        AppFacade.setViewSize(holder.cancelHide, 10, WRAP_CONTENT);
        AppFacade.setTextSize(holder.cancelHide, 12.0F);
        AppFacade.setViewSize(holder.updateTime, 50, MATCH_PARENT);
        AppFacade.setTextSize(holder.updateTime, 12.0F);
        AppFacade.setViewSize(view.findViewById(R.id.history_arrow_down), 20, 20);

        // expand
        holder.expandCell = (LinearLayout) view.findViewById(R.id.history_expend_cell);
        holder.expandOrderType = (TextView) view.findViewById(R.id.tv_expend_order_type);
        holder.stockMarket= (TransTextView) view.findViewById(R.id.stock_market);
        holder.expandStockCode = (TextView) view.findViewById(R.id.tv_expend_stock_code);
        holder.expandStockName = (AppCompatTextView) view.findViewById(R.id.tv_expend_stock_name);
        holder.stockCcy = (TextView) view.findViewById(R.id.tv_order_stockCcy);
        holder.expandPrice = (TextView) view.findViewById(R.id.tv_expend_price);
        holder.expandQty = (TextView) view.findViewById(R.id.tv_expend_order_qty);
        holder.accountId = (TransTextView) view.findViewById(R.id.tv_order_acc);
        holder.refOrderId = (TextView) view.findViewById(R.id.tv_order_ref);
        holder.expandUpdateTime = (TextView) view.findViewById(R.id.tv_order_expend_updatetime);
        holder.cancelExpand = (TextView) view.findViewById(R.id.tv_iscancel_expend);

        AppFacade.setViewSize(view.findViewById(R.id.history_expend_cell_ll), MATCH_PARENT, 40);
        AppFacade.setViewSize(holder.expandOrderType, 40, 40);
        AppFacade.setTextSize(holder.expandOrderType, 14.0F);
        AppFacade.setViewSize(holder.stockMarket, 25, 40);
        AppFacade.setTextSize(holder.stockMarket, 14.0F);
        AppFacade.setViewSize(holder.expandStockCode, 60, WRAP_CONTENT);
        AppFacade.setTextSize(holder.expandStockCode, 14.0F);
        AppFacade.setTextSize(holder.expandStockName, 14.0F);
        AppFacade.setViewSize(holder.expandUpdateTime, 0, MATCH_PARENT);
        AppFacade.setTextSize(holder.expandUpdateTime, 12.0F);
        AppFacade.setTextSize(holder.stockCcy, 14.0F);
        AppFacade.setTextSize(holder.expandPrice, 14.0F);
        AppFacade.setTextSize(holder.expandQty, 14.0F);
        AppFacade.setViewSize(holder.cancelExpand, 50, WRAP_CONTENT);
        AppFacade.setTextSize(holder.cancelExpand, 14.0F);
        AppFacade.setViewSize(view.findViewById(R.id.tv_ref_no), 80, WRAP_CONTENT);
        AppFacade.setTextSize(view.findViewById(R.id.tv_ref_no), 12.0F);
        AppFacade.setTextSize(holder.refOrderId, 12.0F);

        AppFacade.setViewSize(holder.accountId, 80, MATCH_PARENT);
        AppFacade.setTextSize(holder.accountId, 12.0F);
        AppFacade.setViewSize(view.findViewById(R.id.history_fill_time_title), 80, WRAP_CONTENT);
        AppFacade.setTextSize(view.findViewById(R.id.history_fill_time_title), 12.0F);
        AppFacade.setViewSize(view.findViewById(R.id.history_arrow_rl), 80, 20);
        AppFacade.setViewSize(view.findViewById(R.id.history_arrow_up), 20, 20);

        // Without this tag, a recycled row would hand getView a null holder and the row would
        // never be rebound.
        view.setTag(holder);
    }

    private void bindTrade(ViewHolder holder, int position, Trade trade) {
        // Both cells are set in each branch because a recycled row may still have the other cell
        // visible from an earlier position.
        if(this.selectedPosition == position){
            holder.expandCell.setVisibility(View.VISIBLE);
            holder.hideCell.setVisibility(View.GONE);
        }else{
            holder.expandCell.setVisibility(View.GONE);
            holder.hideCell.setVisibility(View.VISIBLE);
        }

        // With curPage 2 and totalPages 5, the label becomes the template with "%@" replaced by
        // "2/5".
        holder.pageText.setText(pageTextTemplate.replace("%@", ((Integer)trade.getCurPage()).toString() + '/' + ((Integer)(totalPages)).toString()));
        // The label shows at the position stored for its page. An unseen page claims the current
        // position; any other position of that page hides it.
        if(firstPageByPosition.containsKey(trade.getCurPage()) && firstPageByPosition.get(trade.getCurPage()) == position){
            holder.pageText.setVisibility(View.VISIBLE);
        } else if(!firstPageByPosition.containsKey(trade.getCurPage())){
            firstPageByPosition.put(trade.getCurPage(), position);
            holder.pageText.setVisibility(View.VISIBLE);
        } else{
            holder.pageText.setVisibility(View.GONE);
        }

        // getCancel must not be null here, since equals is called on it; "Y" turns on the cancel
        // markers in both cells.
        boolean isCancel = trade.getCancel().equals("Y");

        // header
        holder.stockCode.setText(trade.getSecId());
        holder.orderType.setTextColor(AppFacade.resolveColor(R.color.white));
        // Only "B" reads as buy with the bid color; any other side, including null, is shown as
        // sell with the ask color.
        if ("B".equals(trade.getOrderSide())) {
            holder.orderType.setText(AppFacade.getFormattedString(R.string.buy));
            holder.orderType.setBackgroundColor(AppFacade.resolveColor(R.color.bid));
        } else {
            holder.orderType.setText(AppFacade.getFormattedString(R.string.sell));
            holder.orderType.setBackgroundColor(AppFacade.resolveColor(R.color.ask));
        }
        // Starts at 0 so that a parse failure still leaves a number to format.
        double priceDouble = 0;
        try {
            priceDouble = TradeUtil.parsePlainPrice(trade.getFillPrice());
        } catch(Exception e){
            // an unparsable price stays 0
        }
        holder.price.setText(priceFormat.format(priceDouble));
        String orderQtyString =	TradeUtil.formatInt(trade.getFillQty());
        holder.orderQty.setText(orderQtyString);
        // The local fill time is used when bookInFlag is "Y" or transferParentFlag is "N"; in
        // every other case the exchange fill time is used.
        String dateTime = trade.getBookInFlag().equals("Y") || trade.getTransferParentFlag().equals("N") ? trade.getFillTime() : trade.getExchFillTime();
        String[] dateTimeSplitted = TradeUtil.splitDateTime(dateTime);
        // The compact cell shows the first two parts of the split value on two lines; the expanded
        // cell formats the same value in full.
        holder.updateTime.setText(dateTimeSplitted[0] + "\n" + dateTimeSplitted[1]);
        // INVISIBLE rather than GONE keeps the marker's space, so the columns stay aligned whether
        // or not a row is cancelled.
        if(isCancel){
            holder.cancelHide.setVisibility(View.VISIBLE);
        }else{
            holder.cancelHide.setVisibility(View.INVISIBLE);
        }

        // expand
        holder.expandOrderType.setTextColor(AppFacade.resolveColor(R.color.white));
        if ("B".equals(trade.getOrderSide())) {
            holder.expandOrderType.setText(AppFacade.getFormattedString(R.string.buy));
            holder.expandOrderType.setBackgroundColor(AppFacade.resolveColor(R.color.bid));
        } else {
            holder.expandOrderType.setText(AppFacade.getFormattedString(R.string.sell));
            holder.expandOrderType.setBackgroundColor(AppFacade.resolveColor(R.color.ask));
        }

        // The market label text and its background color are both derived from the exchange id.
        holder.stockMarket.setText(TradeUtil.getFilterName(trade.getExchangeId(), AppFacade.getCurrentActivity()));
        holder.stockMarket.setBackgroundColor(TradeUtil.getExchangeColor(trade.getExchangeId(), AppFacade.getAppContext()));
        holder.expandStockCode.setText(trade.getSecId());
        holder.expandStockName.setText(trade.getStockName());

        holder.stockCcy.setText(trade.getCcy());
        // Reuses the values computed for the compact cell so both cells show the same price and
        // quantity text.
        holder.expandPrice.setText(priceFormat.format(priceDouble));
        holder.expandQty.setText(orderQtyString);

        holder.accountId.setText(trade.getAccId());
        holder.refOrderId.setText(trade.getOrigOrderId());

        holder.expandUpdateTime.setText(TradeUtil.formatDateTime(dateTime));

        if(isCancel){
            holder.cancelExpand.setVisibility(View.VISIBLE);
        }else{
            holder.cancelExpand.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only records the position; the caller must trigger a redraw for the change to appear.
     */
    void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int position) {
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row's place in the list rather than the
        // trade itself.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; otherwise its cached holder
        // is reused from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_trade_list_item, parent, false);
            holder = new ViewHolder();

            initViews(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding is skipped when the holder is missing or the list is empty.
        if (holder != null && trades.size() > 0) {
            bindTrade(holder, position, trades.get(position));
        }

        // The listener is replaced on every bind because it captures this position; a recycled row
        // would otherwise act on its old position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the expanded row collapses it; tapping any other row expands that row
                // instead and collapses the previous one.
                if(selectedPosition == position){
                    selectedPosition = -1;
                    notifyDataSetChanged();
                }else{
                    selectedPosition = position;
                    // The name lookup reports back with the position it was given as itemCode; the
                    // row is redrawn only if that index still exists in the list and holds a
                    // trade.
                    fragment.requestStockName(null, trades.get(position), position, new HistoryFragment.NameCallback() {
                        @Override
                        public void onNameResolved(String name, int itemCode) {
                            if(trades.size() > itemCode && trades.get(itemCode) != null){
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // Redraws at once so the expanded cell appears before the name lookup returns.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }
}
