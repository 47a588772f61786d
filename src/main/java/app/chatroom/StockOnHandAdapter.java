/*
 * An adapter that keeps its own copy of the portfolio rows and binds each one to a recycled row
 * view, masking quantity and market value while values are hidden. The panel provides the sell
 * action. The header's horizontal scroll view moves every row through a listener added when that
 * row's view is inflated. updateData and setValuesHidden both change state and then redraw through
 * notifyDataSetChanged.
 */
package app.chatroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.chat.MyScroll.MyHScrollView;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;

import java.util.ArrayList;
import java.util.List;

import app.trade2.TradeUtil;

/**
 * Rows of the chat panel's stock-on-hand page: code and name, nominal price, quantity and market
 * value (masked while the panel hides values), and a sell-all button that opens the sell ticket
 * through StockOnHandPanel.sellStock with the row's sellable quantity. Each row's value columns
 * scroll with the header's horizontal scroll view.
 */
public class StockOnHandAdapter extends BaseAdapter {
    private final StockOnHandPanel panel;
    private final Context context;
    private final MyHScrollView headerScrollView;
    /**
     * This is a private copy, so changes to the caller's list do not show until updateData is
     * called.
     */
    private final List<ClientPortfolioStruct> items = new ArrayList<>();
    private boolean valuesHidden = false;

    public StockOnHandAdapter(StockOnHandPanel panel, List<ClientPortfolioStruct> items, Context context, MyHScrollView headerScrollView) {
        this.panel = panel;
        this.context = context;
        this.headerScrollView = headerScrollView;
        this.items.addAll(items);
    }

    public void updateData(List<ClientPortfolioStruct> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setValuesHidden(boolean hidden) {
        valuesHidden = hidden;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ClientPortfolioStruct getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Only newly inflated views add a scroll listener; recycled views keep theirs, so the
            // header holds one listener for each view ever inflated.
            view = LayoutInflater.from(context).inflate(R.layout.upperpanel_stockonhand_item, parent, false);
            final MyHScrollView rowScroll = (MyHScrollView) view.findViewById(R.id.stockOnHand_scroll);
            if (headerScrollView != null) {
                headerScrollView.addScrollListener(new MyHScrollView.ScrollListener() {
                    @Override
                    public void onScrolled(int l, int t, int oldl, int oldt) {
                        // Only the horizontal offset is copied, and rows stay at vertical position
                        // 0.
                        rowScroll.scrollTo(l, 0);
                    }
                });
            }
        }
        final ClientPortfolioStruct item = items.get(position);
        // A null nominal shows as empty text and is passed to sellStock as empty text too.
        final String nominal = item.getNominal() == null ? "" : item.getNominal();
        ((TextView) view.findViewById(R.id.stockOnHand_code)).setText(item.getStockCode());
        ((TextView) view.findViewById(R.id.stockOnHand_name)).setText(item.getStockName());
        ((TextView) view.findViewById(R.id.stockOnHand_priceText)).setText(nominal);
        ((TextView) view.findViewById(R.id.stockOnHand_qty)).setText(valuesHidden ? "****" : item.getStockOnHand());
        ((TextView) view.findViewById(R.id.stockOnHand_marketValue)).setText(valuesHidden ? "****" : item.getMktValue());
        View sellAll = view.findViewById(R.id.stockOnHand_sellAllButton);
        // The button is enabled only when the sellable quantity is present and is not "0" after
        // trimming; a value such as "0.00" or "00" still enables it.
        sellAll.setEnabled(!TradeUtil.isEmptyValue(item.getSellableQty()) && !"0".equals(item.getSellableQty().trim()));
        // A new listener is set on every bind, so a recycled view sells the item now at its
        // position, not the one it was inflated for.
        sellAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.sellStock(item, nominal);
            }
        });
        return view;
    }
}
