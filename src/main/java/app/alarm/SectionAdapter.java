/*
 * Feeds a pinned-header list of alert records grouped under titled sections. setData replaces both
 * the ordered titles and the map from title to records. Every count and row lookup turns a section
 * index into a title through sectionTitles, then into a record list through recordsBySection. Rows
 * use view holders and show date, time, code suffix, type label, amount, price and, when a name
 * map is set, the name for the code.
 */
package app.alarm;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;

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

public class SectionAdapter extends SectionedBaseAdapter {

    HashMap<String, String> typeLabels;
    SimpleDateFormat dateFormat, timeFormat;
    Map<String, String> codeNames;
    Map<String, List<AlertItem>> recordsBySection = new HashMap<String, List<AlertItem>>();

    private List<String> sectionTitles = new ArrayList<String>();
    int textColor;

    /**
     * The name map starts as the shared AlertManager.codeNameCache until setCodeNames replaces it.
     * The text color comes from the current activity's theme attribute, falling back to opaque
     * white 0xFFFFFFFF when the theme does not define it.
     */
    public SectionAdapter(HashMap<String, String> typeLabels, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        super();
        this.typeLabels = typeLabels;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.codeNames = AlertManager.codeNameCache;

        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(
                new int[] { AttrIds.textColorAttr });
        this.textColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        final HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.sectionHeaderLayout, null);
            holder.titleText = (TransTextView) convertView.findViewById(ViewIds.titleTextId);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // With no titles loaded, the header keeps whatever text its recycled view already had.
        if (sectionTitles.size() != 0) {
            holder.titleText.setText(sectionTitles.get(section));
        }

        return convertView;
    }

    @Override
    public int getCountForSection(int section) {
        String sectionTitle = sectionTitles.get(section);
        return recordsBySection.get(sectionTitle).size();
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        return sectionTitles == null? 0 : sectionTitles.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        final RowHolder holder;

        // Text colors are applied only when a row view is first inflated; recycled views keep the
        // colors they already have.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.alertRowLayout, null);

            holder = new RowHolder();
            holder.dateText = (TransTextView) convertView.findViewById(ViewIds.dateTextId);
            holder.timeText = (TransTextView) convertView.findViewById(ViewIds.timeTextId);
            holder.codeText = (TransTextView) convertView.findViewById(ViewIds.codeTextId);
            holder.nameText = (TransTextView) convertView.findViewById(ViewIds.nameTextId);
            holder.typeText = (TransTextView) convertView.findViewById(ViewIds.typeTextId);
            holder.amountText = (TransTextView) convertView.findViewById(ViewIds.amountTextId);
            holder.priceText = (TransTextView) convertView.findViewById(ViewIds.priceTextId);

            holder.codeText.setTextColor(textColor);
            holder.nameText.setTextColor(textColor);
            holder.typeText.setTextColor(textColor);
            holder.amountText.setTextColor(textColor);
            holder.priceText.setTextColor(textColor);

            convertView.setTag(holder);

        } else {
            holder = (RowHolder) convertView.getTag();

        }

        String sectionTitle = sectionTitles.get(section);
        AlertItem rec = recordsBySection.get(sectionTitle).get(position);

        if (rec != null) {
            String code = rec.getCode();
            String time = rec.getTimestamp();
            String amtPrice = rec.getAmount();
            String price = rec.getPrice();

            // Abbreviated values use 3 decimals by default and 2 for codes starting with SH. or
            // SZ.
            int dp = 3;
            if (code.startsWith("SH.") || code.startsWith("SZ.")) dp = 2; // two decimals for SH./SZ. codes
            // Only type 38 rows are reformatted. Empty price or amount becomes an empty string,
            // values of 10000 or more are rewritten by StringUtil.formatAbbreviated with a 10000
            // threshold, and smaller values keep their original text.
            if (rec.getType().equals("38")) {
                if (TextUtils.isEmpty(price)) {
                    price = "";
                } else {
                    if (StringUtil.parseAbbreviatedNumber(price) >= 10000) {
                        price = StringUtil.formatAbbreviated(StringUtil.parseAbbreviatedNumber(price), dp, true, 10000);
                    }
                }

                if (TextUtils.isEmpty(amtPrice)) {
                    amtPrice = "";
                } else {
                    if (StringUtil.parseAbbreviatedNumber(amtPrice) >= 10000) {
                        amtPrice = StringUtil.formatAbbreviated(StringUtil.parseAbbreviatedNumber(amtPrice), dp, true, 10000);
                    }
                }
            }

            String type = rec.getType();
            String dateText, timeText, codeText, typeText, nameText;
            // The timestamp string is read as epoch milliseconds; non-numeric text makes
            // Long.valueOf throw NumberFormatException.
            Date d = new Date(Long.valueOf(time));

            dateText = dateFormat.format(d);
            holder.dateText.setText(dateText);
            timeText = timeFormat.format(d);
            holder.timeText.setText(timeText);
            codeText = StockDisplayUtil.getCodeSuffix(code);
            holder.codeText.setText(codeText);
            // The name is blanked first so a recycled row cannot keep the previous row's name when
            // no name map is set.
            nameText = "";
            holder.nameText.setText(nameText);
            // Types without a label in typeLabels fall back to showing the raw type code.
            typeText = typeLabels.containsKey(type) ? typeLabels.get(type) : type;
            holder.typeText.setText(typeText);
            holder.amountText.setText(amtPrice);
            holder.priceText.setText(price);

            if (codeNames != null) {
                nameText = codeNames.get(code);
                holder.nameText.setText(nameText);
            }
        }

        return convertView;
    }

    /**
     * Copies the given map and titles into the adapter's own collections. A null title list leaves
     * zero sections, so getSectionCount returns 0.
     */
    public void setData(Map<String, List<AlertItem>> records, List<String> sectionTitles) {
        recordsBySection.clear();
        recordsBySection.putAll(records);
        this.sectionTitles.clear();
        if (sectionTitles != null) this.sectionTitles.addAll(sectionTitles);
        notifyDataSetChanged();
    }

    public void setCodeNames(Map<String, String> nameMap) {
        this.codeNames = nameMap;
        notifyDataSetChanged();
    }

    private class HeaderHolder {
        TransTextView titleText;
    }

    class RowHolder {
        TransTextView dateText, timeText, codeText, nameText, typeText, amountText, priceText;
    }
}
