/*
 * Backs a list view of alert items, turning each AlertItem into a recycled row view. The
 * constructors and setItems fill a private copy of the items. removeItem, setItems and
 * setStatusMap each call notifyDataSetChanged so the list redraws. In read-only mode a row shows
 * the alert's time and date through the two formatters; in editable mode it shows a delete button
 * that goes to AlertManager.deleteAlert with the SortListener. The status column is looked up by
 * code in statusMap, which starts as AlertManager.codeNameCache.
 */
package app.alarm;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.AlertItem;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

public class AlarmListAdapter extends BaseAdapter {
    /**
     * The constructors and setItems addAll into this list, so later structural changes to the
     * caller's list don't show here, while getItems hands out this same list.
     */
    private List<AlertItem> items = new ArrayList<>();
    private SortListener callback;
    private boolean editable = false;

    /**
     * Maps an alert type string to its display label; a type with no entry is shown as the raw
     * type string.
     */
    HashMap<String, String> codeNames;

    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;

    /**
     * Keyed by item code; it is the same map object as AlertManager.codeNameCache until
     * setStatusMap replaces it.
     */
    Map<String, String> statusMap;

    private int defaultColor;

    public AlarmListAdapter(List<AlertItem> items, HashMap<String, String> codeNames, SimpleDateFormat timeFormat, SimpleDateFormat dateFormat) {
        this.items.addAll(items);
        this.codeNames = codeNames;
        this.timeFormat = timeFormat;
        this.dateFormat = dateFormat;
        statusMap = AlertManager.codeNameCache;

        // Reads alarmTextColor from the current activity's theme, falling back to white when the
        // theme doesn't set it; recycle releases the TypedArray, so it must not be read
        // afterwards.
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.alarmTextColor});
        defaultColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    /**
     * Sets no formatters; getView only reads timeFormat and dateFormat in its non-editable branch.
     */
    public AlarmListAdapter(List<AlertItem> items, HashMap<String, String> codeNames, boolean editable, SortListener callback) {
        this.items.addAll(items);
        this.codeNames = codeNames;
        this.editable = editable;
        this.callback = callback;
        statusMap = AlertManager.codeNameCache;

        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.alarmTextColor});
        defaultColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    public void removeItem(int position) {
        // An out-of-range position does nothing instead of throwing; for example position 3 on a
        // two-item list leaves the list unchanged and sends no change notice.
        if (position >= 0 && items != null && items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<AlertItem> getItems() {
        return items;
    }

    public void setItems(List<AlertItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setStatusMap(Map<String, String> statusMap) {
        this.statusMap = statusMap;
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
        // The row index doubles as the id, so the ids of later rows shift down by one after
        // removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the ListView offers no recycled row; the ViewHolder stored as the tag
        // saves repeat findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.appContext).inflate(ResourceIds.alarmListItem, null);
            holder = new ViewHolder();

            holder.timeText = (TransTextView) convertView.findViewById(ViewIds.timeText);
            holder.dateText = (TransTextView) convertView.findViewById(ViewIds.dateText);
            holder.codeText = (TransTextView) convertView.findViewById(ViewIds.codeText);
            holder.statusText = (TransTextView) convertView.findViewById(ViewIds.statusText);
            holder.nameText = (TransTextView) convertView.findViewById(ViewIds.nameText);
            holder.valueText = (TransTextView) convertView.findViewById(ViewIds.valueText);
            holder.deleteButton = (ImageView) convertView.findViewById(ViewIds.deleteButton);
            holder.dateLayout = (LinearLayout) convertView.findViewById(ViewIds.dateLayout);
            holder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrowView);

            // Set once per inflated row, since a recycled row keeps these colors.
            holder.codeText.setTextColor(defaultColor);
            holder.statusText.setTextColor(defaultColor);
            holder.nameText.setTextColor(defaultColor);
            holder.valueText.setTextColor(defaultColor);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Size and padding are reapplied on every bind; padding is 5 scaled by font scale and
        // density, e.g. 5 × 1.0 × 2.0 gives 10 px.
        AppHelper.resizeView(holder.deleteButton, 0, 30);
        final int padding = (int) (5 * AppHelper.getFontScale() * AppHelper.density);
        holder.deleteButton.setPadding(padding, padding, padding, padding);
        AppHelper.resizeView(holder.arrowView, 0, 30);
        if (items != null && items.size() > position) {
            final AlertItem item = items.get(position);
            if (item != null) {
                // Each branch sets all three visibilities because a recycled row may have been
                // bound in the other mode.
                if (editable) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.arrowView.setVisibility(View.INVISIBLE);
                    holder.dateLayout.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures this row's item and position, and
                            // AlertManager.deleteAlert reports back through callback.
                            AlertManager.deleteAlert(item.getId(), position, callback);
                        }
                    });
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    holder.dateLayout.setVisibility(View.VISIBLE);
                    String time = item.getTime();
                    // getTime is read as epoch milliseconds in a decimal string; Long.valueOf
                    // throws NumberFormatException on a non-numeric value.
                    Date date = new Date(Long.valueOf(time).longValue());
                    time = timeFormat.format(date);
                    holder.timeText.setText(time);
                    time = dateFormat.format(date);
                    holder.dateText.setText(time);
                }
                String code = item.getCode();
                String value = item.getValue();
                // Decimal places for abbreviated values: 2 for codes starting with SH. or SZ.,
                // otherwise 3.
                int moneyDigit = 3;
                if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                    moneyDigit = 2;
                }
                // Only type "38" values are reworked: empty or null becomes "", a parsed number of
                // 10000 or more is rewritten abbreviated with moneyDigit decimals, and smaller
                // values are shown as given.
                if (item.getType().equals("38")) {
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    } else {
                        double dv = StringUtil.parseAbbreviatedNumber(value);
                        if (dv >= 10000) {
                            value = StringUtil.formatAbbreviated(StringUtil.parseAbbreviatedNumber(value), moneyDigit, true, 10000);
                        }
                    }
                }

                String type = item.getType();
                holder.codeText.setText(StockDisplayUtil.getCodeSuffix(code));
                // Cleared first so a recycled row doesn't keep an earlier code's status when
                // statusMap is null.
                holder.statusText.setText("");
                String name = type;
                if (codeNames != null && codeNames.containsKey(type))
                    name = codeNames.get(type);
                holder.nameText.setText(name);
                holder.valueText.setText(value);

                if (statusMap != null) {
                    holder.statusText.setText(statusMap.get(code));
                }
            }
        }
        return convertView;
    }

    /**
     * Child views of one row, kept as the row's tag for reuse.
     */
    class ViewHolder {
        TransTextView timeText;
        TransTextView dateText;
        TransTextView codeText;
        TransTextView statusText;
        TransTextView nameText;
        TransTextView valueText;
        ImageView deleteButton;
        LinearLayout dateLayout;
        ImageView arrowView;
    }
}
