/*
 * Binds stock search results into selectable rows with a code or symbol, a name and an add icon.
 * The add action is handed to the SearchPopup.OnStockAddListener supplied at construction, so the
 * adapter changes no watchlist itself. The icon's visibility comes from a check against the US
 * watch history alone, and it changes only when the row is bound again.
 */
package app.portfolio;

import com.ettrade.ssplus.android.mib.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.watchlist.SearchPopup;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import app.stock.StockItem;

import java.util.List;
import java.util.Vector;

public class StockSelectAdapter extends BaseAdapter {

    private Vector<StockItem> items = new Vector<StockItem>();
    /**
     * May be null; clicks are then ignored.
     */
    private SearchPopup.OnStockAddListener listener;

    class SelectHolder {
        TextView nameView;
        TextView priceView;
        ImageView actionIcon;
    }

    public StockSelectAdapter(SearchPopup.OnStockAddListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the raw code with no prefixing, and only in the US history, so stocks held in other
     * lists still show the icon.
     */
    private boolean isInWatchlist(String code) {
        return WatchlistManager.getUsWatchHistory().contains(code);
    }

    public List<StockItem> getItems() {
        return items;
    }

    /**
     * Copies the elements into a new Vector and refreshes the list; getItems returns that live
     * Vector.
     */
    public void setItems(Vector<StockItem> list) {
        items = new Vector<StockItem>();
        items.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for a position past the end.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectHolder holder;
        View item = convertView;
        if (item == null) {
            holder = new SelectHolder();

            LayoutInflater inflater = (LayoutInflater) LayoutInflater
                    .from(AppHelper.currentActivity);
            item = inflater.inflate(R.layout.stock_select_item, parent, false);
            ViewGroup.LayoutParams vg = item.getLayoutParams();
            // Row height is textSizeDp scaled by density and font scale; for example, 40 × 2.0 ×
            // 1.0 gives 80 px. It is set only when the row is first inflated.
            vg.height = (int) (AppHelper.textSizeDp * AppHelper.density * AppHelper.getFontScale());
            item.setLayoutParams(vg);
            item.requestLayout();

            holder.nameView = (TextView) item.findViewById(R.id.first_text);
            holder.priceView = (TextView) item.findViewById(R.id.second_text);
            holder.actionIcon = (ImageView) item.findViewById(R.id.add_button);

            AppHelper.resizeView(holder.actionIcon, 0, 35);
            AppHelper.applyTextSize(holder.nameView, 14f);
            AppHelper.applyTextSize(holder.priceView, 14f);

            item.setTag(holder);
        } else {
            holder = (SelectHolder) item.getTag();
        }

        // Past-the-end positions return the row unbound, with its previous content.
        if (items != null && items.size() <= position) {
            return item;
        }

        final StockItem s = items == null ? null : items.get(position);
        if (s != null) {
            // Purely numeric codes go through padLeadingZeros to width 5; any other code shows the
            // item's symbol instead.
            if (StringUtil.isNumeric(s.getCode())) {
                holder.nameView.setText(StringUtil.padLeadingZeros(s.getCode(), 5));
            } else {
                holder.nameView.setText(s.getSymbol());
            }
            holder.priceView.setText(s.getName());
            holder.actionIcon
                    .setVisibility((isInWatchlist(s.getCode())) ? View.INVISIBLE : View.VISIBLE);
            // Rebound each time so the click passes this row's code; the second argument is always
            // true here, and the icon is not hidden by the click itself.
            holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStockAdd(s.getCode(), true);
                    }
                }
            });
        }

        return item;
    }

}
