/*
 * Lists quote codes and fills each row from the PorDataStruct that stockDataByCode holds for that
 * code; a row with no data is cleared. A code containing a dot gets the stock layout of name,
 * price and change icon. Any other code shows its name, a date key built from update date and
 * time, and its price or fallback price. Views are cached in a StockRowHolder tag, and one shared
 * click listener reads the row's stockCode from that holder to start loading through the
 * navigator. The constructor copies the codes into the inherited items list but keeps the map by
 * reference.
 */
package app.portfolio;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResIds;
import app.raldelia.QuoteMapper;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioListAdapter extends GenericListAdapter<String> {
    /**
     * Values are cast to PorDataStruct in getView, so every non-null value must be of that type.
     */
    private Map<String, Object> stockDataByCode = new HashMap();

    /**
     * Resolved once in the constructor and restored on rows that have no data.
     */
    private int defaultColor;

    public PortfolioListAdapter(List<String> items, Map<String, Object> stockDataByCode) {
        this.items.clear();
        this.items.addAll(items);
        this.stockDataByCode = stockDataByCode;
        this.defaultColor = AppHelper.resolveColor(ResIds.ColorIds.defaultText);
    }

    /**
     * One listener serves every row and relies on the holder set as the row's tag at inflation.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StockRowHolder holder = (StockRowHolder) v.getTag();
            // Nothing happens without a navigator or with an empty code.
            if (AppHelper.getNavigator() != null && !TextUtils.isEmpty(holder.stockCode)) {
                // With a swapped fragment, refresh is turned off and loading starts with false as
                // its flag; otherwise the flag is true.
                if (AppHelper.isFragmentSwapped()) {
                    AppHelper.getNavigator().setRefreshEnabled(false);
                    AppHelper.getNavigator().setLoading(holder.stockCode, false);
                } else {
                    AppHelper.getNavigator().setLoading(holder.stockCode, true);
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockRowHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.portfolioListItem, parent, false);
            holder = new StockRowHolder();
            holder.badge = (TextView) convertView.findViewById(ResIds.ViewIds.stockBadge);
            // The badge is hidden once at inflation and is not changed on later binds.
            holder.badge.setVisibility(View.GONE);
            holder.divider = convertView.findViewById(ResIds.ViewIds.stockDivider);
            holder.code = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockCode);
            holder.name = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockName);

            holder.change = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockChange);
            holder.chgLabels = new TransTextView[]{
                    (TransTextView) convertView.findViewById(ResIds.ViewIds.stockChg),
                    (TransTextView) convertView.findViewById(ResIds.ViewIds.stockChgPercent)};

            holder.extraRow = (LinearLayout) convertView.findViewById(ResIds.ViewIds.stockExtraRow);
            holder.status = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockStatus);
            holder.volume = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockVolume);
            holder.turnover = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockTurnover);
            holder.ratio = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockRatio);
            holder.liveBadge = (TransTextView) convertView.findViewById(ResIds.ViewIds.stockLiveBadge);
            holder.arrow = (ImageView)convertView.findViewById(ResIds.ViewIds.stockArrow);

            convertView.setOnClickListener(rowClickListener);
            convertView.setTag(holder);
        } else {
            holder = (StockRowHolder) convertView.getTag();

        }
        String code = items.get(position);
        // codes containing a dot are handled as stocks, the rest as other quotes
        boolean isStock = code.contains(".");
        // Set on every bind so the click listener uses the code now shown, not the one the
        // recycled view was first made for.
        holder.stockCode = code;
        PorDataStruct data = null;
        // A missing entry leaves data null and sends the row to the clearing branch.
        if (stockDataByCode.get(code) != null) {
            data = (PorDataStruct) stockDataByCode.get(code);
        }
        if (data != null) {
            AppHelper.setLiveBadge(holder.liveBadge, data.getLiveStatus(), false);
            AppHelper.populateQuoteBadges(
                    data,
                    holder.extraRow,
                    false
            );
            AppHelper.setStatusBadge(data.getStatusFlag(), holder.turnover);
            AppHelper.setTagText(data.getTagValue(), holder.ratio, true);
            holder.code.setText(StockDisplayUtil.getCodeSuffix(data.getCode()));

            AppHelper.resizeView(holder.arrow, 15, 14);
            // The result is read as color at index 0, drawable at 1 and visibility at 2; a null
            // result leaves the colors and arrow of a recycled row as they were.
            Object[] result = AppHelper.buildPriceStyle(AppHelper.appContext, data.getChg());
            int textColor = 0;
            if (result != null) {
                textColor = (Integer) result[0];
                holder.change.setTextColor(textColor);
                holder.chgLabels[0].setTextColor(textColor);
                holder.chgLabels[1].setTextColor(textColor);
                holder.arrow.setImageDrawable((Drawable) result[1]);
                holder.arrow.setVisibility((int) result[2]);
            }

            if (isStock) {
                AppHelper.setDescriptionText(false, data.getNamePrefix(), holder.status, true);
                String name = "";
                // In English, a space joins a non-empty prefix to the name; otherwise the two are
                // joined directly, e.g. "A" and "Corp" give "A Corp" in English and "ACorp"
                // elsewhere.
                if (SettingHelper.checkLan(SettingHelper.ENG) && !TextUtils.isEmpty(data.getNamePrefix()))
                    name = data.getNamePrefix() + " " + data.getName();
                else
                    name = data.getNamePrefix() + data.getName();
                holder.name.setText(name);
                holder.change.setText(data.getPrice());
                // The arrow is passed here after the price style has already set it, so for stocks
                // this call comes last.
                QuoteMapper.setChangeIcon(data.getChangeFlag(), holder.arrow);
            } else {
                AppHelper.setDescriptionText(true,
                        StockDisplayUtil.normalizeDateToKey(data.getUpdateDate(), data.getUpdateTime()),
                        holder.status, true);
                holder.name.setText(data.getName());
                // The price falls back to getFallbackPrice when it is empty.
                holder.change.setText(StockDisplayUtil.defaultIfEmpty(data.getPrice(), data.getFallbackPrice()));
            }

            AppHelper.hideEmptyViews5(
                    holder.turnover,
                    holder.extraRow,
                    holder.ratio,
                    holder.status,
                    holder.liveBadge
            );
            holder.volume.setText(AppHelper.formatRange(data.getVolume(), data.getAltVolume()));
            holder.chgLabels[0].setText(data.getChg());
            holder.chgLabels[1].setText(data.getChgPercent());
        } else {
            holder.code.setText("");
            holder.name.setText("");
            holder.change.setText("");
            holder.volume.setText("");
            holder.status.setText("");
            holder.turnover.setText("");
            holder.ratio.setText("");
            holder.extraRow.removeAllViews();
            holder.change.setTextColor(defaultColor);
            holder.arrow.setVisibility(View.GONE);
            for(TransTextView txt : holder.chgLabels){
                txt.setTextColor(defaultColor);
                txt.setText("");
            }
        }
        return convertView;
    }


    class StockRowHolder {
        TransTextView code;
        TextView badge;
        View divider;
        TransTextView[] chgLabels;
        TransTextView volume;
        TransTextView turnover;
        TransTextView status;
        TransTextView name;
        TransTextView change;
        TransTextView liveBadge;
        TransTextView ratio;
        ImageView arrow;
        LinearLayout extraRow;
        String stockCode;
    }
}
