/*
 * Shows IpoInfo objects as listing rows. getView inflates a row once, caches its views in a holder
 * stored as the tag, gives the row one shared click listener, and then rebinds every field on each
 * call. A tap on the row, the code or the name asks the app navigator to load that stock. The
 * navigator is reached only when it is not null. A price style built from the change percentage
 * colours two fields and sets the trend icon.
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

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;
import app.resources.ViewIds;

class IpoItemAdapter extends BaseAdapter {
    /**
     * stockCode is rewritten on every bind, so the shared row listener, which reads it back from
     * the tag, follows the item the recycled row now shows.
     */
    private class IpoItemViewHolder {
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

    private List<String> columnNames;
    private ArrayList<IpoInfo> items;
    private View.OnClickListener clickListener;

    public IpoItemAdapter(ArrayList<IpoInfo> items, List<String> columns) {
        this.items = items;
        this.columnNames = columns;
        // One listener serves all rows. It finds the holder through the clicked view's tag, so it
        // may only be set on the row view. A null or empty code skips navigation.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IpoItemViewHolder holder = (IpoItemViewHolder) v.getTag();
                if (!TextUtils.isEmpty(holder.stockCode)) {
                    if (AppHelper.getNavigator() != null)
                        AppHelper.getNavigator().setLoading(holder.stockCode, true);
                }
            }
        };
    }

    /**
     * Keeps the caller's list by reference; it does not copy it the way the other two adapters do.
     */
    public void updateItems(ArrayList<IpoInfo> items) {
        this.items = items;
        IpoItemAdapter.this.notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpoItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.iph_calendar_ipo_listing_row, null);
            holder = new IpoItemViewHolder();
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
            // Attached only when the row is first inflated. The setTag on the next line runs
            // before any click can arrive, so the listener always finds a holder.
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }
        holder = (IpoItemViewHolder) convertView.getTag();
        final IpoInfo info = items.get(position);
        // A null entry leaves a recycled row showing whatever it last held.
        if (info != null) {
            AppHelper.resizeView(holder.badgeIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
            AppHelper.resizeView(holder.trendIcon, 15, 15);
            holder.badgeIcon.setVisibility(View.VISIBLE);
            // Keeps the unpadded code for navigation; only the displayed text is padded.
            holder.stockCode = info.getCode();
            holder.codeView.setText(StringUtil.padLeadingZeros(info.getCode(), 5));
            holder.nameView.setText(info.getName());
            holder.nominalView.setText(info.getNominal());
            holder.listPriceView.setText(info.getListPrice());
            holder.openListDateView.setText(info.getOpenListDate());
            holder.listDateView.setText(info.getListDate());

            holder.changePctView.setText(info.getChangePct());
            holder.accChangeView.setText(info.getAccChange());
            // The casts below treat the result as colour, drawable and visibility at indexes 0, 1
            // and 2. Appending "" turns a null change percentage into "null".
            Object[] styles = AppHelper.buildPriceStyle(AppHelper.appContext, info.getChangePct() + "");
            holder.trendIcon.setImageDrawable((Drawable) styles[1]);
            holder.trendIcon.setVisibility((Integer) styles[2]);
            holder.nominalView.setTextColor((Integer) styles[0]);
            holder.changePctView.setTextColor((Integer) styles[0]);
            // New listeners on each bind capture this row's info and replace the ones from the
            // previous bind. A recycled row's code and name therefore open the current item. These
            // two do not check for an empty code.
            holder.codeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.getNavigator() != null)
                        AppHelper.getNavigator().setLoading(info.getCode(), true);
                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.getNavigator() != null)
                        AppHelper.getNavigator().setLoading(info.getCode(), true);

                }
            });
        }
        return convertView;
    }
}
