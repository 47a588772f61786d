/*
 * Renders a fixed five-row table where each row shows a price, a volume with a horizontal bar
 * sized to it, and optionally an amount with its own bar. setRows computes a shared
 * pixels-per-unit scale from the smaller screen measure and the supplied maximum, copies the rows
 * and pads them to five. getView then formats each row and sizes its bars from that scale. Until
 * setRows has run the scale is 0 and rows are returned without data, and showExtra controls
 * whether the amount column is looked up and filled.
 */
package app.portfolio;

import com.ettrade.ssplus.android.mib.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;


import java.util.ArrayList;
import java.util.List;

public class TurnoverAdapter extends BaseAdapter {

    private boolean showExtra = true;
    /**
     * Zero-length marker used as padding; getView treats any row shorter than 4 entries as blank.
     */
    String[] emptyRow = new String[0];
    List<String[]> rows = new ArrayList<>();
    /**
     * Number of real rows passed to the last setRows, before padding.
     */
    int count;
    private double scale;

    class DepthHolder {
        TransTextView volumeBar;
        TransTextView amountBar;
        TransTextView codeView;
        TransTextView volumeView;
        TransTextView amountView;
    }

    /**
     * Returns the smaller of screenWidth and screenDpi, the basis for both the scale and the
     * minimum bar width.
     */
    private int minScreenDimension() {
        return AppHelper.screenWidth < AppHelper.screenDpi ? AppHelper.screenWidth
                : AppHelper.screenDpi;
    }

    /**
     * Gives any positive bar at least minScreenDimension()/200 pixels. With a measure of 800, a
     * value of 2 px gives 800/2 = 400 > 200, so the bar becomes 4 px, while 10 px stays 10; zero
     * or negative values are truncated and returned as they are.
     */
    private int toBarWidth(double pixel) {
        if (pixel > 0 && minScreenDimension() / pixel > 200) {
            return minScreenDimension() / 200;
        } else {
            return (int) pixel;
        }
    }

    public void setRows(List<String[]> rows, double maxVal) {
        // Maps maxVal to 0.49375 of the screen measure; for example, measure 800 and maxVal 1000
        // give 0.395 px per unit, so a volume of 1000 draws a 395 px bar.
        scale = minScreenDimension() * 0.49375 / maxVal;
        this.rows.clear();
        this.rows.addAll(rows);
        count = this.rows.size();
        // fill up to 5 rows with empty rows
        if (count < 5) {
            // With 3 real rows this appends 2 padding rows; lists of 5 or more are kept whole,
            // though getCount shows only the first five.
            for (int i = 0; i < 5 - count; i++) {
                this.rows.add(emptyRow);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Takes effect from the next binding. Reused views built with extras off look up their amount
     * fields when first bound with extras on.
     */
    public void setShowExtra(boolean show) {
        showExtra = show;
    }

    @Override
    public int getCount() {
        // Always five, matching the padding in setRows.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepthHolder holder;
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(AppHelper.currentActivity)
                    .inflate(R.layout.turnover_item, parent, false);

            AbsListView.LayoutParams vg = (AbsListView.LayoutParams) item.getLayoutParams();
            // Row height is fixed at 28 density units times font scale, set only on first
            // inflation.
            vg.height = (int) (AppHelper.density * 28 * AppHelper.getFontScale());
            item.setLayoutParams(vg);
            item.requestLayout();

            holder = new DepthHolder();
            holder.codeView = (TransTextView) item.findViewById(R.id.price_text);
            holder.volumeBar = (TransTextView) item.findViewById(R.id.volume_bar);
            holder.volumeView = (TransTextView) item.findViewById(R.id.volume_text);

            if (showExtra) {
                holder.amountBar = (TransTextView) item.findViewById(R.id.amount_bar);
                holder.amountView = (TransTextView) item.findViewById(R.id.amount_text);
            }

            item.setTag(holder);
        } else {
            holder = (DepthHolder) item.getTag();
            // A row inflated while extras were off has no amount views yet, so they are looked up
            // the first time it is bound with extras on.
            if (showExtra && holder.amountView == null) {
                holder.amountBar = (TransTextView) item.findViewById(R.id.amount_bar);
                holder.amountView = (TransTextView) item.findViewById(R.id.amount_text);
            }
        }

        // Before setRows has computed a scale, rows come back unbound.
        if (scale == 0) {
            return item;
        }

        final String[] s = rows.get(position);
        // Padding rows, and any row with fewer than 4 entries, clear their text and collapse the
        // bars to zero size.
        if (s.length < 4) {
            holder.codeView.setText("");
            holder.volumeView.setText("");
            holder.volumeBar.setLayoutSize(0, 0);

            if (showExtra) {
                holder.amountView.setText("");
                holder.amountBar.setLayoutSize(0, 0);
            }
        } else {
            // Entries used are index 1 for price, 2 for volume and 3 for amount; index 0 is not
            // read, and formatFixed4 gets 3 with extras shown and 2 otherwise.
            holder.codeView.setText(StringUtil.formatFixed4(s[1], showExtra ? 3 : 2));
            // Long.parseLong needs the volume to be plain integer text when present, while the bar
            // below parses it as a double and falls back to 0.
            holder.volumeView.setText(
                    (s[2] == null) ? "" :
                            StringUtil.formatWithCommas(Long.parseLong(s[2]))
            );

            double value = scale * StringUtil.parseDoubleOrDefault(s[2], 0);
            holder.volumeBar.setLayoutSize(toBarWidth(value), -1);
            AppHelper.resizeView(holder.volumeBar, 0, 17);

            if (showExtra) {
                // Same rule for the amount: integer text for the label, and a double with a 0
                // fallback for the bar width.
                holder.amountView.setText(
                        (s[3] == null) ? "" :
                                StringUtil.formatWithCommas(Long.parseLong(s[3]))
                );

                value = scale * StringUtil.parseDoubleOrDefault(s[3], 0);
                holder.amountBar.setLayoutSize(toBarWidth(value), -1);
                AppHelper.resizeView(holder.amountBar, 0, 17);
            }
        }

        return item;
    }

}
