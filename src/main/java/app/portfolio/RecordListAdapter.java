/*
 * Shows record rows built from string maps. Each row shows a date and, depending on the "tt"
 * value, either a note or the amount, percent and profit. setRows copies the given list into the
 * adapter's own list and notifies. In the amount case, the percent is "dq" divided by "dl" times
 * 100, and the amount and profit pass through the StringUtil language formatter.
 */
package app.portfolio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.resources.ResIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordListAdapter extends BaseAdapter {

    private List<HashMap<String, String>> rows = new ArrayList<>();

    /**
     * Chooses only which of two note strings a row shows when "tt" is not positive.
     */
    private boolean useAltLabel;

    public RecordListAdapter(boolean useAltLabel) {
        this.useAltLabel = useAltLabel;
    }

    /**
     * The rows are copied into the adapter's own list, so later changes to the argument do not
     * reach it.
     */
    public void setRows(List<HashMap<String, String>> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder();
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.recordListItem, null);
            // Holder names differ from their views: nameView holds the date, priceView the amount,
            // codeView the percent, changeView the profit and percentView the note.
            holder.nameView = (TransTextView) convertView.findViewById(ResIds.ViewIds.recordDate);
            holder.priceView = (TransTextView) convertView.findViewById(ResIds.ViewIds.recordAmount);
            holder.codeView = (TransTextView) convertView.findViewById(ResIds.ViewIds.recordPercent);
            holder.changeView = (TransTextView) convertView.findViewById(ResIds.ViewIds.recordProfit);
            holder.percentView = (TransTextView) convertView.findViewById(ResIds.ViewIds.recordMessage);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        Map<String, String> map = rows.get(position);
        holder.nameView.setText(map.get("date"));
        // "tt" that is null or does not parse counts as 0, like the lenient parsing further down.
        Double realIncomForOption = StringUtil.parseDoubleOrDefault(map.get("tt"), 0.0d);
        // A zero or negative "tt" shows only the note; the amount, percent and profit views
        // are hidden.
        if (realIncomForOption <= 0) {
            holder.priceView.setVisibility(View.GONE);
            holder.codeView.setVisibility(View.GONE);
            holder.changeView.setVisibility(View.GONE);
            holder.percentView.setVisibility(View.VISIBLE);
            if (useAltLabel)
                holder.percentView.setText(AppHelper.getString2(ResIds.StringIds.recordNoteAlt));
            else
                holder.percentView.setText(AppHelper.getString2(ResIds.StringIds.recordNote));
        } else {
            // Visibility is set in both branches because a recycled row may come from the other
            // one.
            holder.percentView.setVisibility(View.GONE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.codeView.setVisibility(View.VISIBLE);
            holder.changeView.setVisibility(View.VISIBLE);
            String sellingAmount = map.get("dq");
            String buyingAmount = map.get("dl");
            String profitAndLost = map.get("tt");

            Double selling = StringUtil.parseDoubleOrDefault(sellingAmount, 0.0d);
            // A zero or unparsable "dl" makes the division give infinity or NaN, which the check
            // below shows as "0%"; e.g. dq 50 and dl 200 give 0.25, so 25.0 goes to formatFixed4
            // and "%" is appended.
            selling = selling / StringUtil.parseDoubleOrDefault(buyingAmount, 0.0d);
            String percentStr;
            if (selling.isInfinite() || selling.isNaN())
                percentStr = "0%";
            else
                percentStr = StringUtil.formatFixed4(selling * 100, 2) + "%";
            holder.priceView.setText(StringUtil.formatUnitsByLanguage(
                    StringUtil.parseDoubleOrDefault(sellingAmount, 0.0d), 2));
            holder.codeView.setText(percentStr);
            // The profit shown is "tt", which is known to be positive on this branch.
            holder.changeView.setText(StringUtil.formatUnitsByLanguage(
                    Double.valueOf(StringUtil.parseDoubleOrDefault(profitAndLost, 0.0d)), 2));
        }
        return convertView;
    }
}
