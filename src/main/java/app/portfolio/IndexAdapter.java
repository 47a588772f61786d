/*
 * Renders stock-index quote rows, one per code string in the inherited items list, using the
 * QuoteItem that the caller's indexData map holds for that code. The constructor keeps the
 * caller's maps by reference and reads four theme colors once. getView binds the name, price,
 * change, percent and range, colors them through AppHelper.buildPriceStyle, and for a "LocalIndex"
 * list can add volume, turnover, an icon and advance/decline bars. Each priced row then goes
 * through bindClickTarget, which caches a tab index per code and installs a listener that
 * navigates to that tab. The first "LocalIndex" row is a summary row showing only a volume.
 */
package app.portfolio;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.market2.StructUpdater;
import app.index.QuoteItem;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.HashMap;
import java.util.Map;

public class IndexAdapter extends GenericListAdapter<String> {
    private HashMap<String, QuoteItem> indexData = new HashMap<String, QuoteItem>();
    private Map<String, Drawable> iconMap = new HashMap<String, Drawable>();
    /**
     * Holds the most recent buildPriceStyle result, shared by all rows and overwritten on each
     * bind: slot 0 is a color int, slot 1 an arrow Drawable, slot 2 a View visibility constant.
     */
    Object[] lastColorInfo = null;
    /**
     * Fixed when the adapter is built from AppHelper.screenWidth; for example, a width of 1080
     * gives about 308.6 as the widest a bar group may be drawn.
     */
    private float barMaxWidth = (AppHelper.screenWidth) / 3.5f;
    /**
     * Set to barMaxWidth just before each bar layout and passed on as the scale.
     */
    private float scale;
    /**
     * Only the constructor assigns this, so every cached menu target stays valid for the adapter's
     * lifetime.
     */
    private String listType = "";
    /**
     * Cache from index code to tab index, filled lazily by bindClickTarget; it stores -1 entries
     * as well.
     */
    private HashMap<String, Integer> menuTargets = new HashMap<String, Integer>();

    private int textColor, upColor, downColor, highlightColor;

