/*
 * Shows IPO listing rows from maps of string keys to values. It uses the same row layout, holder
 * caching and shared row click listener as the IpoInfo-based adapter. Here getView also picks a
 * name with a language fallback and reformats the percentage fields. A tap on a row asks the
 * navigator to load the code stored in the row's holder. updateItems swaps in a copy of the given
 * list and redraws.
 */
package app.calendar;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.ResourceIds;
import app.resources.ViewIds;

class IpoListAdapter extends BaseAdapter {
    private List<Map<String, Object>> items;

    public IpoListAdapter(List<Map<String, Object>> items) {
        this.items = items;
        // Assigns the clickListener field declared below the holder class. It reads the holder
        // from the tapped view's tag and skips navigation for a null or empty code.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IpoListViewHolder holder = (IpoListViewHolder) v.getTag();
                if (!TextUtils.isEmpty(holder.stockCode)) {
                    if (AppHelper.getNavigator() != null)
                        AppHelper.getNavigator().setLoading(holder.stockCode, true);
                }
            }
        };
    }

    public void updateItems(List<Map<String, Object>> items) {
        // The copy is shallow, so the maps are shared with the caller.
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
        return position;
    }

    private class IpoListViewHolder {
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        TransTextView listDateView;
        TransTextView listPriceView;
        TransTextView openListDateView;
        TransTextView accChangeView;
        TransTextView changePctView;
        ImageView badgeIcon;
        ImageView trendIcon;
        String stockCode;
    }

    private View.OnClickListener clickListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpoListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.iph_calendar_ipo_listing_row, null);
            holder = new IpoListViewHolder();
            holder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
            holder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            holder.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
            holder.listPriceView = (TransTextView) convertView.findViewById(ViewIds.list_price);
            holder.openListDateView = (TransTextView) convertView.findViewById(ViewIds.open_list_date);
            holder.accChangeView = (TransTextView) convertView.findViewById(ViewIds.acc_change);
            holder.changePctView = (TransTextView) convertView.findViewById(ViewIds.change_pct);
            holder.listDateView = (TransTextView) convertView.findViewById(ViewIds.date);
            holder.badgeIcon = (ImageView) convertView.findViewById(ViewIds.badge_icon);
            holder.trendIcon = (ImageView) convertView.findViewById(ViewIds.trend_icon);
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }
        holder = (IpoListViewHolder) convertView.getTag();
        Map<String, Object> ipoInfo = items.get(position);
        // Resizes the two icons on every bind, including recycled rows.
        AppHelper.resizeView(holder.badgeIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        AppHelper.resizeView(holder.trendIcon, 15, 15);
        holder.badgeIcon.setVisibility(View.VISIBLE);
        // The same string goes to the holder for row clicks and to the display. A missing code
        // becomes the text "null", which TextUtils.isEmpty does not treat as empty.
        String code = holder.stockCode = ipoInfo.get("code") + "";
        holder.codeView.setText(code);
        // Uses the name in the chosen language, or the other language's name when that one is
        // blank or null. Both values must be String or null, or the casts throw
        // ClassCastException.
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            holder.nameView.setText((String) (StringUtil.isBlankOrNull((String) ipoInfo.get("nameeng")) ? ipoInfo.get("namechi") : ipoInfo.get("nameeng")));
        } else {
            holder.nameView.setText((String) (StringUtil.isBlankOrNull((String) ipoInfo.get("namechi")) ? ipoInfo.get("nameeng") : ipoInfo.get("namechi")));
        }
        holder.nominalView.setText(ipoInfo.get("nominal") + "");
        String op = ipoInfo.get("offerprice") + "";
        // Splits a range such as "1.20 - 1.50" into "1.20" and "1.50". A single value without "-"
        // gives that value for both parts. Neither part is used after this.
        final int dash = op.indexOf("-");
        final String op1 = (dash < 0 ? op : op.substring(0, dash)).trim();
        final String op2 = op.substring(op.indexOf("-") + 1, op.length()).trim();
        holder.listPriceView.setText(ipoInfo.get("listprice") + "");
        holder.openListDateView.setText(ipoInfo.get("openlistdate") + "");
        holder.listDateView.setText(ipoInfo.get("listdate") + "");

        // The "changepct" key must be present, since toString() on null throws. An empty value
        // shows "". Otherwise, for example, "12.3%" is formatted as "12.3" and then "%" is added
        // back.
        String changePct = ipoInfo.get("changepct").toString().isEmpty() ? "" :
                (StringUtil.formatAbbreviatedString(ipoInfo.get("changepct").toString().replace("%", ""), 2, true) + "%");

        holder.changePctView.setText(changePct);


        // The same rule applies to "accchg": the key is required, and an empty value shows "".
        String accChange = ipoInfo.get("accchg").toString().isEmpty() ? "" :
                (StringUtil.formatAbbreviatedString(ipoInfo.get("accchg").toString().replace("%", ""), 2, true) + "%");
        holder.accChangeView.setText(accChange);
        // The style is built from the raw "changepct" text, including any "%", not from the
        // reformatted display string.
        Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, ipoInfo.get("changepct") + "");
        holder.trendIcon.setImageDrawable((Drawable) styles[1]);
        holder.trendIcon.setVisibility((Integer) styles[2]);
        holder.nominalView.setTextColor((Integer) styles[0]);
        holder.changePctView.setTextColor((Integer) styles[0]);
        return convertView;
    }
}
