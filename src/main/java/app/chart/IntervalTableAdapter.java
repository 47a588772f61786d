/*
 * Table adapter that draws two summary rows followed by the interval rows, all in one row layout.
 * Position 0 shows the previous-period quote and position 1 the current one. Later positions walk
 * the rows list backwards from its end. setData copies the rows and stores both quotes.
 * setDecimalPlaces sets how each row's difference to the current quote's turnover is formatted.
 * bindColors colors the price, arrow and change views for both kinds of row.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class IntervalTableAdapter extends BaseAdapter {

    private List<String[]> rows = new ArrayList();
    private QuoteItem currentQuote;
    private QuoteItem previousQuote;
    private int decimalPlaces;
    /**
     * Positions of the two summary rows: 1 for the current quote, 0 for the previous one.
     */
    private final int headerType = 1;
    private final int footerType = 0;
    private int upColor;
    private int downColor;
    private int headerTextColor;
    private int neutralColor;

    /**
     * Reads four theme colors, falling back to black for any the theme lacks.
     */
    public IntervalTableAdapter() {
        TypedArray array = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.upColor, AttrIds.downColor, AttrIds.headerTextColor, AttrIds.neutralTextColor});
        upColor = array.getColor(0, Color.BLACK);
        downColor = array.getColor(1, Color.BLACK);
        headerTextColor = array.getColor(2, Color.BLACK);
        neutralColor = array.getColor(3, Color.BLACK);
        array.recycle();
    }

    /**
     * str1 feeds buildPriceStyle, whose result gives the text color of priceText and lowText plus
     * the arrow's image and visibility. The sign of str2 picks the changeText color: above zero
     * up, below zero down, zero or empty neutral.
     */
    private void bindColors(IntervalTableAdapter.RowHolder holder, String str1, String str2) {
        Object[] colors = AppHelper.buildPriceStyle(AppHelper.appContext, str1);
        holder.priceText.setTextColor((Integer) colors[0]);
        holder.lowText.setTextColor((Integer) colors[0]);
        holder.arrowIcon.setImageDrawable((Drawable) colors[1]);
        holder.arrowIcon.setVisibility((Integer) colors[2]);
        if (TextUtils.isEmpty(str2)) {
            holder.changeText.setTextColor(neutralColor);
        } else {
            if (StringUtil.parseDoubleSafe(str2) > 0) {
                holder.changeText.setTextColor(AppHelper.getUpDownTextColor(true));
            } else if (StringUtil.parseDoubleSafe(str2) < 0) {
                holder.changeText.setTextColor(AppHelper.getUpDownTextColor(false));
            } else {
                holder.changeText.setTextColor(neutralColor);
            }
        }
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Copies the entries into the adapter's own list, so the caller can clear or refill its list
     * afterwards without touching the table.
     */
    public void setData(List<String[]> list, QuoteItem current, QuoteItem previous) {
        rows.clear();
        rows.addAll(list);
        currentQuote = current;
        previousQuote = previous;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The two summary rows always show, even with no interval rows.
        return rows != null ? 2 + rows.size() : 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        IntervalTableAdapter.RowHolder holder;
        if (view == null) {
            view = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.intervalTableRow, parent, false);
            holder = new IntervalTableAdapter.RowHolder();
            holder.nameText = (TransTextView) view.findViewById(ViewIds.nameText);
            holder.priceText = (TransTextView) view.findViewById(ViewIds.priceText);
            holder.changeText = (TransTextView) view.findViewById(ViewIds.changeText);
            holder.volumeText = (TransTextView) view.findViewById(ViewIds.volumeText);
            holder.openText = (TransTextView) view.findViewById(ViewIds.openText);
            holder.highText = (TransTextView) view.findViewById(ViewIds.highText);
            holder.lowText = (TransTextView) view.findViewById(ViewIds.lowText);
            holder.arrowIcon = (ImageView) view.findViewById(ViewIds.arrowIcon);
            holder.rowBackground = view.findViewById(ViewIds.rowBackground);
            AppHelper.resizeView(holder.arrowIcon, 15, 15);
            view.setTag(holder);
        } else {
            holder = (IntervalTableAdapter.RowHolder) view.getTag();
        }
        // The first two positions are the summary rows; the interval rows follow, newest first.
        if (position == headerType || position == footerType) {
            QuoteItem quote;
            if (position == headerType) {
                quote = currentQuote;
            } else {
                quote = previousQuote;
            }
            // A missing quote is replaced by a new empty QuoteItem so the summary row still fills
            // its views.
            if (quote == null) {
                quote = new QuoteItem();
            }
            if (position == headerType) {
                holder.nameText.setText(AppHelper.getString2(StringIds.currentLabel));
                holder.rowBackground.setBackgroundColor(upColor);
            } else {
                holder.nameText.setText(AppHelper.getString2(StringIds.previousLabel));
                holder.rowBackground.setBackgroundColor(downColor);
            }
            holder.nameText.setTextColor(headerTextColor);
            // Summary views: priceText nominal, changeText change text, lowText change, volumeText
            // high, openText low, highText volume.
            holder.priceText.setText(quote.getNominal());
            holder.changeText.setText(quote.getChangeText());
            holder.lowText.setText(quote.getChange());
            holder.volumeText.setText(quote.getHigh());
            holder.openText.setText(quote.getLow());
            holder.highText.setText(quote.getVolume());
            bindColors(holder, quote.getChange(), quote.getChangeText());
        } else {
            // Maps positions from 2 upward onto rows in reverse: with 4 rows, position 2 shows
            // rows[3] and position 5 shows rows[0].
            int index = rows.size() - position + 1;
            String[] row;
            if (rows != null && rows.size() > index) {
                row = rows.get(index);
            } else {
                row = null;
            }
            if (row != null) {
                String str1 = row[0];
                holder.nameText.setText(str1);
                holder.rowBackground.setBackgroundColor(Color.TRANSPARENT);
                holder.nameText.setTextColor(neutralColor);
                // Interval views follow the fragment's row order: time, close, change, high, low,
                // volume.
                holder.priceText.setText(row[1]);
                holder.changeText.setText(row[2]);
                holder.volumeText.setText(row[3]);
                holder.openText.setText(row[4]);
                holder.highText.setText(row[5]);
                // lowText shows close minus the current quote's turnover, e.g. 105.5 - 100 = 5.5,
                // formatted to decimalPlaces. diffValue stays null when either value is missing.
                String diffValue = null;
                if (currentQuote != null && !TextUtils.isEmpty(row[1]) && !TextUtils.isEmpty(currentQuote.getTurnover())) {
                    diffValue = "" + (StringUtil.parseDoubleSafe(row[1]) - StringUtil.parseDoubleSafe(currentQuote.getTurnover()));
                }
                holder.lowText.setText(StringUtil.formatDecimalWithSign(diffValue, decimalPlaces, true));
                bindColors(holder, diffValue, row[2]);
            }
        }
        return view;
    }

    private class RowHolder {
        TransTextView nameText;
        TransTextView priceText;
        TransTextView changeText;
        TransTextView volumeText;
        TransTextView openText;
        TransTextView highText;
        TransTextView lowText;
        ImageView arrowIcon;
        View rowBackground;
    }
}
