/*
 * Shows IPO application rows in an Android list, where each item is a map from string keys to
 * values. getView inflates a row layout once, keeps its eight text views in a holder stored as the
 * view's tag, and on every call fills them from the map at that position. This works the same for
 * new and recycled rows. The constructor keeps the caller's list as given. updateItems swaps in a
 * copy and asks the list to redraw.
 */
package app.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.resources.ResourceIds;
import app.resources.ViewIds;

class IpoApplicationAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> items;

    public IpoApplicationAdapter(ArrayList<HashMap<String, Object>> items) {
        this.items = items;
    }

    /**
     * Later changes to the caller's list do not reach the adapter until this is called again. The
     * copy is shallow, so the maps themselves are still shared.
     */
    public void updateItems(ArrayList<HashMap<String, Object>> items) {
        this.items = new ArrayList<>(items);
        this.notifyDataSetChanged();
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
        // The id is just the position, so it names a different item once the list changes.
        return position;
    }

    /**
     * Caches the row's text views so recycled rows skip the findViewById lookups.
     */
    private class IpoApplicationViewHolder {
        TransTextView codeView;
        TransTextView nameView;
        TransTextView industryView;
        TransTextView appPeriodView;
        TransTextView listDateView;
        TransTextView offerPriceView;
        TransTextView boardLotView;
        TransTextView admissionFeeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpoApplicationViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.iph_calendar_ipo_application_row_new, null);
            holder = new IpoApplicationViewHolder();
            holder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
            holder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            holder.industryView = (TransTextView) convertView.findViewById(ViewIds.industry);
            holder.appPeriodView = (TransTextView) convertView.findViewById(ViewIds.date);
            holder.listDateView = (TransTextView) convertView.findViewById(ViewIds.list_date);
            holder.offerPriceView = (TransTextView) convertView.findViewById(ViewIds.offer_price);
            holder.boardLotView = (TransTextView) convertView.findViewById(ViewIds.board_lot);// share size
            holder.admissionFeeView = (TransTextView) convertView.findViewById(ViewIds.admission_fee);
            convertView.setTag(holder);
        }
        // Reads the holder back from the tag for both new and recycled rows, so one path fills
        // either kind.
        holder = (IpoApplicationViewHolder) convertView.getTag();
        HashMap<String, Object> ipoInfo = items.get(position);
        // Appending "" never throws: a missing key or a null value shows as the text "null".
        holder.codeView.setText(ipoInfo.get("code") + "");
        // Picks "nameeng" when the English setting is active and "namechi" otherwise. There is no
        // fallback to the other language.
        holder.nameView.setText((SettingHelper.checkLan(SettingHelper.ENG) ? ipoInfo.get("nameeng") : ipoInfo.get("namechi")) + "");
        holder.industryView.setText(ipoInfo.get("industry") + "");
        holder.appPeriodView.setText(ipoInfo.get("appperiod") + "");
        holder.listDateView.setText(ipoInfo.get("listdate") + "");
        holder.boardLotView.setText(ipoInfo.get("boardlot") + "");
        holder.offerPriceView.setText(ipoInfo.get("offerp") + "");
        holder.admissionFeeView.setText(ipoInfo.get("admissionfee") + "");
        return convertView;
    }
}
