/*
 * Binds a list of quote codes to rows that show code, name, price, volume, change and several
 * badges. updateData replaces the codes and the per-code data map and refreshes every row; each
 * bind looks up its code and fills the row only when the data is a PorDataStruct. The mode chosen
 * at construction picks how the name and secondary badge are filled, and in compact mode the name
 * text does not auto-size. Tapping a row makes its code the primary quote and switches the main
 * menu.
 */
package app.home;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.raldelia.QuoteMapper;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.PriceViewHolder> {
    /**
     * Mode values compared in onCreateViewHolder (compact) and onBindViewHolder (named); any other
     * value behaves like the default.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_NAMED = 1;
    public static int MODE_COMPACT = 2;
    private List<String> codes = new ArrayList<>();
    private Map<String, Object> dataByCode = new HashMap<>();
    private int mode;

    /**
     * Style array for the most recently bound row: index 0 is the text color, 1 the trend icon
     * drawable and 2 the icon visibility, as the casts in onBindViewHolder read them.
     */
    Object[] lastColors = null;
    /**
     * One listener serves every row; it finds the row's holder through the view tag set in
     * onCreateViewHolder and reads the code bound last.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PriceViewHolder holder = (PriceViewHolder) v.getTag();
            AppHelper.setPrimaryQuoteCode(holder.itemCode);
            ModuleManager.changeMainMenuByChild(40, 0);
        }
    };

    public PriceListAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.priceListItem, parent, false);
        AppHelper.resizeView(currentView, -1, 49);
        final PriceViewHolder lvh = new PriceViewHolder(currentView);
        lvh.trendIcon = (ImageView) currentView.findViewById(ViewIds.trendIcon);
        lvh.codeText = (TransTextView) currentView.findViewById(ViewIds.codeText);
        lvh.nameText = (TextView) currentView.findViewById(ViewIds.nameText);
        AppHelper.applyTextSize(lvh.nameText, 14f);
        // Outside compact mode the name shrinks uniformly in 1 dip steps, between 1 and 16 dip, to
        // fit its space.
        if (mode != MODE_COMPACT) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(lvh.nameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(lvh.nameText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        lvh.priceText = (TransTextView) currentView.findViewById(ViewIds.priceText);
        lvh.volumeText = (TransTextView) currentView.findViewById(ViewIds.volumeText);
        lvh.changeText = (TransTextView) currentView.findViewById(ViewIds.changeText);
        lvh.changePercentText = (TransTextView) currentView.findViewById(ViewIds.changePercentText);

        lvh.badgeRow = (LinearLayout) currentView.findViewById(ViewIds.badgeRow);
        lvh.secondaryBadge = (TransTextView) currentView.findViewById(ViewIds.secondaryBadge);
        lvh.marketBadge = (TransTextView) currentView.findViewById(ViewIds.marketBadge);
        lvh.ratioBadge = (TransTextView) currentView.findViewById(ViewIds.ratioBadge);
        lvh.tagBadge = (TransTextView) currentView.findViewById(ViewIds.tagBadge);
        lvh.extraBadge = (TransTextView) currentView.findViewById(ViewIds.extraBadge);

        currentView.setOnClickListener(itemClickListener);
        // Must be set for itemClickListener, which casts the tag back to a PriceViewHolder.
        currentView.setTag(lvh);
        return lvh;
    }

    @Override
    public void onBindViewHolder(@NonNull PriceViewHolder vh, int position) {

        String code = codes.get(position);
        // Stored before the data check so a tap still reports the code even when the row has no
        // data.
        vh.itemCode = code;

        PorDataStruct struct = null;
        // With no entry, or one of another type, the row's views are left as they are.
        if (dataByCode.get(code) != null && dataByCode.get(code) instanceof PorDataStruct) {
            struct = (PorDataStruct) dataByCode.get(code);
        }
        if (struct != null) {
            vh.codeText.setText(StockDisplayUtil.getCodeSuffix(struct.getCode()));
            // Shows the fallback price when the main price is empty.
            vh.priceText.setText(StockDisplayUtil.defaultIfEmpty(struct.getPrice(), struct.getFallbackPrice()));
            AppHelper.resizeView(vh.trendIcon, 15, 14);
            vh.volumeText.setText(AppHelper.formatRange(struct.getVolume(), struct.getTurnover()));
            vh.changeText.setText(struct.getChg());
            vh.changePercentText.setText(struct.getChgPercent());
            // Colors come from the change text, so the price, change and percentage share one
            // color.
            lastColors = AppHelper.buildPriceStyle(AppHelper.appContext, struct.getChg());
            if (lastColors != null) {
                vh.priceText.setTextColor((Integer) lastColors[0]);
                vh.changeText.setTextColor((Integer) lastColors[0]);
                vh.changePercentText.setTextColor((Integer) lastColors[0]);
                vh.trendIcon.setImageDrawable((Drawable) lastColors[1]);
                vh.trendIcon.setVisibility((Integer) lastColors[2]);
            }
            AppHelper.setLiveBadge(vh.tagBadge, struct.getLiveFlag(), false);
            AppHelper.populateQuoteBadges(struct, vh.badgeRow, false);
            AppHelper.setStatusBadge(struct.getStatus(), vh.marketBadge);
            AppHelper.setRatingLabel(vh.extraBadge, struct.getRating(), false);
            if (mode == MODE_NAMED) {
                // In English with a non-empty prefix, prefix "A" and name "B" give "A B";
                // otherwise they are joined directly as "AB".
                String usedName = SettingHelper.checkLan(SettingHelper.ENG) && !TextUtils.isEmpty(struct.getNamePrefix()) ? struct.getNamePrefix() + " " + struct.getName() : struct.getNamePrefix() + struct.getName();
                vh.nameText.setText(usedName);
                AppHelper.setDescriptionText(false, struct.getNamePrefix(), vh.secondaryBadge, true);
                QuoteMapper.setChangeIcon(struct.getChangeFlag(), vh.trendIcon);
            } else {
                vh.nameText.setText(struct.getName());
                AppHelper.setDescriptionText(true, StockDisplayUtil.normalizeDateToKey(struct.getDate(), struct.getTime()), vh.secondaryBadge, true);
                AppHelper.setTagText(struct.getTagText(), vh.ratioBadge, true);
            }
            // Runs after every badge is filled, so which siblings are empty reflects this binding.
            AppHelper.hideEmptySiblingViews(vh.marketBadge, vh.badgeRow, vh.ratioBadge, vh.secondaryBadge, vh.tagBadge, vh.extraBadge);
        }
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        ImageView trendIcon;
        TransTextView codeText;
        TextView nameText;
        TransTextView priceText;
        TransTextView volumeText;
        TransTextView changeText;
        TransTextView changePercentText;
        LinearLayout badgeRow;
        TransTextView secondaryBadge;
        TransTextView marketBadge;
        TransTextView ratioBadge;
        TransTextView tagBadge;
        TransTextView extraBadge;
        String itemCode;

        public PriceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * Copies into the adapter's own list and map, so later changes to the caller's collections do
     * not affect what is shown until updateData runs again.
     */
    public void updateData(List<String> codes, Map<String, Object> data) {
        this.codes.clear();
        this.codes.addAll(codes);
        dataByCode.clear();
        dataByCode.putAll(data);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so the same code gets a different id when it moves to another row.
        return i;
    }
}
