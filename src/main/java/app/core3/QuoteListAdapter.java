/*
 * Adapts a list of stock codes to quote rows, looking up each row's PorDataStruct by code in a map
 * shared with the owning fragment each time the row is bound. Rows are recycled through a
 * ViewHolder stored as the view tag. Rows with data get text, colours, badges and a direction
 * arrow; rows without data are blanked. A shared click listener reads the row's current code from
 * the tag and passes it to the app navigator.
 */
package app.core3;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.portfolio.GenericListAdapter;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.List;
import java.util.Map;

public class QuoteListAdapter extends GenericListAdapter<String> {

    /**
     * One listener serves every row; it does nothing without a navigator or when the holder's code
     * is empty, and when the fragment is swapped it also turns navigator refresh off and passes
     * false instead of true.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (AppHelper.getNavigator() != null && !TextUtils.isEmpty(holder.stockCode)) {
                if (AppHelper.isFragmentSwapped()) {
                    AppHelper.getNavigator().setRefreshEnabled(false);
                    AppHelper.getNavigator().setLoading(holder.stockCode, false);
                } else {
                    AppHelper.getNavigator().setLoading(holder.stockCode, true);
                }
            }
        }
    };

    private Map<String, Object> dataMap;
    /**
     * Style array returned by buildPriceStyle: text colour at index 0, arrow drawable at 1, arrow
     * visibility at 2; it is rebuilt for every row with data.
     */
    private Object[] colorInfo = null;
    /**
     * Resolved once in the constructor and used to reset colours on rows without data, so a
     * recycled row does not keep an up or down colour.
     */
    private int emptyTextColor;
    private boolean useAltTextColor = false;

