/*
 * Renders a list of futures rows in which each row is a two-page ViewPager: page one shows the
 * quote for the code at that position in codes, and page two shows the quote from secondaryCodes.
 * The second page exists only when a non-empty secondary code is present at that position. getView
 * reuses a RowHolder and two QuoteHolders per recycled row, then binds prices, contract text and
 * trend info. The row at selectedIndex grows taller and takes over the shared headerView and
 * footerView, placing one in each of its pages. Theme colours are read once in the constructor,
 * and the page chosen in each row is stored in sparseValues and written to AppHelper.extraQuery.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FutureClickView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.widget.LoopPagerAdapter;
import app.widget.PageIndicator;
import app.widget.PageSelectListener;

import k4.VcmData;
import k4.VcmRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FuturesListAdapter extends SelectableAdapter {

    /**
     * Optional per-position row titles; when null, getView leaves each row's index text as it was.
     */
    private SparseArray<String> titles;
    /**
     * Text given to every FutureClickView when a QuoteHolder is built.
     */
    private String placeholderText;
    private PullToRefreshLayout refreshLayout;
    private RefreshContentFragment fragment;
    /**
     * Maps the part of a code before its first '.' to a display name; it is used only when
     * showSecondRow is true.
     */
    Map<String, String> codeNames;
    /**
     * When true, bindItemText shows lastText and the colour blocks use the Alt background
     * variants.
     */
    private boolean showSecondRow = false;

    /**
     * Theme colours resolved in the constructor. Left colours apply when page 0 is showing and
     * right colours apply to any other page index; text colours are applied only when the adapter
     * is selectable.
     */
    private int selectedBgLeft, normalBgLeft, selectedBgRight, normalBgRight,
            selectedTextLeft, normalTextLeft, normalTextRight,
            selectedBgLeftAlt, normalBgLeftAlt, selectedBgRightAlt, normalBgRightAlt;
    private int selectedStripeLeft, selectedStripeRight, normalStripeLeft, normalStripeRight;
    /**
     * Measured height of one page layout; getView uses it as the base height of every row pager.
     */
    private int rowHeight;

    public FuturesListAdapter(Map<String, QuoteItem> itemMap, List<String> leftCodeList, List<String> rightCodeList, String placeholderText, RefreshContentFragment fragment, PullToRefreshLayout refreshLayout) {

        this.placeholderText = placeholderText;
        this.itemMap = itemMap;
        // The left list defines the row count, and the right list is read by position, so both
        // lists are expected to line up index by index.
        codes.addAll(leftCodeList);
        secondaryCodes.addAll(rightCodeList);
        this.fragment = fragment;

        // The fragment must implement ItemSelectListener, otherwise this cast throws
        // ClassCastException.
        selectListener = (ItemSelectListener) fragment;
        this.refreshLayout = refreshLayout;
        inflater = LayoutInflater.from(AppHelper.currentActivity);
        // A throwaway page is inflated only to measure it. The codeName view is toggled first so
        // that the measured height matches the layout the row will actually use for this fragment
        // type.
        View tmp = inflater.inflate(ResourceIds.futuresPageLayout, null);
        View extraPrice = tmp.findViewById(ViewIds.codeName);
        if (fragment instanceof HkFuturesWatchlistFragment || fragment instanceof IndexFuturesWatchlistFragment) {
            extraPrice.setVisibility(View.VISIBLE);
        } else {
            extraPrice.setVisibility(View.GONE);
        }
        // A measure spec of 0 is UNSPECIFIED, so the view reports its natural height and no parent
        // is needed.
        tmp.measure(0, 0);
        rowHeight = tmp.getMeasuredHeight();
        int[] attrs = new int[]{
                AttrIds.selectedBgLeft,
                AttrIds.normalBgLeft,
                AttrIds.selectedBgRight,
                AttrIds.normalBgRight,
                AttrIds.selectedTextLeft,
                AttrIds.normalTextLeft,
                AttrIds.normalTextRight,
                AttrIds.selectedBgLeftAlt,
                AttrIds.normalBgLeftAlt,
                AttrIds.selectedBgRightAlt,
                AttrIds.normalBgRightAlt,
                AttrIds.selectedStripeLeft,
                AttrIds.selectedStripeRight,
                AttrIds.normalStripeLeft,
                AttrIds.normalStripeRight,
        };
        // Each getColor index below matches the position of the same attribute in attrs. Any
        // attribute the theme does not define falls back to black.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(attrs);
        selectedBgLeft = typedArray.getColor(0, Color.BLACK);
        normalBgLeft = typedArray.getColor(1, Color.BLACK);
        selectedBgRight = typedArray.getColor(2, Color.BLACK);
        normalBgRight = typedArray.getColor(3, Color.BLACK);
        selectedTextLeft = typedArray.getColor(4, Color.BLACK);
        normalTextLeft = typedArray.getColor(5, Color.BLACK);
        normalTextRight = typedArray.getColor(6, Color.BLACK);
        selectedBgLeftAlt = typedArray.getColor(7, Color.BLACK);
        normalBgLeftAlt = typedArray.getColor(8, Color.BLACK);
        selectedBgRightAlt = typedArray.getColor(9, Color.BLACK);
        normalBgRightAlt = typedArray.getColor(10, Color.BLACK);
        selectedStripeLeft = typedArray.getColor(11, Color.BLACK);
        selectedStripeRight = typedArray.getColor(12, Color.BLACK);
        normalStripeLeft = typedArray.getColor(13, Color.BLACK);
        normalStripeRight = typedArray.getColor(14, Color.BLACK);
        // The TypedArray must be recycled once all reads are done, and none may follow.
        typedArray.recycle();
    }

    @Override
    public int getCount() {
        // The row count comes from codes only; secondaryCodes may be shorter.
        return null == codes ? 0 : codes.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(codes, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.futuresRowLayout, parent, false);
            holder = new RowHolder();
            holder.rowView = convertView;
            holder.priceContainer = (RelativeLayout) convertView.findViewById(ViewIds.rowContent);
            holder.indexText = convertView.findViewById(ViewIds.rowTitle);
            holder.pager = (ViewPager) convertView.findViewById(ViewIds.rowPager);
            holder.pages = new ArrayList<View>();

            holder.leftPage = inflater.inflate(ResourceIds.futuresPageLayout, null);
            holder.rightPage = inflater.inflate(ResourceIds.futuresPageLayout, null);
            holder.pages.add(holder.leftPage);
            holder.pages.add(holder.rightPage);

            holder.pageIndicator = (LinearLayout) convertView.findViewById(ViewIds.pageIndicator);
            // The listener captures the holder rather than the position, so once the view is
            // recycled it reads the position stored by the latest bind.
            final RowHolder rowHolder = holder;
            holder.pageListener = new PageIndicator(2, new PageSelectListener() {
                @Override
                public void onPageSelected(int pagePos) {
                    // The code of the visible page becomes the extra query, and the page is
                    // remembered so the row can be restored when it is rebound.
                    AppHelper.extraQuery = pagePos == 0 ? codes.get(rowHolder.position) : secondaryCodes.get(rowHolder.position);
                    sparseValues.put(rowHolder.position, pagePos);

                    applyRowBackground(rowHolder, pagePos);

                }
            }, holder.pageIndicator, refreshLayout);
            holder.pager.setOnPageChangeListener(holder.pageListener);

            // Both pages are present initially; the checks below remove or re-add the right page
            // for each position.
            holder.pagerAdapter = new LoopPagerAdapter(holder.pages);
            holder.pager.setAdapter(holder.pagerAdapter);

            holder.leftHolder = new QuoteHolder(holder.leftPage);
            holder.rightHolder = new QuoteHolder(holder.rightPage);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        // The position must be stored before applyRowBackground, because that method compares it
        // with selectedIndex.
        holder.position = position;
        applyRowBackground(holder, holder.pager.getCurrentItem());
        if (secondaryCodes != null && secondaryCodes.size() > position && !TextUtils.isEmpty(secondaryCodes.get( position))) {
            // The page list changed, so a fresh adapter is set, because the existing adapter was
            // built from the old list.
            if (!holder.pages.contains(holder.rightPage)) {
                holder.pages.add(holder.rightPage);
                holder.pagerAdapter = new LoopPagerAdapter(holder.pages);
                holder.pager.setAdapter(holder.pagerAdapter);
                holder.pageIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.pages.contains(holder.rightPage)) {
                // The pager is moved to page 0 before the right page is removed, so the current
                // item is never a page that no longer exists. The indicator becomes INVISIBLE
                // rather than GONE, so it still takes up space.
                holder.pager.setCurrentItem(0, false);
                holder.pagerAdapter.notifyDataSetChanged();
                holder.pages.remove(holder.rightPage);
                holder.pagerAdapter = new LoopPagerAdapter(holder.pages);
                holder.pager.setAdapter(holder.pagerAdapter);
                holder.pageIndicator.setVisibility(View.INVISIBLE);
            }
        }
        QuoteItem item = itemAt(codes, position);
        QuoteItem item2 = null;
        if (null != item) {

            holder.leftHolder.priceView.bindData(item);
            // Price panels are shown only when there is a fragment that is neither
            // FuturesQuoteFragment nor HkFuturesWatchlistFragment.
            if (fragment != null && !(fragment instanceof FuturesQuoteFragment) && !(fragment instanceof HkFuturesWatchlistFragment)) {
                holder.leftHolder.titleText.setText(item.getPrice());
                holder.leftHolder.subtitleText.setText(item.getLastPrice());
                holder.leftHolder.detailPanel.setVisibility(View.VISIBLE);
                holder.leftHolder.detailPanelAlt.setVisibility(View.VISIBLE);
            } else {
                holder.leftHolder.detailPanel.setVisibility(View.GONE);
                holder.leftHolder.detailPanelAlt.setVisibility(View.GONE);
            }
            // Items whose index is above 1 hide the click view unless the fragment is
            // FuturesQuoteFragment or null.
            if (fragment != null && !(fragment instanceof FuturesQuoteFragment) && item.getIndex() > 1) {
                holder.leftHolder.clickView.setVisibility(View.GONE);
            } else {
                holder.leftHolder.clickView.setVisibility(View.VISIBLE);
            }
            item2 = itemAt(secondaryCodes, position);
            if (null != item2) {
                holder.rightHolder.priceView.bindData(item2);
                if (fragment != null && !(fragment instanceof FuturesQuoteFragment) && !(fragment instanceof HkFuturesWatchlistFragment)) {
                    holder.rightHolder.titleText.setText(item2.getPrice());
                    holder.rightHolder.subtitleText.setText(item2.getLastPrice());
                    holder.rightHolder.detailPanel.setVisibility(View.VISIBLE);
                    holder.rightHolder.detailPanelAlt.setVisibility(View.VISIBLE);
                } else {
                    holder.rightHolder.detailPanel.setVisibility(View.GONE);
                    holder.rightHolder.detailPanelAlt.setVisibility(View.GONE);
                }
                if (fragment != null && !(fragment instanceof FuturesQuoteFragment) && item2.getIndex() > 1) {
                    holder.rightHolder.clickView.setVisibility(View.GONE);
                } else {
                    holder.rightHolder.clickView.setVisibility(View.VISIBLE);
                }
            }

            int height = rowHeight;
            boolean isFound = false;
            if (selectedIndex == position) {
                // the selected row is taller and hosts the shared header and footer views
                height = (int) (rowHeight * 2.5);
                // rowTwo holds the header. If this row does not already hold it, the header is
                // detached from the previous holder, which is kept as rowOne, and added to this
                // row's left container.
                if (holder.leftHolder.container == rowTwo) {
                    holder.leftHolder.container.setVisibility(View.VISIBLE);
                } else {
                    isFound = true;
                    rowOne = rowTwo;
                    if (null != rowTwo) {
                        rowTwo.removeAllViews();
                    }
                    rowTwo = holder.leftHolder.container;
                    rowTwo.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    holder.leftHolder.container.setVisibility(View.VISIBLE);
                }

                // The selected row hides both click views, overriding the choice made above.
                holder.leftHolder.clickView.setVisibility(View.GONE);
                holder.rightHolder.clickView.setVisibility(View.GONE);

                // The same hand-over as for the header, using rowFour for the footer and rowThree
                // for the previous holder, placed in the right page's container.
                if (holder.rightHolder.container == rowFour) {
                    holder.rightHolder.container.setVisibility(View.VISIBLE);
                } else {
                    isFound = true;
                    rowThree = rowFour;
                    if (null != rowFour) {
                        rowFour.removeAllViews();
                    }
                    rowFour = holder.rightHolder.container;
                    rowFour.addView(footerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    holder.rightHolder.container.setVisibility(View.VISIBLE);

                }
                // Items with an index above 1 do not expand. They hide both containers and switch
                // the orientation listener off, while other items switch it on and publish the
                // visible page's code.
                if (item.getIndex() > 1) {
                    holder.leftHolder.container.setVisibility(View.GONE);
                    holder.rightHolder.container.setVisibility(View.GONE);
                    height = rowHeight;
                    AppHelper.getOrientationListener().disable();
                } else {
                    AppHelper.getOrientationListener().enable();
                    AppHelper.extraQuery = holder.pager.getCurrentItem() == 0 ? codes.get(position) : secondaryCodes.get(position);
                }

            } else {
                holder.leftHolder.container.setVisibility(View.GONE);
                holder.rightHolder.container.setVisibility(View.GONE);
            }

            // After the header or footer moves to a new row, the list is refreshed so the row that
            // held them before rebinds. On that second pass the containers already match rowTwo
            // and rowFour, so isFound stays false and no further refresh follows.
            if (isFound) {
                notifyDataSetChanged();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            holder.pager.setLayoutParams(layoutParams);

            // bindTrendInfo must run for every bind because it first resets the extra panel and
            // badge that a recycled view may still show.
            bindTrendInfo(item.getDetail(), item.getMarketType(), holder.leftHolder, position);
            if (item2 != null) {
                bindTrendInfo(item2.getDetail(), item2.getMarketType(), holder.rightHolder, position);
            }
            bindItemText(item, holder.leftHolder, showSecondRow, position);
            // item2 may be null here; bindItemText then only sets lastText visibility on the right
            // page.
            bindItemText(item2, holder.rightHolder, showSecondRow, position);

            if (titles != null) {
                holder.indexText.setText(titles.get(position));
            }

            // The right page's text and backgrounds are recoloured only when item2 exists. The
            // selected row uses selectedTextLeft on both pages, while other rows use separate left
            // and right text colours.
            if (selectable) {
                if (position == selectedIndex) {
                    holder.leftHolder.lastText.setTextColor(selectedTextLeft);
                    holder.leftHolder.changeText.setTextColor(selectedTextLeft);
                    holder.leftHolder.lastText.setBackgroundColor(selectedBgLeft);
                    holder.leftHolder.changeText.setBackgroundColor(showSecondRow ? selectedBgLeftAlt : selectedBgLeft);
                    if (item2 != null) {
                        holder.rightHolder.lastText.setTextColor(selectedTextLeft);
                        holder.rightHolder.changeText.setTextColor(selectedTextLeft);
                        holder.rightHolder.lastText.setBackgroundColor(selectedBgRight);
                        holder.rightHolder.changeText.setBackgroundColor(showSecondRow ? selectedBgRightAlt : selectedBgRight);
                    }
                } else {
                    holder.leftHolder.lastText.setTextColor(normalTextLeft);
                    holder.leftHolder.changeText.setTextColor(normalTextLeft);
                    holder.leftHolder.lastText.setBackgroundColor(normalBgLeft);
                    holder.leftHolder.changeText.setBackgroundColor(showSecondRow ? normalBgLeftAlt : normalBgLeft);
                    if (item2 != null) {
                        holder.rightHolder.lastText.setTextColor(normalTextRight);
                        holder.rightHolder.changeText.setTextColor(normalTextRight);
                        holder.rightHolder.lastText.setBackgroundColor(normalBgRight);
                        holder.rightHolder.changeText.setBackgroundColor(showSecondRow ? normalBgRightAlt : normalBgRight);
                    }
                }
            }
            // Both pages get a listener carrying the same position and both items. The right
            // page's listener is cleared when there is no item2, so a recycled row does not keep a
            // stale one.
            holder.leftPage.setOnClickListener(new ItemClickListener(position, item, item2));
            if (item2 != null) {
                holder.rightPage.setOnClickListener(new ItemClickListener(position, item, item2));
            }else{
                holder.rightPage.setOnClickListener(null);
            }
            // Restores the page stored by the page listener for this position, once the pager
            // pages are final.
            if (sparseValues != null && sparseValues.get(position) >= 0) {
                holder.pager.setCurrentItem(sparseValues.get(position), false);
            }

        }
        return convertView;
    }

    /**
     * Builds the contract line shown in changeText and, when showSecondRow is set, the name shown
     * in lastText. The code is expected to contain a '.' followed by a body and a two-digit month;
     * for example, "AB.CD07" gives the name key "AB", the contract "CD" and the month "07".
     */
    private void bindItemText(QuoteItem item, QuoteHolder holder, boolean showSecondRow, int position) {
        if (showSecondRow) {
            holder.lastText.setVisibility(View.VISIBLE);
        } else {
            holder.lastText.setVisibility(View.GONE);
        }
        if (item != null) {
            String code = item.getCode();
            if (!TextUtils.isEmpty(code)) {
                // code.indexOf(".") returns -1 when there is no dot, and substring then throws, so
                // this path relies on the dot being present.
                if (showSecondRow && codeNames != null) {
                    holder.lastText.setText(codeNames.get(code.substring(0, code.indexOf("."))));
                }

                // the last two characters of the code give the contract month
                String contract = code.substring(code.indexOf(".") + 1, code.length() - 2);
                String month;
                // English uses MarketUtil.monthName on the parsed number, so "07" becomes 7; this
                // needs two digits at the end, or Integer.valueOf throws NumberFormatException.
                // Other languages append the month suffix string to the raw digits.
                if ("eng".equals(SettingHelper.getNotificationLanCode())) {
                    month = MarketUtil.monthName(Integer.valueOf(code.substring(code.length() - 2)));
                } else {
                    month = code.substring(code.length() - 2) + AppHelper.getString2(StringIds.monthSuffix);
                }

                String status;
                if (item.getValid()) {
                    status = AppHelper.getString2(StringIds.validLabel);
                } else {
                    status = AppHelper.getString2(StringIds.invalidLabel);
                }
                // The full form is contract, contract suffix, month and status. The selected row
                // drops the contract part when its detail entry exists and reports isValid.
                String fullText = contract + AppHelper.getString2(StringIds.contractSuffix) + " " + month + " (" + status + ")";
                String text = position == selectedIndex && item.getDetail() != null && item.getDetail().getEntry() != null
                        && item.getDetail().getEntry().isValid() ? month + " (" + status + ")" : fullText;
                holder.changeText.setText(text);
            }
        }
    }

    /**
     * Fills the extra trend fields for one page; format is the market type and sets the number of
     * decimals used for the price range.
     */
    private void bindTrendInfo(VcmData data, int format, QuoteHolder holder, int position) {
        // Both views are hidden first, so a recycled page never shows values from a previous row,
        // and nothing more is shown when data is null.
        holder.extraPanel.setVisibility(View.GONE);
        holder.volumeText.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        if (selectedIndex == position) {
            VcmRecord dividend = data.getEntry();
            if (dividend != null) {
                holder.extraPanel.setVisibility(View.VISIBLE);
                // Drops the last three characters of the start time, so an eight-character value
                // keeps its first five.
                holder.openInterestText.setText((dividend.getStartTime().substring(0, dividend.getStartTime().length() - 3)));
                holder.settlementText.setText(AppHelper.formatRange(StringUtil.formatFixed4(dividend.getLowerPrice(),format),StringUtil.formatFixed4(dividend.getUpperPrice(),format)));
            }
        } else {
            if (fragment != null && !(fragment instanceof FuturesQuoteFragment)) {
                // For rows that are not selected, a true status shows the special badge, except
                // when the fragment is a FuturesQuoteFragment or null.
                if (data.getStatus()) {
                    AppHelper.setSpecialBadge(holder.volumeText, true, true);
                }
            }
        }
    }

    /**
     * index is the pager page. Page 0 picks the left colours and any other value picks the right
     * ones, first for the selected row and then for all other rows.
     */
    private void applyRowBackground(RowHolder holder, int index) {
        if (holder.position == selectedIndex) {
            holder.rowView.setBackgroundColor(index == 0 ? selectedBgLeft : selectedBgRight);
            holder.pager.setBackgroundColor(index == 0 ? selectedStripeLeft : selectedStripeRight);
            holder.priceContainer.setBackgroundColor(index == 0 ? selectedStripeLeft : selectedStripeRight);
        } else {
            holder.rowView.setBackgroundColor(index == 0 ? normalBgLeft : normalBgRight);
            holder.pager.setBackgroundColor(index == 0 ? normalStripeLeft : normalStripeRight);
            holder.priceContainer.setBackgroundColor(index == 0 ? normalStripeLeft : normalStripeRight);
        }
    }

    /**
     * The new options take effect only on later getView calls, since nothing is refreshed here.
     */
    public void setOptions(boolean showSecondRow, Map<String, String> codeNames) {
        this.showSecondRow = showSecondRow;
        this.codeNames = codeNames;
    }

    public void setTitles(SparseArray<String> titles) {
        this.titles = titles;
    }

    /**
     * Per-row cache stored as the convertView tag. The position field is updated on each bind and
     * read by the page listener and applyRowBackground.
     */
    class RowHolder {
        View rowView;
        ViewPager pager;
        LoopPagerAdapter pagerAdapter;
        List<View> pages;
        PageIndicator pageListener;
        LinearLayout pageIndicator;
        public RelativeLayout priceContainer;
        TransTextView indexText;
        int position;

        View leftPage;
        View rightPage;

        QuoteHolder leftHolder;
        QuoteHolder rightHolder;
    }

    /**
     * Looks up the views of one page once. The container field is the chart container that hosts
     * the shared header or footer when the row is selected.
     */
    class QuoteHolder {
        QuoteRowHolder priceView;
        LinearLayout container;
        TransTextView titleText;
        TransTextView subtitleText;
        View detailPanel;
        View detailPanelAlt;
        FutureClickView clickView;
        TransTextView lastText;
        TransTextView changeText;
        TransTextView volumeText;
        TransTextView openInterestText;
        TransTextView settlementText;
        View extraPanel;

        public QuoteHolder(View container) {
            priceView = new QuoteRowHolder();
            priceView.bindViews(container);
            this.container = (LinearLayout) container.findViewById(ViewIds.chartContainer);
            titleText = container.findViewById(ViewIds.priceValue);
            subtitleText = container.findViewById(ViewIds.lastPriceValue);
            detailPanel = container.findViewById(ViewIds.pricePanel);
            detailPanelAlt = container.findViewById(ViewIds.lastPricePanel);
            lastText = container.findViewById(ViewIds.codeName);
            changeText = container.findViewById(ViewIds.contractDesc);
            clickView = (FutureClickView) container.findViewById(ViewIds.futureClick);
            // Every click view starts with the adapter's placeholder text, so placeholderText must
            // be set before any holder is built.
            clickView.setText(placeholderText);
            extraPanel = container.findViewById(ViewIds.settlementPanel);
            volumeText = container.findViewById(ViewIds.liveBadge);
            openInterestText = container.findViewById(ViewIds.settlementTime);
            settlementText = container.findViewById(ViewIds.settlementRange);
        }

    }
}
