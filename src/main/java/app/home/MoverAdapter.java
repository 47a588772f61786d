/*
 * Fills a grid of industry mover cells from a list of industry codes and a shared map of quote
 * structs. Each cell reads its industry's struct from the map, then the struct of that industry's
 * lead stock through getLeadCode, and shows the industry name and change above the lead stock's
 * name and changes. The code list and the map are held by reference, so the owner updates them and
 * calls notifyDataSetChanged to redraw. A click stores the chosen code and a sort direction in
 * StockDisplayUtil statics and, depending on the mode given to setMode, switches the main menu.
 */
package app.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.ResourceIds;
import app.resources.ViewIds;

public class MoverAdapter extends BaseAdapter {
    private List<String> codes = new ArrayList<>();
    private Map<String, Object> resultMap;
    /**
     * Selects the click destination in getView; it starts at 0, and a value outside 0 to 3 makes a
     * click record the jump without changing the menu.
     */
    private int mode;

    public MoverAdapter(List<String> codes, Map<String, Object> resultMap) {
        new HashMap();
        mode = 0;
        this.codes = codes;
        this.resultMap = resultMap;
    }

    /**
     * Blanks every text cell so that a recycled view shows nothing from its previous position when
     * the current position has no data.
     */
    private void clearViews(ViewHolder viewHolder) {
        viewHolder.codeText.setText("");
        viewHolder.priceText.setText("");
        viewHolder.nameText.setText("");
        viewHolder.changeText.setText("");
        viewHolder.changeRateText.setText("");
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // The grid always has three cells once any code exists, even with fewer codes; getView
        // clears cells past the end of the list, so with two codes position 2 renders empty.
        if (codes.size() == 0) return 0;
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppHelper.currentActivity)
                    .inflate(ResourceIds.moverItemLayout, parent, false);
            holder = new ViewHolder();

            holder.codeText = (TextView) convertView.findViewById(ViewIds.moverCode);
            holder.priceText = (TransTextView) convertView.findViewById(ViewIds.moverPrice);
            holder.nameText = (TextView) convertView.findViewById(ViewIds.moverName);
            holder.changeText = (TransTextView) convertView.findViewById(ViewIds.moverChange);
            holder.changeRateText = (TransTextView) convertView.findViewById(ViewIds.moverChangeRate);
            holder.container = (LinearLayout) convertView.findViewById(ViewIds.moverContainer);
            // Padding scales with both font scale and screen density; with a font scale of 1.0 and
            // a density of 2.0 it is 20 pixels on each side.
            int pad = (int) (AppHelper.getFontScale() * 10f * AppHelper.density);
            holder.container.setPadding(pad, pad, pad, pad);

            AppHelper.resizeView(holder.codeText, 0, 40);
            AppHelper.resizeView(holder.priceText, 0, 20);
            AppHelper.resizeView(holder.nameText, 0, 60);
            AppHelper.resizeView(holder.changeText, 0, 20);
            AppHelper.resizeView(holder.changeRateText, 0, 20);
            AppHelper.applyTextSize(holder.codeText, 12f);
            AppHelper.applyTextSize(holder.priceText, 18f);
            AppHelper.applyTextSize(holder.nameText, 14f);
            AppHelper.applyTextSize(holder.nameText, 12f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (codes.size() != 0) {
            if (position < codes.size()) {
                String code = codes.get(position);
                // The entry counts only if it is a PorDataStruct; any other object in the shared
                // map is treated as missing.
                PorDataStruct mainData = resultMap.get(code) != null &&
                        (resultMap.get(code) instanceof PorDataStruct)
                        ? (PorDataStruct) resultMap.get(code) : null;
                // If a code is not in resultMap yet, the recycled view is cleared and returned.
                if (mainData == null) {
                    clearViews(holder);
                    convertView.setOnClickListener(null);
                    return convertView;
                } else {
                    holder.codeText.setText(mainData.getIndustryName());
                    holder.priceText.setText(mainData.getIndustryChgPercent());
                    // The first element of the returned style array is used as the text colour for
                    // this change string.
                    Object[] style = AppHelper.buildPriceStyle(AppHelper.appContext, mainData.getIndustryChgPercent());
                    holder.priceText.setTextColor(((Integer) style[0]).intValue());
                    // The lower half of the cell shows the lead stock, found by looking up its
                    // code in the same map; if that entry is missing, the lower views are left as
                    // they are.
                    PorDataStruct subData = resultMap.get(mainData.getLeadCode()) != null &&
                            (resultMap.get(mainData.getLeadCode()) instanceof PorDataStruct)
                            ? (PorDataStruct) resultMap.get(mainData.getLeadCode()) : null;
                    if (subData != null) {
                        if (!TextUtils.isEmpty(subData.getName()))
                            holder.nameText.setText(subData.getName());

                        // The absolute change view is removed from the layout when blank, whereas
                        // the percentage view always stays and shows "--" when blank.
                        if (!StringUtil.isBlankOrNull(subData.getChg())) {
                            holder.changeText.setText(subData.getChg());
                            holder.changeText.setVisibility(View.VISIBLE);
                        } else {
                            holder.changeText.setVisibility(View.GONE);
                        }

                        holder.changeRateText.setText(!StringUtil.isBlankOrNull(subData.getChgPercent()) ?
                                subData.getChgPercent() : "--");
                    }

                    // Direction follows the sign text: "+1.25%" gives descending "D", while
                    // "-0.50%" or an unsigned "0.00%" gives ascending "A". The percent string must
                    // be non-null here.
                    String sortType = mainData.getIndustryChgPercent().startsWith("+") ? "D" : "A";
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click records the industry code, not the lead stock's code,
                            // together with market "36" and the sort direction.
                            StockDisplayUtil.hasPendingJump = true;
                            StockDisplayUtil.pendingJumpCode = code;
                            StockDisplayUtil.selectedMarket = "36";
                            StockDisplayUtil.selectedTitle = sortType;
                            // Modes 1 and 2 open the same menu target and differ only in
                            // pendingMenuIndex.
                            switch (mode) {
                                case 0:
                                    AppHelper.pendingMenuIndex = 1;
                                    ModuleManager.changeMainMenuByChild(80, 3);
                                    break;
                                case 1:
                                    AppHelper.pendingMenuIndex = 1;
                                    ModuleManager.changeMainMenuByChild(92, 2);
                                    break;
                                case 2:
                                    AppHelper.pendingMenuIndex = 2;
                                    ModuleManager.changeMainMenuByChild(92, 2);
                                    break;
                                case 3:
                                    AppHelper.pendingMenuIndex = 1;
                                    ModuleManager.changeMainMenuByChild(93, 1);
                                    break;
                            }
                        }
                    });
                    return convertView;
                }
            }
        }

        // Reached when the list is empty or the position is past its end; the listener is removed
        // so that tapping the blank cell does nothing.
        clearViews(holder);
        convertView.setOnClickListener(null);
        return convertView;
    }

    class ViewHolder {
        TextView codeText;
        TransTextView priceText;
        TextView nameText;
        TransTextView changeText;
        TransTextView changeRateText;
        LinearLayout container;
    }
}
