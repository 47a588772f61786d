/*
 * A horizontally scrolling tab strip that builds one clickable tab per title inside a single
 * LinearLayout child and draws a background, optional dividers, an optional underline and a
 * sliding indicator behind them. Two indices drive it: selectedIndex decides which tab is styled
 * as selected, and currentTab plus positionOffset decide where the indicator sits. When a
 * ViewPager is attached, its scroll callbacks move the indicator. updateTabBounds interpolates the
 * indicator between two tabs, and scrollToSelectedTab keeps it centred. Clicks pass through
 * tabClickListener to setCurrentItem, which restyles the tabs, notifies the listener and drives
 * the pager.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppHelper;

import app.resources.AttrIds;

public class TabPagerStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private int underlineColor;
    private float underlineHeight;
    private int underlineGravity;
    private int dividerColor;
    private float dividerWidth;
    private float dividerPadding;
    private float textSize;
    private boolean textBold;
    /**
     * One entry per tab, rebuilt with the tabs; true means the tab holds an ImageView as its
     * second child, and it also gates the reselect callback.
     */
    private boolean[] iconFlags;
    /**
     * Last scroll target, so scrollToSelectedTab can skip a scrollTo when the target has not
     * moved.
     */
    private int lastScrollX;
    private ViewPager viewPager;
    /**
     * Index of the tab styled as selected; it is also the value saved and restored with instance
     * state.
     */
    private int selectedIndex;
    /**
     * Index of the tab the indicator starts from; during a swipe it follows the pager and can
     * differ from selectedIndex.
     */
    private int currentTab;
    /**
     * Fraction from 0 to 1 of the way from currentTab toward the next tab, as reported by the
     * pager.
     */
    private float positionOffset;
    private int tabCount;
    private float tabPadding;
    private int indicatorColor;
    private float indicatorHeight;
    private float indicatorCornerRadius;
    private float indicatorMarginLeft;
    private float indicatorMarginTop;
    private float indicatorMarginRight;
    private float indicatorMarginBottom;
    /**
     * Only left and right are ever set, by updateTabBounds; onDraw reads tabBounds, and
     * scrollToSelectedTab reads the width of indicatorBounds.
     */
    private Rect tabBounds = new Rect();
    private Rect indicatorBounds = new Rect();
    private GradientDrawable indicatorDrawable = new GradientDrawable();
    private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint backgroundPaint = new Paint();
    private int indicatorGravity = Gravity.BOTTOM;

    private boolean tabItemWidthShouldWrap = false;
    private boolean tabItemWidthAddGap = false;

    private Context context;
    private int textUnselectColor;
    private int textSelectColor;
    private int unSelectBgColor;
    private int selectBgColor;
    private LinearLayout tabLayout;
    /**
     * Defaults to one fifteenth of AppHelper.screenDpi; onMeasure applies it as each tab's height
     * and as the strip's own height.
     */
    private int tabHeight = AppHelper.screenDpi / 15;
    /**
     * With at most this many tabs, the tabs split the width equally; with more, each tab gets the
     * width divided by 3.5.
     */
    private int fixCount = 4;

    /**
     * onTabSelected comes from setCurrentItem; onTabReselected fires only when the already
     * selected tab is clicked and that tab was built with an icon.
     */
    public static interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }

    private OnTabSelectedListener tabSelectedListener;

    /**
     * Colours come from theme attributes read through AppHelper.currentActivity, not through the
     * passed context, so that activity must be set before this view is inflated; each colour falls
     * back to white.
     */
    public TabPagerStrip(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Fill viewport stretches the tab layout to the strip's width when the tabs are narrower
        // than the view.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the background, dividers and indicator
        // would not be painted.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        this.context = context;
        tabLayout = new LinearLayout(context);
        addView(tabLayout);
        // The index passed to each getColor call below follows the order of this attribute array.
        TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.tabTextUnselectColor, AttrIds.tabTextSelectColor, AttrIds.tabUnselectBgColor, AttrIds.tabSelectBgColor});
        textUnselectColor = typedArray.getColor(0, Color.WHITE);
        textSelectColor = typedArray.getColor(1, Color.WHITE);
        unSelectBgColor = typedArray.getColor(2, Color.WHITE);
        selectBgColor = typedArray.getColor(3, Color.WHITE);
        typedArray.recycle();
        setBackgroundColor(unSelectBgColor);
        setIndicatorColor(textSelectColor);
        // Converted to pixels; at density 3, for example, the height becomes 6 px.
        setIndicatorHeight(2);
        // Bottom padding on the tab layout reserves a strip below the tabs as tall as the
        // indicator.
        tabLayout.setPadding(0, 0, 0, (int) indicatorHeight);
    }

    /**
     * Moves both the selection and the indicator index and restyles the tabs. It does not scroll,
     * redraw, notify the listener or move the pager.
     */
    public void setCurrentTab(int tab) {
        this.currentTab = tab;
        selectedIndex = tab;
        updateTabStyles();
    }

    /**
     * Changes only the indicator index; there is no restyle or redraw until something else
     * triggers them.
     */
    public void setmCurrentTab(int tab) {
        this.currentTab = tab;
    }

    /**
     * Sets the horizontal indicator span by blending the current tab's edges toward the next tab's
     * edges by positionOffset. For example, with the current tab at 0..200, the next at 200..400
     * and an offset of 0.25, the span is 50..250. The last tab is used as is. If the child is
     * missing, the previous bounds are kept.
     */
    private void updateTabBounds() {
        View tab = tabLayout.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentTab < tabCount - 1) {
            View nextTab = tabLayout.getChildAt(currentTab + 1);
            float nextTabLeft = nextTab.getLeft();
            float nextTabRight = nextTab.getRight();
            left = left + (positionOffset * (nextTabLeft - left));
            right = right + (positionOffset * (nextTabRight - right));
        }
        tabBounds.left = (int) left;
        tabBounds.right = (int) right;
        indicatorBounds.left = (int) left;
        indicatorBounds.right = (int) right;
    }

    /**
     * Reapplies colours, size, padding and bold to every tab from the current fields, so each
     * style setter calls it after storing its value.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TabView tab = (TabView) tabLayout.getChildAt(i);
            if (tab != null) {
                TransTextView transTextView = (TransTextView) tab.getChildAt(0);
                transTextView.setTextColor(i == selectedIndex ? textSelectColor : textUnselectColor);
                // textSize is stored in pixels, so dividing by scaledDensity turns it back into sp
                // for setTextSize; a value of 0 means the default of 16 sp.
                transTextView.setTextSize(textSize == 0 ? 16 : textSize / context.getResources().getDisplayMetrics().scaledDensity);
                tab.setBackgroundColor(i == selectedIndex ? selectBgColor : unSelectBgColor);
                transTextView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
                if (textBold == true)
                    transTextView.setFakeBoldText(textBold);
                // Icons on unselected tabs are hidden; the selected tab's icon visibility is left
                // as setTabIcon set it.
                if (iconFlags[i]) {
                    ImageView imageView = (null == tab ? null : (ImageView) tab.getChildAt(1));
                    if (imageView != null) {
                        if (i != selectedIndex)
                            imageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Rounds by adding 0.5 before truncating; for example, 2 dp at density 2.75 gives 5.5 + 0.5 =
     * 6 px.
     */
    protected int dipToPx(float f) {
        return (int) (0.5f + f * context.getResources().getDisplayMetrics().density);
    }

    public boolean isTabItemWidthAddGap() {
        return tabItemWidthAddGap;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public float getDividerPadding() {
        return dividerPadding;
    }

    public float getDividerWidth() {
        return dividerWidth;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getIndicatorCornerRadius() {
        return indicatorCornerRadius;
    }

    public float getIndicatorHeight() {
        return indicatorHeight;
    }

    public float getIndicatorMarginBottom() {
        return indicatorMarginBottom;
    }

    public float getIndicatorMarginLeft() {
        return indicatorMarginLeft;
    }

    public float getIndicatorMarginRight() {
        return indicatorMarginRight;
    }

    public float getIndicatorMarginTop() {
        return indicatorMarginTop;
    }

    public int getTabCount() {
        return tabCount;
    }

    public float getTabPadding() {
        return tabPadding;
    }

    public int getTextSelectColor() {
        return textSelectColor;
    }

    public int getTextUnselectColor() {
        return textUnselectColor;
    }

    public float getTextsize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public float getUnderlineHeight() {
        return underlineHeight;
    }

    public int getmHeight() {
        return tabHeight;
    }

    public boolean isTabItemWidthShouldWrap() {
        return tabItemWidthShouldWrap;
    }


    /**
     * Scrolls so the indicator is centred in the view. For example, with a 1080 px view, no
     * padding, tab 2 at left 600 and width 300, and no offset, the target is 600 - 540 + 150 =
     * 210. The first tab with no offset scrolls to its own left edge.
     */
    public void scrollToSelectedTab() {
        if (tabCount <= 0) {
            return;
        }
        if (tabLayout.getChildAt(currentTab) == null)
            return;
        // The pager's fraction turned into pixels of the current tab's width, so the scroll moves
        // smoothly during a swipe.
        int offset = (int) (positionOffset * tabLayout.getChildAt(currentTab).getWidth());
        int targetScrollX = tabLayout.getChildAt(currentTab).getLeft() + offset;
        if (currentTab > 0 || offset > 0) {
            int firstTabWidth = getWidth() / 2 - getPaddingLeft();
            targetScrollX -= firstTabWidth;
            updateTabBounds();
            targetScrollX += (indicatorBounds.right - indicatorBounds.left) / 2;
        }

        // A scroll is issued whenever the target changes, and always while the last target is 0.
        if (targetScrollX != lastScrollX || lastScrollX == 0) {
            lastScrollX = targetScrollX;
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Resolves the resource through AppHelper.getDrawableRes and delegates to setTabIcon.
     */
    public void setTabIconRes(int index, int id) {
        setTabIcon(index, AppHelper.getDrawableRes(id));

    }

    /**
     * Shows the drawable in the tab's second child. The lookup is wrapped in a try because the tab
     * or its child may be absent or not the expected type; in that case imageView stays null and
     * nothing is shown.
     */
    public void setTabIcon(int index, Drawable drawable) {
        ImageView imageView = null;
        try {
            imageView = (ImageView) ((TabView) tabLayout.getChildAt(index)).getChildAt(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tabs built without an icon flag have no ImageView, so the flag is checked before the
        // view is touched.
        if (tabCount > index && iconFlags[index] && imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Rebuilds all tabs from titles without changing the attached pager. A null array yields no
     * tabs. A showIcon shorter than titles leaves the remaining tabs without icons.
     */
    public void setTabTitles(String[] titles, boolean... showIcon) {
        tabLayout.removeAllViews();
        tabCount = titles == null ? 0 : titles.length;
        TabView[] tabs = new TabView[tabCount];
        iconFlags = new boolean[tabCount];
        // Spacing on each side of an icon: 2, scaled by the font scale and the density.
        int gap = (int) (2 * AppHelper.getFontScale() * AppHelper.density);
        for (int i = 0; i < tabCount; i++) {
            TabView tabView = new TabView(AppHelper.appContext, null);
            tabView.setGravity(Gravity.CENTER);
            tabView.position = i;
            TransTextView textView = new TransTextView(AppHelper.appContext, null);
            textView.setTextColor(textUnselectColor);
            textView.setText(titles[i]);
            textView.setTextSize(16);
            tabView.setOnClickListener(tabClickListener);
            tabView.addView(textView);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 1;
            iconFlags[i] = (showIcon != null && showIcon.length > i) ? showIcon[i] : false;
            if (iconFlags[i]) {
                ImageView imageView = new ImageView(AppHelper.appContext, null);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The icon is tinted with the selected text colour and stays hidden until
                // setTabIcon shows it.
                imageView.setColorFilter(textSelectColor);
                imageView.setVisibility(View.GONE);
                tabView.addView(imageView);
                AppHelper.resizeView(imageView, 20, 20);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.setMargins(gap, 0, gap, 0);
            }
            tabs[i] = tabView;
            tabLayout.addView(tabView);
        }
        // Triggers onMeasure so the new tabs get their widths and heights.
        requestLayout();
    }

    protected int spToPx(float f) {
        return (int) (0.5f + f * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Paints in layers, each over the previous: background, dividers, underline, then the
     * indicator. Positions are offset by the left padding. Nothing is drawn when there are no
     * tabs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        int height = getHeight();
        backgroundPaint.setColor(unSelectBgColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, tabLayout.getWidth(), getHeight(), backgroundPaint);
        if (dividerWidth > 0) {
            dividerPaint.setStrokeWidth(dividerWidth);
            dividerPaint.setColor(dividerColor);
            // A divider goes at the right edge of every tab except the last, inset by
            // dividerPadding at the top and bottom.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabLayout.getChildAt(i);
                canvas.drawLine(paddingLeft + tab.getRight(), dividerPadding, paddingLeft + tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            // Only Gravity.BOTTOM puts the underline at the bottom; any other value puts it at the
            // top.
            if (underlineGravity == Gravity.BOTTOM) {
                canvas.drawRect(paddingLeft, height - underlineHeight, paddingLeft + tabLayout.getWidth(), height, underlinePaint);
            } else {
                canvas.drawRect(paddingLeft, 0, paddingLeft + tabLayout.getWidth(), underlineHeight, underlinePaint);
            }
        }
        // Refreshed just before drawing so the indicator follows the latest positionOffset.
        updateTabBounds();
        if (indicatorHeight > 0) {
            indicatorDrawable.setColor(indicatorColor);
            // Bottom gravity anchors the indicator to the view height less the bottom margin; any
            // other value anchors it to the top margin. Left and right margins narrow it inside
            // the tab span.
            if (indicatorGravity == Gravity.BOTTOM) {
                indicatorDrawable.setBounds(paddingLeft + (int) indicatorMarginLeft + tabBounds.left,
                        height - (int) indicatorHeight - (int) indicatorMarginBottom,
                        paddingLeft + tabBounds.right - (int) indicatorMarginRight,
                        height - (int) indicatorMarginBottom);
            } else {
                indicatorDrawable.setBounds(paddingLeft + (int) indicatorMarginLeft + tabBounds.left,
                        (int) indicatorMarginTop,
                        paddingLeft + tabBounds.right - (int) indicatorMarginRight,
                        (int) indicatorMarginTop + (int) indicatorHeight);
            }
            indicatorDrawable.setCornerRadius(indicatorCornerRadius);
            indicatorDrawable.draw(canvas);
        }
    }

    /**
     * Remembers its index so the shared click listener can map a clicked view back to a tab
     * position.
     */
    private class TabView extends LinearLayout {
        private int position;

        public TabView(Context cxt, AttributeSet attributeSet) {
            super(cxt, attributeSet);
        }

        private int getPosition() {
            return position;
        }
    }

    /**
     * Sizes tabs only when the width is exact. For example, at 1080 px with four tabs and a
     * fixCount of 4, each tab gets 270 px; with five tabs, each gets 1080 / 3.5 = 308 px.
     */
    @Override
    protected void onMeasure(int wSize, int hSize) {
        super.onMeasure(wSize, hSize);
        int wMode = MeasureSpec.getMode(wSize);
        if (wMode != MeasureSpec.EXACTLY) {
            return;
        }
        int mw = getMeasuredWidth();
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TabView v = (TabView) tabLayout.getChildAt(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = tabHeight;
            if (count <= fixCount) {
                lp.width = mw / count;
            } else {
                lp.width = (int) (mw / 3.5);
            }
            boolean shouldWrap = isTabItemWidthShouldWrap();
            // When a title is wider than its share, the tab falls back to wrapping its content.
            if (shouldWrap) {
                TransTextView transTextView = (TransTextView) v.getChildAt(0);
                Paint paint = transTextView.getmPaint();
                CharSequence text = transTextView.getText();
                int textWidth = TransTextView.measureTextWidth(paint, text);
                if (textWidth > lp.width) {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            boolean addGap = isTabItemWidthAddGap();
            // When this is set, it overrides both rules above with the measured text width plus 60
            // px.
            if (addGap) {
                TransTextView transTextView = (TransTextView) v.getChildAt(0);
                Paint paint = transTextView.getmPaint();
                CharSequence text = transTextView.getText();
                int textWidth = TransTextView.measureTextWidth(paint, text);
                lp.width = textWidth + 60;
            }
        }
        // The strip's own height is tabHeight while it has tabs, and wraps its content when empty.
        getLayoutParams().height = count > 0 ? tabHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Follows the pager's drag: moves the indicator index and fraction, scrolls and redraws.
     * selectedIndex is untouched, so text styling changes only on a click or setCurrentItem.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        this.positionOffset = positionOffset;
        scrollToSelectedTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    /**
     * Reads the Bundle written by onSaveInstanceState and hands the nested parent state to super.
     * The tabs are restyled and scrolled only when the saved index is non-zero and tabs already
     * exist.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedIndex = bundle.getInt("mSelect");
            state = bundle.getParcelable("instanceState");
            if (selectedIndex != 0 && tabLayout.getChildCount() > 0) {
                updateTabStyles();
                scrollToSelectedTab();
            }
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the parent state and the selected index under the same keys that
     * onRestoreInstanceState reads.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("instanceState", super.onSaveInstanceState());
        b.putInt("mSelect", selectedIndex);
        return b;
    }

    /**
     * Clicking another tab selects it; clicking the selected tab fires the reselect callback only
     * when a listener is set and that tab has an icon flag.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = ((TabView) v).getPosition();
            if (selectedIndex != pos) {
                setCurrentItem(pos);
            } else if (tabSelectedListener != null && iconFlags[pos]) {
                tabSelectedListener.onTabReselected(pos);
            }
        }
    };

    /**
     * Selects a tab: restyles, notifies the listener first, then moves the pager. If the pager
     * already reports the target page, the scroll and redraw are posted here. Without a pager, the
     * posted task snaps the indicator to the selection with no offset.
     */
    public void setCurrentItem(int position) {
        selectedIndex = position;
        updateTabStyles();
        if (tabSelectedListener != null)
            tabSelectedListener.onTabSelected(position);
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
            if (viewPager.getCurrentItem() == position) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToSelectedTab();
                        invalidate();
                    }
                });
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    currentTab = selectedIndex;
                    positionOffset = 0;
                    scrollToSelectedTab();
                    invalidate();
                }
            });
        }
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * Dimension setters take dp and store pixels, so the matching getters return pixel values, not
     * what was passed.
     */
    public void setDividerPadding(float dividerPadding) {
        this.dividerPadding = dipToPx(dividerPadding);
        invalidate();
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dipToPx(dividerWidth);
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorCornerRadius(float indicatorCornerRadius) {
        this.indicatorCornerRadius = dipToPx(indicatorCornerRadius);
        invalidate();
    }

    /**
     * Only Gravity.BOTTOM draws at the bottom; any other value draws the indicator at the top.
     */
    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        invalidate();
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = dipToPx(indicatorHeight);
        invalidate();
    }

    public void setSelectBgColor(int selectBgColor) {
        this.selectBgColor = selectBgColor;
        updateTabStyles();
    }

    public void setTabPadding(float padding) {
        this.tabPadding = dipToPx(padding);
        updateTabStyles();
    }

    public void setTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        updateTabStyles();
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        updateTabStyles();
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        updateTabStyles();
    }

    /**
     * Stored as pixels; 14 sp at a scaledDensity of 3 gives 42 px, and updateTabStyles divides
     * that back to 14 sp.
     */
    public void setTextsize(float textSize) {
        this.textSize = spToPx(textSize);
        updateTabStyles();
    }

    /**
     * Builds the tabs the same way as setTabTitles, then stores the pager and registers this strip
     * for its page callbacks, so swipes move the indicator.
     */
    @Keep
    public void setTitles(ViewPager viewPager, String[] titles, boolean... showIcon) {
        tabLayout.removeAllViews();
        tabCount = titles == null ? 0 : titles.length;
        TabView[] tabs = new TabView[tabCount];
        iconFlags = new boolean[tabCount];
        int gap = (int) (2 * AppHelper.getFontScale() * AppHelper.density);
        for (int i = 0; i < tabCount; i++) {
            TabView tabView = new TabView(AppHelper.appContext, null);
            tabView.setGravity(Gravity.CENTER);
            tabView.position = i;
            TransTextView textView = new TransTextView(AppHelper.appContext, null);
            textView.setTextColor(textUnselectColor);
            textView.setText(titles[i]);
            textView.setTextSize(16);
            tabView.setOnClickListener(tabClickListener);
            tabView.addView(textView);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 1;
            iconFlags[i] = (showIcon != null && showIcon.length > i) ? showIcon[i] : false;
            if (iconFlags[i]) {
                ImageView imageView = new ImageView(AppHelper.appContext, null);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setColorFilter(textSelectColor);
                imageView.setVisibility(View.GONE);
                tabView.addView(imageView);
                AppHelper.resizeView(imageView, 20, 20);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.setMargins(gap, 0, gap, 0);
            }
            tabs[i] = tabView;
            tabLayout.addView(tabView);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        requestLayout();
    }

    /**
     * This colour fills both unselected tabs and the background painted in onDraw, so the tabs are
     * restyled and a redraw is requested.
     */
    public void setUnSelectBgColor(int unSelectBgColor) {
        this.unSelectBgColor = unSelectBgColor;
        updateTabStyles();
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineGravity(int underlineGravity) {
        this.underlineGravity = underlineGravity;
        invalidate();
    }

    public void setUnderlineHeight(float underlineHeight) {
        this.underlineHeight = dipToPx(underlineHeight);
        invalidate();
    }

    /**
     * Scales the given value by the font scale and density; onMeasure applies it on the next
     * measure pass.
     */
    public void setmHeight(int mHeight) {
        this.tabHeight = (int) (mHeight * AppHelper.getFontScale() * AppHelper.density);
    }

    /**
     * Read by onMeasure; when set, it replaces each tab's width with its text width plus 60 px.
     */
    public void setmTabItemWidthAddGap(boolean mTabItemWidthAddGap) {
        this.tabItemWidthAddGap = mTabItemWidthAddGap;
    }

    public void setmTabItemWidthShouldWrap(boolean mTabItemWidthShouldWrap) {
        this.tabItemWidthShouldWrap = mTabItemWidthShouldWrap;
    }

    /**
     * Threshold used by onMeasure between equal-share widths and fixed widths of the view width
     * divided by 3.5.
     */
    public void setFixCount(int mFixCount) {
        this.fixCount = mFixCount;
    }
}
