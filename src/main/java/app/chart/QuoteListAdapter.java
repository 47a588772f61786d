/*
 * Shows a list of quote rows, where each row is a ViewPager with one page for the primary code at
 * that position and an optional second page for the secondary code at the same position. The
 * constructor measures the page layout once to get fixed row heights and reads the theme colours.
 * getView then reuses or builds a PairRowHolder, adds or removes the second page, and binds each
 * page through bindItem, which ends in bindDetail. Finally it sizes the pager from the inherited
 * selectedIndex. The selected row also receives the shared headerView and footerView, and page
 * changes are stored in sparseValues and in the global AppHelper.quoteCode.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import k4.VcmData;
import app.model.NamedDepthEntry;
import k4.VcmRecord;
import app.model.NamedDepthMap;
import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.widget.LoopPagerAdapter;
import app.widget.PageIndicator;
import app.widget.PageSelectListener;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FutureClickView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuoteListAdapter extends SelectableAdapter {

    /**
     * Theme colours read once in the constructor. The rise/fall pairs colour page 0 or valid
     * items, and the flat pairs colour the other page or invalid items, split by whether the row
     * is selected.
     */
    private int textHighlightColor;
    private int riseBgColor;
    private int riseBgAltColor;
    private int fallBgColor;
    private int fallBgAltColor;
    private int fallTextColor;
    private int flatBgColor;
    private int flatBgAltColor;
    private int flatTextBgColor;
    private int flatTextAltBgColor;
    private int flatTextColor;
    /**
     * Natural height of a page with both the divider and the levels container hidden; unselected
     * rows use this height.
     */
    private int collapsedHeight;
    /**
     * Height of a page with the divider shown but the levels container still hidden; a selected
     * row whose first item has index above 1 uses this height.
     */
    private int expandedHeight;
    /**
     * A third of screenDpi, truncated by the int cast (480 gives 160, 320 gives 106). Each levels
     * container and each shared header/footer view gets this height.
     */
    private int pagerExtraHeight;
    /**
     * Full height of a selected row with its levels open, for example 300 + 160 = 460.
     */
    private int pagerHeight;

    /**
     * Passed unchanged to every row's PageIndicator.
     */
    private PullToRefreshLayout refreshLayout;
    /**
     * Containers that held the shared header and footer views just before they last moved to
     * another row.
     */
    private LinearLayout previousRowTwo, previousRowFour;

    /**
     * Position i in codes pairs with position i in secondaryCodes to form one row. The map is kept
     * by reference, so later changes the caller makes to it show up at the next bind.
     */
    public QuoteListAdapter(List<String> stocks1, List<String> stocks2,
                            Map<String, QuoteItem> stockMap, ItemSelectListener selectListener, PullToRefreshLayout refreshLayout) {
        this.codes.clear();
        secondaryCodes.clear();
        this.codes.addAll(stocks1);
        secondaryCodes.addAll(stocks2);
        this.itemMap = stockMap;
        this.refreshLayout = refreshLayout;
        this.selectListener = selectListener;
        // Must be set before the measuring inflate below, which uses it.
        this.inflater = LayoutInflater.from(AppHelper.currentActivity);

        // Inflated with no parent only so it can be measured; this page is never attached to the
        // list.
        final View container = inflater.inflate(ResourceIds.quotePage, null);
        final View indicatorRow = container.findViewById(ViewIds.divider);
        final View actionStrip = container.findViewById(ViewIds.levelsContainer);

        // Measure the page once without and once with the divider row
        indicatorRow.setVisibility(View.GONE);
        actionStrip.setVisibility(View.GONE);
        // Passing UNSPECIFIED as the whole spec measures at natural size with no width or height
        // limit.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        collapsedHeight = container.getMeasuredHeight();

        // The levels strip stays GONE here, so expandedHeight exceeds collapsedHeight only by the
        // divider row.
        indicatorRow.setVisibility(View.VISIBLE);
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        expandedHeight = container.getMeasuredHeight();

        pagerExtraHeight = (int) (AppHelper.screenDpi / 3.0f);
        pagerHeight = expandedHeight + pagerExtraHeight;

        // The order of this array fixes each colour's index in the TypedArray, so the reads below
        // must keep it. For example, index 2 is textHighlightColor, not a rise colour. Any
        // attribute the theme does not resolve falls back to black.
        final int[] colorAttrs = new int[]{AttrIds.riseBgColor, AttrIds.riseBgAltColor, AttrIds.textHighlightColor, AttrIds.fallBgColor, AttrIds.fallBgAltColor, AttrIds.fallTextColor, AttrIds.flatBgColor, AttrIds.flatBgAltColor, AttrIds.flatTextBgColor, AttrIds.flatTextAltBgColor, AttrIds.flatTextColor};
        final TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(colorAttrs);
        // Filled with 0..n-1, so indices[k] is always k and the reads below use plain positions.
        final int[] indices = new int[a.length()];

        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }

        riseBgColor = a.getColor(indices[0], Color.BLACK);
        riseBgAltColor = a.getColor(indices[1], Color.BLACK);
        textHighlightColor = a.getColor(indices[2], Color.BLACK);
        fallBgColor = a.getColor(indices[3], Color.BLACK);
        fallBgAltColor = a.getColor(indices[4], Color.BLACK);
        fallTextColor = a.getColor(indices[5], Color.BLACK);
        flatBgColor = a.getColor(indices[6], Color.BLACK);
        flatBgAltColor = a.getColor(indices[7], Color.BLACK);
        flatTextBgColor = a.getColor(indices[8], Color.BLACK);
        flatTextAltBgColor = a.getColor(indices[9], Color.BLACK);
        flatTextColor = a.getColor(indices[10], Color.BLACK);

        // The TypedArray must not be read after this call, so every colour is copied into a field
        // first.
        a.recycle();
    }

    /**
     * Both optional views are hidden first so a reused page does not keep the previous item's
     * state. With an entry present, the selected row shows the time and price range, and other
     * rows get the status badge instead.
     */
    private void bindDetail(VcmData detailData, int marketType, QuoteRowHolder holder, int position) {
        holder.extraRow.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);

        if (detailData == null) {
            return;
        }

        VcmRecord metrics = detailData.getEntry();
        if (metrics != null) {
            if (selectedIndex == position) {
                holder.extraRow.setVisibility(View.VISIBLE);
                // Drops the last three characters of the start time, so "09:30:00" shows as
                // "09:30". The string needs at least three characters or substring throws.
                holder.titleText.setText(metrics.getStartTime().substring(0, metrics.getStartTime().length() - 3));
                holder.subtitleText.setText(AppHelper.formatRange(StringUtil.formatFixed4(metrics.getLowerPrice(), marketType),
                        StringUtil.formatFixed4(metrics.getUpperPrice(), marketType)));
            } else {
                AppHelper.setSpecialBadge(holder.statusText, true, true);
            }
        }
    }

    /**
     * Called from getView with the pager's current page and from the page listener with the newly
     * selected page. Page 0 uses the rise/fall colours and any other page uses the flat colours.
     */
    private void updateRowBackground(PairRowHolder holder, int pageIndex) {
        if (holder.position == selectedIndex) {
            holder.itemView.setBackgroundColor(pageIndex == 0 ? riseBgColor : flatBgColor);
            holder.headerLayout.setBackgroundColor(pageIndex == 0 ? riseBgAltColor : flatBgAltColor);
        } else {
            holder.itemView.setBackgroundColor(pageIndex == 0 ? fallBgColor : flatTextBgColor);
            holder.headerLayout.setBackgroundColor(pageIndex == 0 ? fallBgAltColor : flatTextAltBgColor);
        }
    }

    /**
     * Fills one page from a QuoteItem and then hands off to bindDetail. A null item returns at
     * once and writes nothing to the page.
     */
    private void bindItem(int position, QuoteItem item, QuoteRowHolder holder) {
        if (item != null) {
            final String code = item.getCode();
            holder.nameText.setText(item.getNominal());
            // Change and change percent are joined by two spaces in one view.
            holder.priceText.setText(item.getChange() + "  " + item.getChangePercent());

            // The array's layout follows from the casts: [0] is a text colour int, [1] a drawable
            // and [2] a View visibility constant.
            final Object[] visuals = AppHelper.buildPriceStyle(AppHelper.appContext, item.getChange());
            holder.nameText.setTextColor((int) visuals[0]);
            holder.priceText.setTextColor((int) visuals[0]);
            holder.iconView.setImageDrawable((Drawable) visuals[1]);
            holder.iconView.setVisibility((int) visuals[2]);

            // Read from the theme on every bind, with black when the attribute is unset; it
            // colours the change views when the change is zero or empty.
            TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.defaultTextColor});
            final int defaultTextColor = ta.getColor(0, Color.BLACK);
            ta.recycle();


            // changePctText starts with the raw text, and the language branch below may then
            // replace it with a sign-free copy.
            holder.changeText.setText(item.getTrend());
            holder.changePctText.setText(item.getChangeText());
            if (!TextUtils.isEmpty(item.getChangeText())) {
                holder.changeText.setVisibility(View.VISIBLE);
                // English keeps the sign. Other languages strip it: replace removes every '-' or
                // '+' in the string, so "-1.25" shows as "1.25".
                if("eng".equals(SettingHelper.getNotificationLanCode())) {
                    holder.changePctText.setText(item.getChangeText());
                } else {
                    if (item.getChangeText().startsWith("-")) {
                        holder.changePctText.setText(item.getChangeText().replace("-", ""));
                    }
                    if (item.getChangeText().startsWith("+")) {
                        holder.changePctText.setText(item.getChangeText().replace("+", ""));
                    }
                }
                // The colour comes from the raw text, sign included, so stripping the displayed
                // sign never changes the colour. For example, "+0.50" gets the up colour, "-0.50"
                // the down colour and "0.00" the default colour.
                if (StringUtil.parseDoubleSafe(item.getChangeText()) > 0) {
                    holder.changeText.setTextColor(AppHelper.getUpDownTextColor(true));
                    holder.changePctText.setTextColor(AppHelper.getUpDownTextColor(true));
                } else if (StringUtil.parseDoubleSafe(item.getChangeText()) < 0) {
                    holder.changeText.setTextColor(AppHelper.getUpDownTextColor(false));
                    holder.changePctText.setTextColor(AppHelper.getUpDownTextColor(false));
                } else {
                    holder.changeText.setTextColor(defaultTextColor);
                    holder.changePctText.setTextColor(defaultTextColor);
                }
            } else {
                // With no change text only changeText is hidden; changePctText stays visible with
                // its empty text.
                holder.changeText.setVisibility(View.GONE);
                holder.changeText.setTextColor(defaultTextColor);
                holder.changePctText.setTextColor(defaultTextColor);

            }

            // Views are filled from the getters exactly as paired here; for example, bidText shows
            // the VWAP and lotText shows the bid price.
            holder.bidText.setText(item.getVwap());
            holder.askText.setText(item.getAskPrice());
            holder.lotText.setText(item.getBidPrice());
            holder.highText.setText(item.getHigh());
            holder.lowText.setText(item.getLow());
            holder.openText.setText(item.getOpen());
            holder.closeText.setText(item.getTurnover());
            holder.turnoverText.setText(item.getVolume());
            holder.volumeText.setText(item.getShares());
            holder.marketText.setText(item.getRatio());

            // With no depth data all ten levels on both sides are blanked.
            final NamedDepthMap depth = item.getDepth();
            if (depth == null) {
                for (int i = 0; i < holder.askPrices.length; i++) {
                    holder.askPrices[i].setText("");
                    holder.bidPrices[i].setText("");
                    holder.askVolumes[i].setText("");
                    holder.bidVolumes[i].setText("");
                }
            } else {
                // NamedDepthMap is used as a Map from key to entry. Only a non-empty map is read,
                // and a level whose key is missing or null is not written.
                final Map<String, NamedDepthEntry> depthMap = depth;
                if (depthMap != null && depthMap.size() > 0) {
                    for (int i = 0; i < holder.askPrices.length; i++) {
                        // Depth levels are keyed by index plus side, e.g. "0A" and "0B"
                        final String askKey = i + "A";
                        final String bidKey = i + "B";
                        if (depthMap.containsKey(askKey) && depthMap.get(askKey) != null) {
                            holder.askPrices[i].setText(MarketUtil.formatQuantity(depthMap.get(askKey).getAskPrefix(), depthMap.get(askKey).getAskSuffix(), code));
                            // The suffix appears in parentheses beside the level, so "12" becomes
                            // "(12)"; an empty suffix sets null text.
                            holder.askVolumes[i].setText(depthMap.get(askKey).getAskSuffix().equals("") ? null : "(" + depthMap.get(askKey).getAskSuffix() + ")");
                        }

                        if (depthMap.containsKey(bidKey) && depthMap.get(bidKey) != null) {
                            holder.bidPrices[i].setText(MarketUtil.formatQuantity(depthMap.get(bidKey).getBidPrefix(), depthMap.get(bidKey).getBidSuffix(), code));
                            holder.bidVolumes[i].setText(depthMap.get(bidKey).getBidSuffix().equals("") ? null : "(" + depthMap.get(bidKey).getBidSuffix() + ")");
                        }
                    }
                }
            }

            // The strike is the text between the first '.' and the last two characters, plus a
            // suffix string; for "AB.1500012" this gives "15000". With no '.', indexOf returns -1
            // and the slice starts at 0.
            final String strike = code.substring(code.indexOf(".") + 1, code.length() - 2) + AppHelper
                    .getString2(StringIds.strikeSuffix);

            // The last two characters are the month. English maps them through Integer.valueOf to
            // a month name ("12" becomes monthName(12)), which throws if they are not digits.
            // Other languages append a month suffix to the digits.
            final String expiry = "eng".equals(SettingHelper.getNotificationLanCode()) ?MarketUtil.monthName(Integer.valueOf(code.substring(code.length() - 2))) :
                    code.substring(code.length() - 2) + AppHelper.getString2(StringIds.monthSuffix);

            final String side = item.getValid() ? AppHelper.getString2(StringIds.validLabel) :
                    AppHelper.getString2(StringIds.invalidLabel);

            // The tag reads "strike expiry(side)". A selected row whose detail entry is valid
            // drops the strike.
            holder.tagText.setText(strike + " " + expiry + "(" + side + ")");
            if (selectedIndex == position) {
                if (item.getDetail() != null && item.getDetail().getEntry() != null && item.getDetail().getEntry().isValid()) {
                    holder.tagText.setText(expiry + "(" + side + ")");
                }
                // The selected row hides the action button and uses highlight text on the rise
                // (valid) or flat (invalid) colours. Unselected rows show the button and use the
                // fall or flatText colours.
                holder.actionButton.setVisibility(View.GONE);
                if (item.getValid()) {
                    holder.levelsFooter.setBackgroundColor(riseBgAltColor);
                    holder.tagText.setBackgroundColor(riseBgColor);
                    holder.tagText.setTextColor(textHighlightColor);
                } else {
                    holder.levelsFooter.setBackgroundColor(flatBgAltColor);
                    holder.tagText.setBackgroundColor(flatBgColor);
                    holder.tagText.setTextColor(textHighlightColor);
                }
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                if (item.getValid()) {
                    holder.levelsFooter.setBackgroundColor(fallBgAltColor);
                    holder.tagText.setBackgroundColor(fallBgColor);
                    holder.tagText.setTextColor(fallTextColor);
                } else {
                    holder.levelsFooter.setBackgroundColor(flatTextAltBgColor);
                    holder.tagText.setBackgroundColor(flatTextBgColor);
                    holder.tagText.setTextColor(flatTextColor);
                }
            }

            // A new listener is set on every bind and captures this item's code. A click stores
            // the code globally before the chart opens with it.
            holder.levelsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.quoteCode = code;
                    AppHelper.openChart(AppHelper.currentActivity, AppHelper.quoteCode, "I5");
                }
            });

            bindDetail(item.getDetail(), item.getMarketType(), holder, position);
        }
    }

    @Override
    public int getCount() {
        // Row count follows the primary list only; the secondary list may be shorter, and getView
        // checks its size.
        return codes.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the primary-page item only, or null when the map has no entry for that code.
        return itemMap.get(codes.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Set when the shared header or footer view moves into this row, so the whole list is
        // redrawn afterwards.
        boolean relayoutRequired = false;
        final PairRowHolder holder;
        View rootView;
        // A new row inflates two pages from the same layout, puts both into one list behind a
        // LoopPagerAdapter, and keeps everything in a holder stored as the view's tag for reuse.
        if (convertView == null) {
            holder = new PairRowHolder();
            rootView = inflater.inflate(ResourceIds.quotePairRow, viewGroup, false);
            holder.itemView = rootView;
            holder.headerLayout = rootView.findViewById(ViewIds.headerLayout);
            holder.pager = rootView.findViewById(ViewIds.pager);
            holder.pages = new ArrayList<>();
            holder.firstPage = inflater.inflate(ResourceIds.quotePage, null);
            holder.secondPage = inflater.inflate(ResourceIds.quotePage, null);
            holder.pages.add(holder.firstPage);
            holder.pages.add(holder.secondPage);
            holder.indicatorLayout = rootView.findViewById(ViewIds.pageIndicator);
            // The callback reads holder.position when it fires, so a recycled row reports its
            // current position. It points the global quote code at the matching list, stores the
            // page in sparseValues for later restore, and recolours the row.
            holder.pageListener = new PageIndicator(2, new PageSelectListener() {
                @Override
                public void onPageSelected(int index) {
                    if (index == 0) {
                        AppHelper.quoteCode = codes.get(holder.position);
                    } else {
                        AppHelper.quoteCode = secondaryCodes.get(holder.position);
                    }
                    sparseValues.put(holder.position, index);

                    updateRowBackground(holder, index);
                }
            }, holder.indicatorLayout, refreshLayout);
            holder.pager.setOnPageChangeListener(holder.pageListener);
            holder.pagerAdapter = new LoopPagerAdapter(holder.pages);
            holder.pager.setAdapter(holder.pagerAdapter);

            holder.firstHolder = new QuoteRowHolder(holder.firstPage, rootView);
            holder.secondHolder = new QuoteRowHolder(holder.secondPage, rootView);

            rootView.setTag(holder);
        } else {
            holder = (PairRowHolder) convertView.getTag();
            rootView = convertView;
        }

        // Must be set before the background update and before any page callback, because both read
        // it.
        holder.position = position;
        updateRowBackground(holder, holder.pager.getCurrentItem());

        // The second page exists only when the secondary list has a non-empty code at this
        // position. Any change to the page list is followed by a fresh adapter, since the pager is
        // given the list only through the adapter.
        if (secondaryCodes != null && secondaryCodes.size() > position && !TextUtils.isEmpty(secondaryCodes.get(position))) {
            if (!holder.pages.contains(holder.secondPage)) {
                holder.pages.add(holder.secondPage);
                holder.pagerAdapter = new LoopPagerAdapter(holder.pages);
                holder.pager.setAdapter(holder.pagerAdapter);
                holder.indicatorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The pager goes to page 0 before the second page is removed, so the current item
            // never points past the shrunken list. INVISIBLE keeps the indicator's space, so row
            // layout does not shift.
            if (holder.pages.contains(holder.secondPage)) {
                holder.pager.setCurrentItem(0, false);
                holder.pagerAdapter.notifyDataSetChanged();
                holder.pages.remove(holder.secondPage);
                holder.pagerAdapter = new LoopPagerAdapter(holder.pages);
                holder.pager.setAdapter(holder.pagerAdapter);
                holder.indicatorLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Both pages are bound on every call; bindItem does nothing for a null item.
        final QuoteItem first = itemAt(codes, position);
        bindItem(position, first, holder.firstHolder);
        QuoteItem second;
        second = itemAt(secondaryCodes, position);
        bindItem(position, second, holder.secondHolder);

        // Height choice: unselected rows get collapsedHeight. The selected row gets pagerHeight,
        // or expandedHeight when its first item has index above 1. With 220/300/160 that gives
        // 220, 460 or 300.
        int targetHeight = collapsedHeight;
        if (selectedIndex == position) {
            holder.firstHolder.divider.setVisibility(View.VISIBLE);
            holder.secondHolder.divider.setVisibility(View.VISIBLE);

            targetHeight = pagerHeight;
            // The shared depth views are moved into the selected row's containers
            if (holder.firstHolder.levelsContainer == rowTwo) {
                holder.firstHolder.levelsContainer.setVisibility(View.VISIBLE);
            } else {
                previousRowTwo = rowTwo;
                if (rowTwo != null) {
                    rowTwo.removeAllViews();
                }
                rowTwo = holder.firstHolder.levelsContainer;
                rowTwo.addView(headerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, pagerExtraHeight));
                holder.firstHolder.levelsContainer.setVisibility(View.VISIBLE);
                relayoutRequired = true;
            }

            if (holder.secondHolder.levelsContainer == rowFour) {
                holder.secondHolder.levelsContainer.setVisibility(View.VISIBLE);
            } else {
                previousRowFour = rowFour;
                if (rowFour != null) {
                    rowFour.removeAllViews();
                }
                rowFour = holder.secondHolder.levelsContainer;
                rowFour.addView(footerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, pagerExtraHeight));
                holder.secondHolder.levelsContainer.setVisibility(View.VISIBLE);
                relayoutRequired = true;
            }

            // A missing first item or an index of 1 or less keeps the levels open, enables the
            // orientation listener and selects the code of the visible page. A higher index closes
            // both containers and disables the listener.
            if (first == null || first.getIndex() <= 1) {
                AppHelper.getOrientationListener().enable();
                AppHelper.quoteCode = holder.pager.getCurrentItem() == 0 ? codes.get(position) : secondaryCodes.get(position);
            } else {
                holder.firstHolder.levelsContainer.setVisibility(View.GONE);
                holder.secondHolder.levelsContainer.setVisibility(View.GONE);
                AppHelper.getOrientationListener().disable();

                targetHeight = expandedHeight;
            }
        } else {
            // Recycled rows may have been the selected row, so the levels and dividers are hidden
            // here explicitly.
            holder.firstHolder.levelsContainer.setVisibility(View.GONE);
            holder.firstHolder.divider.setVisibility(View.GONE);
            holder.secondHolder.levelsContainer.setVisibility(View.GONE);
            holder.secondHolder.divider.setVisibility(View.GONE);
        }

        // The row that held the shared views before this move has to bind again so it shows as
        // collapsed.
        if (relayoutRequired) {
            notifyDataSetChanged();
        }

        // The height is set on every bind because a recycled row keeps the height of its previous
        // position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, targetHeight);
        holder.pager.setLayoutParams(params);


        // Both pages get a listener built with the same pair of items. The second page's listener
        // is cleared when there is no second item, so a stale pair cannot fire.
        holder.firstPage.setOnClickListener(new ItemClickListener(position, first, second));
        if (second != null) {
            holder.secondPage.setOnClickListener(new ItemClickListener(position, first, second));
        } else {
            holder.secondPage.setOnClickListener(null);
        }

        // Reapplies the page stored by the page callback, without animation, after any adapter
        // swap above.
        if (sparseValues != null && sparseValues.get(position) >= 0) {
            holder.pager.setCurrentItem(sparseValues.get(position), false);
        }

        return rootView;
    }

    /**
     * Views for one list row; position changes on each bind and is read by the page callback.
     */
    class PairRowHolder {
        View itemView;
        public RelativeLayout headerLayout;
        ViewPager pager;
        List<View> pages;
        LinearLayout indicatorLayout;
        View firstPage;
        View secondPage;
        PageIndicator pageListener;
        QuoteRowHolder firstHolder;
        QuoteRowHolder secondHolder;
        LoopPagerAdapter pagerAdapter;
        int position;
    }

    /**
     * Views for one quote page. The four arrays hold the ten depth levels, with index 0 as the top
     * level.
     */
    class QuoteRowHolder {
        TransTextView[] bidPrices = new TransTextView[10];
        TransTextView[] askPrices = new TransTextView[10];
        TransTextView[] bidVolumes = new TransTextView[10];
        TransTextView[] askVolumes = new TransTextView[10];
        View divider;
        TransTextView nameText;
        TransTextView priceText;
        TransTextView changeText;
        TransTextView changePctText;
        TransTextView bidText;
        TransTextView askText;
        TransTextView lotText;
        TransTextView highText;
        TransTextView lowText;
        TransTextView openText;
        TransTextView closeText;
        TransTextView turnoverText;
        TransTextView volumeText;
        TransTextView marketText;
        TransTextView tagText;
        ImageView iconView;
        FutureClickView actionButton;
        View levelsHeader;
        View levelsFooter;
        LinearLayout levelsContainer;
        View extraRow;
        TransTextView titleText;
        TransTextView subtitleText;
        TransTextView statusText;
        TransTextView hiddenText;

        /**
         * Only lookups and fixed setup happen here: hiddenText is hidden, the action label is set,
         * and the icon is resized to 17 by 17.
         */
        public QuoteRowHolder(View view, View parent) {
            extraRow = view.findViewById(ViewIds.extraRow);
            statusText = view.findViewById(ViewIds.statusText);
            titleText = view.findViewById(ViewIds.titleText);
            subtitleText = view.findViewById(ViewIds.subtitleText);
            statusText = view.findViewById(ViewIds.statusText);
            hiddenText = view.findViewById(ViewIds.hiddenText);
            hiddenText.setVisibility(View.GONE);
            tagText = view.findViewById(ViewIds.tagText);
            divider = view.findViewById(ViewIds.divider);
            actionButton = view.findViewById(ViewIds.actionButton);
            actionButton.setText(AppHelper.getString2(StringIds.actionLabel));
            nameText = view.findViewById(ViewIds.nameText);
            priceText = view.findViewById(ViewIds.priceText);
            changeText = view.findViewById(ViewIds.changeText);
            changePctText = view.findViewById(ViewIds.changePctText);
            highText = view.findViewById(ViewIds.highText);
            lowText = view.findViewById(ViewIds.lowText);
            openText = view.findViewById(ViewIds.openText);
            closeText = view.findViewById(ViewIds.closeText);
            turnoverText = view.findViewById(ViewIds.turnoverText);
            volumeText = view.findViewById(ViewIds.volumeText);
            marketText = view.findViewById(ViewIds.marketText);
            iconView = view.findViewById(ViewIds.iconView);
            AppHelper.resizeView(iconView, 17, 17);

            bidText = view.findViewById(ViewIds.bidText);
            askText = view.findViewById(ViewIds.askText);
            lotText = view.findViewById(ViewIds.lotText);

            // Every depth row uses the same inner ids, so each lookup is scoped to its own row
            // view.
            final int[] rowIds = new int[]{ViewIds.depthRow0, ViewIds.depthRow1, ViewIds.depthRow2, ViewIds.depthRow3, ViewIds.depthRow4,
                    ViewIds.depthRow5, ViewIds.depthRow6, ViewIds.depthRow7, ViewIds.depthRow8, ViewIds.depthRow9};
            for (int i = 0; i < rowIds.length; i++) {
                final View row = view.findViewById(rowIds[i]);
                TransTextView priceView = row.findViewById(ViewIds.bidPrice);
                bidPrices[i] = priceView;
                TransTextView volumeView = row.findViewById(ViewIds.bidVolume);
                bidVolumes[i] = volumeView;
                TransTextView askPriceView = row.findViewById(ViewIds.askPrice);
                askPrices[i] = askPriceView;
                TransTextView askVolumeView = row.findViewById(ViewIds.askVolume);
                askVolumes[i] = askVolumeView;
            }

            // Only the top level, index 0, gets the bid and ask colours; the other levels keep
            // their layout colours.
            bidPrices[0].setTextColor(AppHelper.resolveColor(ColorIds.bidColor));
            bidVolumes[0].setTextColor(AppHelper.resolveColor(ColorIds.bidColor));
            askPrices[0].setTextColor(AppHelper.resolveColor(ColorIds.askColor));
            askVolumes[0].setTextColor(AppHelper.resolveColor(ColorIds.askColor));

            levelsHeader = view.findViewById(ViewIds.levelsHeader);
            levelsFooter = view.findViewById(ViewIds.levelsFooter);
            levelsContainer = view.findViewById(ViewIds.levelsContainer);
            // Reads the adapter's pagerExtraHeight, which the constructor sets before any holder
            // exists, so every container matches the height of the shared views it may receive.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, pagerExtraHeight);
            levelsContainer.setLayoutParams(params);
        }
    }

}