    public IndexAdapter(String listType, Map<String, Drawable> map, HashMap<String, QuoteItem> indexData) {
        this.listType = listType;
        this.iconMap = map;
        this.indexData = indexData;
        // Requires AppHelper.currentActivity to be set; any attribute the theme does not resolve
        // falls back to white.
        TypedArray arr = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.textColor, AttrIds.upColor, AttrIds.downColor, AttrIds.highlightColor});
        textColor = arr.getColor(0, Color.WHITE);
        upColor = arr.getColor(1, Color.WHITE);
        downColor = arr.getColor(2, Color.WHITE);
        highlightColor = arr.getColor(3, Color.WHITE);
        // The TypedArray must be recycled once its colors are read; nothing reads it after this
        // point.
        arr.recycle();
    }

    // Maps an index code to the tab it opens (cached per code); -1 leaves the row unclickable.
    private void bindClickTarget(String code, View root) {
        final int menuIndex;
        // A code is resolved only once; later binds of the same code read the cached Integer,
        // which is never null because every put stores a primitive.
        if (!menuTargets.containsKey(code)) {
            boolean isLocalIndex = "LocalIndex".equals(listType);
            boolean isChinaIndex = "ChinaIndex".equals(listType);
            if (isLocalIndex) {
                if ("HSIS.HSI".equals(code)) {
                    menuIndex = 0;
                } else if ("HSIS.CEI".equals(code)) {
                    menuIndex = 1;
                } else if ("HSIS.CCI".equals(code)) {
                    menuIndex = 2;
                } else {
                    menuIndex = -1;
                }
            } else if (isChinaIndex) {
                if ("CSI.000010".equals(code)) {
                    menuIndex = 1;
                } else if ("CSI.000009".equals(code)) {
                    menuIndex = 2;
                } else if ("CSI.000002".equals(code)) {
                    menuIndex = 3;
                } else if ("GLOBAL.SZPI".equals(code) || "SZSE.399001".equals(code)) {
                    menuIndex = 4;
                } else if ("GLOBAL.SZ100".equals(code) || "SZSE.399004".equals(code)) {
                    menuIndex = 5;
                } else if ("GLOBAL.SZSI".equals(code) || "SZSE.399015".equals(code)) {
                    menuIndex = 6;
                } else {
                    menuIndex = -1;
                }
            } else {
                menuIndex = -1;
            }

            // Caching -1 too means codes that match nothing skip this string chain on later binds.
            menuTargets.put(code, menuIndex);
        } else {
            menuIndex = menuTargets.get(code);
        }

        // Rows are recycled, so the listener is set or cleared on every bind; otherwise a row
        // could keep the click target of the code it showed before.
        if (menuIndex != -1) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isLocalIndex = "LocalIndex".equals(listType);
                    boolean isChinaIndex = "ChinaIndex".equals(listType);
                    // The target tab travels through AppHelper.pendingMenuIndex, which is set
                    // before changeMenu(2) switches the main menu.
                    if (isLocalIndex) {
                        AppHelper.pendingMenuIndex = menuIndex;
                        AppHelper.primaryFragment.changeMenu(2);
                    } else if (isChinaIndex && AppHelper.isFeatureDisabled()) {
                        // When menu 92 is already current, the page is selected directly on the
                        // primary fragment; otherwise the index is parked and the main menu is
                        // switched with changeMainMenuByChild(92, 4).
                        if (ModuleManager.curMenuId == 92) {
                            ((TabPagerFragment) AppHelper.primaryFragment).selectPage(menuIndex);
                        } else {
                            AppHelper.pendingMenuIndex = menuIndex;
                            ModuleManager.changeMainMenuByChild(92, 4);
                        }
                    }
                }
            });
        } else {
            root.setOnClickListener(null);
        }
    }

    /**
     * Caches a row's child views so that a recycled row is rebound without repeated findViewById
     * calls; it is stored as the row view's tag.
     */
    class IndexHolder {
        TextView codeView;
        TransTextView lastPriceView, changeView, percentView, rangeView, volumeView, turnoverView, upValueView, highValueView, lowValueView, upBar, barTextView, downBar;
        ImageView arrowView;
        LinearLayout detailLayout, extraLayout;
        ImageView iconView;
        ProgressBar progressView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        IndexHolder holder;
        // A new row is inflated only when there is no recycled view to reuse.
        if (view == null) {
            holder = new IndexHolder();
            view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.indexRow, viewGroup, false);
            holder.codeView = (TextView) view.findViewById(ViewIds.nameText);
            holder.lastPriceView = (TransTextView) view.findViewById(ViewIds.lastPriceText);
            holder.changeView = (TransTextView) view.findViewById(ViewIds.indexChangeText);
            holder.percentView = (TransTextView) view.findViewById(ViewIds.percentText);
            holder.volumeView = (TransTextView) view.findViewById(ViewIds.volumeText);
            holder.turnoverView = (TransTextView) view.findViewById(ViewIds.turnoverText);
            holder.arrowView = (ImageView) view.findViewById(ViewIds.indexArrowImage);
            holder.detailLayout = (LinearLayout) view.findViewById(ViewIds.detailLayout);
            holder.extraLayout = (LinearLayout) view.findViewById(ViewIds.extraLayout);
            holder.rangeView = (TransTextView) view.findViewById(ViewIds.rangeText);
            holder.upValueView = (TransTextView) view.findViewById(ViewIds.upValueText);
            holder.highValueView = (TransTextView) view.findViewById(ViewIds.highValueText);
            holder.lowValueView = (TransTextView) view.findViewById(ViewIds.lowValueText);
            holder.upBar = (TransTextView) view.findViewById(ViewIds.upBar);
            holder.barTextView = (TransTextView) view.findViewById(ViewIds.barText);
            holder.downBar = (TransTextView) view.findViewById(ViewIds.downBar);
            holder.iconView = (ImageView) view.findViewById(ViewIds.iconImage);
            holder.progressView = (ProgressBar) view.findViewById(ViewIds.progressBar);

            // These colors are applied once per inflated row, so a recycled row keeps the mapping
            // that was in force when it was created.
            holder.highValueView.setTextColor(highlightColor);
            // When SettingHelper.upDownColor is 0, the two colors swap: the up value and up bar
            // take downColor, and the low value and down bar take upColor.
            if (SettingHelper.upDownColor == 0) {
                holder.upValueView.setTextColor(downColor);
                holder.upBar.setBackgroundColor(downColor);
                holder.lowValueView.setTextColor(upColor);
                holder.downBar.setBackgroundColor(upColor);
            } else {
                holder.upValueView.setTextColor(upColor);
                holder.upBar.setBackgroundColor(upColor);
                holder.lowValueView.setTextColor(downColor);
                holder.downBar.setBackgroundColor(downColor);
            }

            view.setTag(holder);
        } else {
            holder = (IndexHolder) view.getTag();
        }

        AppHelper.applyTextSize(holder.codeView,16.0F);

        // Looks up the quote by this row's code; when no quote is stored, the view is returned
        // without rebinding.
        QuoteItem v = indexData.get(items.get(i));
        if (v != null) {
            holder.codeView.setText(v.getName());

            // A summary row puts the volume in the price slot in plain text color, hides the
            // change, percent, arrow, range and extra details, and cannot be clicked.
            if (i == 0 && listType.equals("LocalIndex")) {
                holder.lastPriceView.setText(v.getVolume());
                holder.lastPriceView.setTextColor(textColor);
                view.setOnClickListener(null);
                holder.extraLayout.setVisibility(View.GONE);
                holder.rangeView.setVisibility(View.GONE);
                holder.percentView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.changeView.setVisibility(View.GONE);
            } else {
                holder.lastPriceView.setText(v.getNominal());
                // Restores the views that a summary row may have hidden before this view was
                // recycled.
                holder.rangeView.setVisibility(View.VISIBLE);
                holder.changeView.setVisibility(View.VISIBLE);
                holder.percentView.setVisibility(View.VISIBLE);
                holder.changeView.setText(v.getChange());


                // A percent of "1.25" shows as "(1.25%)"; an empty percent clears the text.
                if (!(v.getChangePercent().equals("")))
                    holder.percentView.setText("(" + v.getChangePercent() + "%)");
                else
                    holder.percentView.setText("");

                // The range is blank only when both ends are empty; low "100" and high "120" give
                // "100-120", and an empty low with high "120" gives "-120".
                if (!(v.getHigh().equals("") && v.getLow().equals("")))
                    holder.rangeView.setText(v.getLow() + "-" + v.getHigh());
                else
                    holder.rangeView.setText("");

                lastColorInfo = AppHelper.buildPriceStyle(AppHelper.appContext, v.getChange());
                // On a null style, the price, change and percent keep whatever colors and arrow
                // they had before.
                if (lastColorInfo != null) {
                    holder.lastPriceView.setTextColor((int) lastColorInfo[0]);
                    holder.changeView.setTextColor((int) lastColorInfo[0]);
                    holder.percentView.setTextColor((int) lastColorInfo[0]);
                    holder.arrowView.setImageDrawable((Drawable) lastColorInfo[1]);
                    holder.arrowView.setVisibility((int) lastColorInfo[2]);

                    AppHelper.resizeView(holder.arrowView, 15, 14);
                }
                // Extra details need StructUpdater.counter to be 1, a "LocalIndex" list and a code
                // other than "HSIS.AOI"; inside that, either the feature must be disabled or the
                // quote must not be delayed.
                if (StructUpdater.counter == 1 && listType.equals("LocalIndex") && !v.getCode().equals("HSIS.AOI")) {
                    if (AppHelper.isFeatureDisabled() || !AppHelper.isDelayedQuote()) {
                        holder.extraLayout.setVisibility(View.VISIBLE);
                        holder.volumeView.setText(v.getVolume());
                        holder.turnoverView.setText(v.getTurnover());

                        // A key present with a null Drawable shows an empty, unclickable icon; an
                        // absent key shows the progress spinner in the icon's place.
                        if (iconMap.containsKey(items.get(i))) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.progressView.setVisibility(View.GONE);
                            holder.iconView.setImageDrawable(iconMap.get(items.get(i)));
                            if (iconMap.get(items.get(i)) != null) {
                                // The code is put in the tag so that iconClickListener knows which
                                // chart to open.
                                holder.iconView.setTag(v.getCode());
                                holder.iconView.setOnClickListener(iconClickListener);
                            } else {
                                holder.iconView.setOnClickListener(null);
                            }
                        } else {
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.iconView.setVisibility(View.GONE);
                            holder.iconView.setImageDrawable(null);
                            holder.iconView.setOnClickListener(null);
                        }

                        // The bars are sized from the up, down and unchanged counts against
                        // barMaxWidth; with no count data the bars keep their earlier layout.
                        if (v.getAdQuoteData() != null) {
                            scale = barMaxWidth;
                            long up = v.getAdQuoteData().getUp();
                            long down = v.getAdQuoteData().getDown();
                            long unch = v.getAdQuoteData().getNoChange();

                            AppHelper.layoutVolumeBars(holder.upBar, holder.barTextView, holder.downBar, up, down, unch, scale);
                        }
                    } else
                        holder.extraLayout.setVisibility(View.GONE);
                } else
                    holder.extraLayout.setVisibility(View.GONE);

                //set click
                bindClickTarget(v.getCode(), view);
            }
        }
        return view;
    }

    /**
     * One listener serves every icon and reads the index code from the tapped view's tag; a null
     * or empty tag is ignored.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty((String) view.getTag())) {
                String chartCode = (String) view.getTag();
                // The back-navigation flag is raised before the chart opens with the "I5"
                // argument.
                AppHelper.isChartBackNav = true;
                AppHelper.openChart(AppHelper.currentActivity, chartCode.toString(), "I5");
            }
        }
    };

}
