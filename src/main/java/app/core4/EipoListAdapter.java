/*
 * Feeds the IPO application list from MultiLangInfo items. Each row reads the status, date,
 * quantity, currency, amounts and stock from that item's getters, and the detail button opens
 * EipoDetailFragment with the item's getHighText value as appDetailsReqId. The inflater and
 * resources come from AppFacade's current activity, so the adapter should be built while that
 * activity is showing. Rows are recycled through a ViewHolder kept in each view's tag, and
 * setItems swaps the whole list and refreshes it.
 */
package app.core4;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;

import app.log.AppFacade;
import app.trade2.TradeUtil;

public class EipoListAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Read by index on every getView. setItems replaces this reference and does not copy the list.
     */
    ArrayList<MultiLangInfo> items;
    private LayoutInflater inflater;

    private Resources resources;

    public EipoListAdapter(Fragment fragment, ArrayList<MultiLangInfo> items) {
        this.activity = AppFacade.getCurrentActivity();
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.resources = activity.getResources();
    }

    public void setItems(ArrayList<MultiLangInfo> items) {
        this.items = items;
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
        // The id is just the position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MultiLangInfo item = items.get(position);

        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. The row is inflated and its
        // lookups are cached once; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eipo_applist_item, null);
            holder = new ViewHolder();
            holder.allottedShareView = (TextView) convertView.findViewById(R.id.eipo_allotted_share);
            holder.statusView = (TextView) convertView.findViewById(R.id.eipo_status);
            holder.creationDateView = (TextView) convertView.findViewById(R.id.eipo_creation_date);
            holder.quantityView = (TextView) convertView.findViewById(R.id.eipo_quantity);
            holder.stockCcyView = (TextView) convertView.findViewById(R.id.eipo_stock_ccy);
            holder.appAmtView = (TextView) convertView.findViewById(R.id.eipo_app_amt);
            holder.stockView = (TextView) convertView.findViewById(R.id.eipo_stock);
            holder.handlingFeeCcyView = (TextView) convertView.findViewById(R.id.eipo_handling_fee_ccy);
            holder.refundAmtView = (TextView) convertView.findViewById(R.id.eipo_refund_amt);
            holder.allottedShareLayout = (LinearLayout) convertView.findViewById(R.id.eipo_allotted_share_lin);
            holder.detailButton = (Button) convertView.findViewById(R.id.eipo_detail_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Setting all values in listview

        EipoStatusStyle style = EipoStatusStyle.forStatus(activity, item.getLowText());
        holder.statusView.setText(style.getTextRes());
        holder.statusView.setTextColor(resources.getColor(style.getColorRes()));

        holder.creationDateView.setText(TradeUtil.formatCompactDate(item.getTradeCode()));
        // Parsed as a float and truncated toward zero, e.g. "1500.9" shows 1500. A null or
        // non-numeric value throws out of getView.
        int quantity = (int) Float.valueOf(item.getEndTime()).floatValue();
        holder.quantityView.setText(TradeUtil.formatInt(quantity));
        holder.stockCcyView.setText(item.getSymbolCode());
        // Parsed as a double before formatting, so it must also be numeric text.
        holder.appAmtView.setText(TradeUtil.formatAmount(Double.valueOf(item.getGroupName())));
        holder.stockView.setText(item.getSectorCode() + "\t\t" + item.getLocalizedName());
        holder.handlingFeeCcyView.setText(item.getRemark());
        holder.stockCcyView.setText(item.getSymbolCode());

        // The status must be non-null, since equals is called on it. Only "L" fills the allotted
        // and refund values, and other rows hide the allotted-share layout.
        if (item.getLowText().equals("L")) {
            holder.allottedShareLayout.setVisibility(View.VISIBLE);
            int allottedShare = (int) Float.valueOf(item.getKeyCode()).floatValue();
            holder.allottedShareView.setText(TradeUtil.formatInt(allottedShare));
            holder.refundAmtView.setText(TradeUtil.formatAmount(Double.valueOf(item.getVolumeText())));
        } else {
            holder.allottedShareLayout.setVisibility(View.GONE);
        }

        // A new listener on each bind captures this row's item, so a recycled view opens the item
        // it now shows.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // The key must match the one EipoDetailFragment reads in requestDetail and on
                // unsubscribe.
                bundle.putString("appDetailsReqId", item.getHighText());

                EipoDetailFragment eipoDetailFragment = new EipoDetailFragment();
                eipoDetailFragment.setArguments(bundle);
                MainHelper.setRefreshFragment(eipoDetailFragment);

            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView allottedShareView, statusView, creationDateView, quantityView, stockCcyView, appAmtView, stockView, handlingFeeCcyView,
                refundAmtView;

        Button detailButton;
        LinearLayout allottedShareLayout;
    }
}
