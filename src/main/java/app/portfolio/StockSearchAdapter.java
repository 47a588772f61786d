/*
 * Backs a list view of stocks from a private Vector. setItems swaps in a copy and refreshes the
 * view. getView builds each row once, caches its two text views in a tag holder and rebinds them
 * for every position. New rows take their height from AppHelper's text size, density and font
 * scale, and both texts get size 14.
 */
package app.portfolio;

import com.ettrade.ssplus.android.mib.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;

import app.stock.StockItem;

import java.util.List;
import java.util.Vector;

/**
 * Read-only adapter that shows a code or symbol and a name for each stock.
 */
public class StockSearchAdapter extends BaseAdapter {

    private Vector<StockItem> items = new Vector<>();

    /**
     * Hands out the live Vector, not a copy; edits made through it reach the view only when
     * setItems next calls notifyDataSetChanged.
     */
    public List<StockItem> getItems() {
        return items;
    }

    /**
     * Copies the given list into a new Vector before refreshing.
     */
    public void setItems(Vector<StockItem> list) {
        // A fresh Vector, so later edits to the caller's list do not show here; the list passed in
        // must not be null.
        items = new Vector<StockItem>();
        items.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View item = convertView;
        // Only a newly inflated row is sized and has its text sizes applied; a recycled row keeps
        // what was set when it was first made.
        if (item == null) {
            holder = new ItemHolder();

            LayoutInflater inflater = (LayoutInflater) LayoutInflater
                    .from(AppHelper.currentActivity);
            item = inflater.inflate(R.layout.stock_list_item, parent, false);
            ViewGroup.LayoutParams vg = item.getLayoutParams();
            // Row height follows text size, density and font scale. For example, with 40 × 2 × 1
            // the row is 80px.
            vg.height = (int) (AppHelper.textSizeDp * AppHelper.density * AppHelper.getFontScale());
            item.setLayoutParams(vg);
            item.requestLayout();

            holder.nameView = (TextView) item.findViewById(R.id.first_text);
            holder.valueView = (TextView) item.findViewById(R.id.second_text);

            AppHelper.applyTextSize(holder.nameView, 14f);
            AppHelper.applyTextSize(holder.valueView, 14f);

            item.setTag(holder);
        } else {
            holder = (ItemHolder) item.getTag();
        }

        // A position past the end returns the view without binding.
        if (items.size() <= position) {
            return item;
        }

        StockItem s = items.get(position);
        // A null entry leaves a recycled row showing the texts it had before.
        if (s != null) {
            // Numeric codes are shown padded to 5 digits. Other codes show the symbol instead.
            if (StringUtil.isNumeric(s.getCode())) {
                holder.nameView.setText(StringUtil.padLeadingZeros(s.getCode(), 5));
            } else {
                holder.nameView.setText(s.getSymbol());
            }
            holder.valueView.setText(s.getName());
        }

        return item;
    }

    class ItemHolder {
        TextView nameView;
        TextView valueView;
    }
}