    /**
     * The codes are copied into items, so later changes to the caller's list are not seen until
     * items is replaced; dataMap is kept by reference and read on every bind.
     */
    public QuoteListAdapter(List<String> codes, Map<String, Object> dataMap) {
        items.clear();
        items.addAll(codes);
        this.dataMap = dataMap;
        emptyTextColor = AppHelper.resolveColor(ColorIds.default_text);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A view without a tag cannot supply a holder, so it is treated like a missing view and a
        // new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.quote_list_item, parent, false);
            holder = new ViewHolder();
            holder.codeText = (TransTextView) convertView.findViewById(ViewIds.code);
            holder.nameText = (TextView) convertView.findViewById(ViewIds.name);
            AppHelper.applyTextSize(holder.nameText, 14f);
            holder.priceText = (TransTextView) convertView.findViewById(ViewIds.price);
            holder.changeText = (TransTextView) convertView.findViewById(ViewIds.change);
            holder.changePercentText = (TransTextView) convertView.findViewById(ViewIds.change_percent);
            holder.iconLayout = (LinearLayout) convertView.findViewById(ViewIds.badge_layout);
            holder.actionLayout = (LinearLayout) convertView.findViewById(ViewIds.action_layout);
            holder.lastTextView = (TransTextView) convertView.findViewById(ViewIds.last_text);
            holder.flagText = (TransTextView) convertView.findViewById(ViewIds.flag_text);
            holder.ratioText = (TransTextView) convertView.findViewById(ViewIds.ratio);
            holder.turnoverText = (TransTextView) convertView.findViewById(ViewIds.turnover);
            holder.extraText = (TransTextView) convertView.findViewById(ViewIds.extra_info);
            holder.badgeText = (TransTextView) convertView.findViewById(ViewIds.badge);
            holder.statusText = (TransTextView) convertView.findViewById(ViewIds.status);
            // Both entries name the same attribute; the colour falls back to 65280 when the theme
            // lacks it, and the TypedArray is recycled as the framework requires.
            TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.turnover_color, AttrIds.turnover_color});
            int headerColor = typedArray.getColor(0, 65280);
            typedArray.recycle();
            holder.turnoverText.setTextColor(headerColor);
            holder.arrowIcon = (ImageView) convertView.findViewById(ViewIds.arrow);
            // The listener and tag are attached only when the row is created; recycled rows keep
            // them.
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String stockCode = items.get(position);
        // The code is rebound on every call, so a click on a recycled row opens the code it now
        // shows, not the one it was created for.
        holder.stockCode = stockCode;
        PorDataStruct stockData = null;
        // A missing key and a null value both lead to the blank branch below.
        if (dataMap.get(stockCode) != null) {
            stockData = (PorDataStruct) dataMap.get(stockCode);
        }
        if (stockData != null) {
            AppHelper.setLiveBadge(holder.badgeText, stockData.getLiveStatus(), false);
            AppHelper.populateQuoteBadges(stockData, holder.iconLayout, false);
            AppHelper.setStatusBadge(stockData.getStatusFlag(), holder.extraText);
            AppHelper.setDescriptionText(true, StockDisplayUtil.normalizeDateToKey(stockData.getRatioText(), stockData.getRatioFallback()), holder.ratioText, true);
            AppHelper.setRatingLabel(holder.statusText, stockData.getRating(), false);
            holder.codeText.setText(DataLoadScreen.getDisplayName(stockData.getCode()));
            holder.nameText.setText(stockData.getName());
            holder.priceText.setText(StockDisplayUtil.defaultIfEmpty(stockData.getPrice(), stockData.getFallbackPrice()));
            AppHelper.resizeView(holder.arrowIcon, 15, 14);
            holder.turnoverText.setText(AppHelper.formatRange(stockData.getTurnover(), stockData.getTurnoverFallback()));
            holder.changeText.setText(stockData.getChg());
            holder.changePercentText.setText(stockData.getChgPercent());
            // text color, arrow drawable and arrow visibility for the change
            colorInfo = AppHelper.buildPriceStyle(AppHelper.appContext, stockData.getChg());
            // Price and change share colour index 0; the arrow takes its drawable and visibility
            // from the same array, so all three follow the sign handled by buildPriceStyle.
            if (colorInfo != null) {
                holder.priceText.setTextColor((Integer) colorInfo[0]);
                holder.changeText.setTextColor((Integer) colorInfo[0]);
                holder.arrowIcon.setImageDrawable((Drawable) colorInfo[1]);
                holder.arrowIcon.setVisibility((Integer) colorInfo[2]);
                // With the alternate colour enabled, the percent text uses the theme colour only
                // while the trade status is NCP or R, and otherwise matches the change colour.
                if (useAltTextColor) {
                    TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.alt_text_color});
                    int altColor = typedArray.getColor(0, -1);
                    typedArray.recycle();
                    if (UsCoreHelper.isTradeStatusNcp() || UsCoreHelper.isTradeStatusR()) {
                        holder.changePercentText.setTextColor(altColor);
                    } else {
                        holder.changePercentText.setTextColor((Integer) colorInfo[0]);
                    }
                } else {
                    holder.changePercentText.setTextColor((Integer) colorInfo[0]);
                }
            }
            // Runs after every badge and label is filled, so it sees this row's final text.
            AppHelper.hideEmptySiblingViews(holder.extraText, holder.iconLayout, null, holder.ratioText, holder.badgeText, holder.statusText);
        } else {
            // Every field set in the data branch is reset here, along with the icon layout, the
            // colours and the arrow, so no value from the row's previous code remains.
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.priceText.setText("");
            holder.turnoverText.setText("");
            holder.ratioText.setText("");
            holder.extraText.setText("");
            holder.changeText.setText("");
            holder.changePercentText.setText("");
            holder.badgeText.setText("");
            holder.statusText.setText("");
            holder.iconLayout.removeAllViews();
            holder.priceText.setTextColor(emptyTextColor);
            holder.changeText.setTextColor(emptyTextColor);
            holder.changePercentText.setTextColor(emptyTextColor);
            holder.arrowIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached child views of one row, plus the stock code currently bound to it for the click
     * listener.
     */
    class ViewHolder {
        String stockCode;
        TransTextView codeText;
        TextView nameText;
        TransTextView priceText;
        TransTextView changeText;
        TransTextView changePercentText;
        LinearLayout iconLayout;
        LinearLayout actionLayout;
        TransTextView lastTextView;
        TransTextView flagText;
        TransTextView ratioText;
        TransTextView turnoverText;
        TransTextView extraText;
        TransTextView badgeText;
        TransTextView statusText;
        ImageView arrowIcon;

    }
}
