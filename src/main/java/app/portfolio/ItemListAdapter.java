/*
 * Lists OrderEntry rows at a fixed row height. setItems copies the given list and clearItems
 * empties it, and both refresh the list. Each row shows a label built from the first two
 * ':'-separated parts of the entry's time plus the broker name, a formatted volume and a price
 * with two decimals. The label and volume are colored by the entry type ("A" or "B"), and the
 * first row's value is always red.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import k4.OrderEntry;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.symbol.groups.VolumeFormatter;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    private List<OrderEntry> items = new ArrayList<>();
    /**
     * Resolved from the theme's text color, with white as the fallback; it colors rows whose type
     * is neither "A" nor "B".
     */
    private int highlightColor;
    private LayoutInflater inflater;
    /**
     * Every inflated row is forced to this height.
     */
    private int rowHeight;

    public ItemListAdapter(LayoutInflater inflater, int rowHeight) {
        this.inflater = inflater;
        this.rowHeight = rowHeight;
        TypedArray arr = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.textColor});
        highlightColor = arr.getColor(0, Color.WHITE);
        arr.recycle();
    }

    // Keeps only the first two ':'-separated parts; empty if there are fewer.
    private String extractPrefix(String s) {
        // For example, "09:30:15" gives "09:30", while "0930" splits into a single part, so the
        // index error is caught and "" is returned.
        String[] parts = s.split(":");
        String code = "";
        try {
            code = parts[0] + ":" + parts[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<OrderEntry> newItems) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null rather than throwing.
        if(items == null || items.size() <= position)
            return null;

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder h;
        if (convertView == null) {
            h = new ItemHolder();
            convertView = inflater.inflate(ResourceIds.itemListRow, parent, false);

            // The inflate call passes the parent, so the inflated row carries layout params whose
            // height can be overridden here.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = rowHeight;

            convertView.setLayoutParams(params);
            h.codeNameView = (TransTextView) convertView.findViewById(ViewIds.codeNameText);
            h.timeView = (TransTextView) convertView.findViewById(ViewIds.timeText);
            h.valueView = (TransTextView) convertView.findViewById(ViewIds.valueText);
            convertView.setTag(h);
        } else
            h = (ItemHolder) convertView.getTag();

        OrderEntry entry = null;
        // A missing entry blanks all three texts and leaves the color at highlightColor.
        if (items != null && items.size() > position)
            entry = items.get(position);

        int color = highlightColor;
        if (entry != null) {
            String codeName = "";
            if (entry.getTime() != null) {
                codeName = extractPrefix(entry.getTime());
            }

            // When the time is null, the label is just a space followed by the broker name.
            if (entry.getBrokerName() != null) {
                codeName += " " + entry.getBrokerName();
            }
            h.codeNameView.setText(codeName);
            if (entry.getVolume() != null && !entry.getVolume().equals("")) {
                h.timeView.setText(VolumeFormatter.formatAmount((long) entry.getVolume()));
            }

            if (entry.getPrice() != null)
                h.valueView.setText(StringUtil.formatFixed4(entry.getPrice(), 2));

            // Type "A" or "B" selects a resolved side color; any other type keeps highlightColor.
            if ("A".equals(entry.getType()))
                color = AppHelper.resolveColor(ColorIds.sideAColor);
            else if ("B".equals(entry.getType()))
                color = AppHelper.resolveColor(ColorIds.sideBColor);

            h.codeNameView.setTextColor(color);
            h.timeView.setTextColor(color);
        } else {
            h.codeNameView.setText("");
            h.timeView.setText("");
            h.valueView.setText("");
        }

        // Applied on every bind, so position 0 shows its value in red whatever its type, and
        // recycled rows get their own color back.
        h.valueView.setTextColor(position == 0 ? Color.RED : color);
        return convertView;
    }

    class ItemHolder {
        TransTextView codeNameView, timeView, valueView;
    }
}
