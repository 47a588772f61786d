/*
 * Supplies the rows of a scrolling list from a list of strings. Each row is a TextView with its
 * item centred, 18sp text, a cap on the line count and 8dp of padding above and below. The
 * position is both the index into the list and the row id.
 */
package a1;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a WheelView: one centred text per item, each at most maxLines lines high.
 */
public class WheelAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;
    private final int maxLines;

    public WheelAdapter(Context context, List<String> items, int maxLines) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept as
        // given, not copied, so later changes to it show up in the rows.
        this.items = items == null ? new ArrayList<>() : items;
        // Values below 1 are raised to 1, so 0 or -3 both give one line.
        this.maxLines = Math.max(1, maxLines);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView. Every property is set again below,
        // so nothing from its previous item carries over.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(maxLines);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The cast truncates the scaled value: at density 1.3, 8 × 1.3 = 10.4 becomes 10 pixels.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        text.setText(items.get(position));
        return text;
    }
}
