/*
 * A horizontally scrolling tab strip that mirrors a ViewPager: setTitles builds one TabView per
 * title inside a single LinearLayout, clicks go through the tab click listener, and this view
 * registers itself as the pager's page-change listener. Page scroll callbacks store the page index
 * and fractional offset, which drive both the indicator drawn in onDraw and the centring scroll in
 * scrollToCurrentTab. Page selection, clicks and setters store the selected index separately and
 * restyle the tab texts through updateTabStyles. onMeasure gives tabs equal widths when there are
 * few of them and content widths otherwise. setTitles must be given a non-null pager, since it
 * adds this view as that pager's listener.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppHelper;

import app.resources.AttrIds;

public class TabPagerAutoStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface TabSelectedListener {
	}

	private int tabCount;
	/**
	 * Page index from onPageScrolled, the page the pager is scrolling away from; paired with
	 * positionOffset it places the indicator and the scroll position.
	 */
	private int currentTab;
	/**
	 * Selected index used only for text colour, typeface and icon visibility; set by
	 * onPageSelected, setCurrentItem, setCurrentTab and state restore.
	 */
	private int currentItem;
	/**
	 * Fraction from 0 toward 1 of the way from currentTab to the next tab, as reported by the
	 * pager.
	 */
	private float positionOffset = 0f;
	/**
	 * Both rects get the same left and right in updateIndicatorBounds; onDraw reads tabBounds and
	 * scrollToCurrentTab reads the width of indicatorBounds.
	 */
	private Rect tabBounds = new Rect();
	private Rect indicatorBounds = new Rect();
	private GradientDrawable indicatorDrawable;

	private Paint underlinePaint;
	private Paint dividerPaint;

	private int indicatorColor;
	private float indicatorHeight;
	private float indicatorCornerRadius;
	private float indicatorMarginLeft;
	private float indicatorMarginTop;
	private float indicatorMarginRight;
	private float indicatorMarginBottom;
	private int indicatorGravity;

	private int underlineColor;
	private float underlineHeight;
	private int underlineGravity;

	private int dividerColor;
	private float dividerWidth;
	private float dividerPadding;

	private float tabPadding;
	private boolean textBold;
	private float textSize;

	private boolean wrapWidth;

	private LinearLayout tabContainer;

	private ViewPager viewPager;
	private int lastScrollX;
	private int tabHeight;

	/**
	 * Tab count at or below which tabs share the view width equally instead of wrapping their
	 * content.
	 */
	private int fixCount;
	private double displayCount;

	private Context context;

	private int textUnselectColor;
	private int textSelectColor;
	private int tabBgColor;

	private int tabBgSelectColor;

	private boolean[] redPoints;
	private boolean[] tabImageFlags;

	public TabPagerAutoStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		indicatorDrawable = new GradientDrawable();
		underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// For a screenDpi of 420 this gives 420 / 17.5 = 24 pixels.
		tabHeight = (int) (AppHelper.screenDpi / 17.5f);
		indicatorGravity = Gravity.BOTTOM;
		textSize = 16f;
		textBold = true;
		tabPadding = 18f;
		fixCount = 4;
		displayCount = 3.5d;

		setFillViewport(true);
		setWillNotDraw(false);

		setClipChildren(false);
		setClipToPadding(false);

		this.context = context;

		tabContainer = new LinearLayout(context);
		addView(tabContainer);
		// Colours come from the current activity's theme, not from the constructor's context or
		// attrs, and default to white when an attribute is not set.
		TypedArray typedArray = AppHelper.currentActivity.obtainStyledAttributes(new int[] { AttrIds.tabTextUnselectColor, AttrIds.tabTextSelectColor, AttrIds.tabBgColor, AttrIds.tabBgSelectColor });
		textUnselectColor = typedArray.getColor(0, Color.WHITE);
		textSelectColor = typedArray.getColor(1, Color.WHITE);
		tabBgColor = typedArray.getColor(2, Color.WHITE);
		tabBgSelectColor = typedArray.getColor(3, Color.WHITE);

		typedArray.recycle();
		setIndicatorColor(textSelectColor);
		setIndicatorHeight(2);
		// Runs after setIndicatorHeight has turned 2 dp into pixels, so the bottom padding leaves
		// room for the indicator; at density 3 that is (int)(6.5) = 6 px.
		tabContainer.setPadding(0, 0, 0, (int) indicatorHeight);
	}

	/**
	 * Nudges tabPadding by one per pass until the tab that the screen edge cuts through shows 40
	 * to 60 percent of its width, restyling and re-running itself after the next layout via post.
	 * It stops once that holds, when no tab straddles the edge, or when padding reaches 10 or 30.
	 */
	public void autoAdjustTabPadding() {
		if (tabPadding <= 10 || tabPadding >= 30)
			return; // 处理padding调节临界值
		try {
			int jCurTabWidth = 0;// 已累计的tab宽度和
			int jSingleTabWidth = 0;// 单个tab的宽
			int jMarginWidth = 0;// tabs边距离屏幕右边距的x
			int tabCount = this.tabContainer.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				if (i < tabCount - 1) {
					jCurTabWidth += ((TabView) this.tabContainer.getChildAt(i)).getWidth();
					TabView tabHost = (TabView) this.tabContainer.getChildAt(i + 1);// 当前tab的下一个tab
					// 计算tabs右边距屏幕右边距离
					jSingleTabWidth = tabHost.getWidth();
					// Space left on screen after tabs 0..i; a value above 0 and no wider than tab
					// i+1 means that tab is cut by the edge.
					jMarginWidth = AppHelper.screenWidth - jCurTabWidth;// Screen Width-实际使用的tabs宽度
					if (jMarginWidth > 0 && jMarginWidth <= jSingleTabWidth) {// 如不在区间，则不需要调整
						// Example: 1080 screen, tabs so far 900 wide, next tab 300: space 180 lies
						// within 120..180, so nothing changes; a space of 100 would be below 120
						// and shrink padding, freeing more room.
						if (!(jMarginWidth >= 0.4 * jSingleTabWidth && jMarginWidth <= 0.6 * jSingleTabWidth)) {
							if (jMarginWidth < 0.4 * jSingleTabWidth) {
								tabPadding--;
							} else {
								tabPadding++;
							}
							updateTabStyles();
							this.post(new Runnable() {

								@Override
								public void run() {
									invalidate();
									autoAdjustTabPadding();
								}

							});
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected int dpToPx(float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round; 2 dp at density 2.625 gives (int)(5.75) = 5.
		return (int) (dp * density + 0.5f);
	}

	public int getCurrentTab() {
		return this.currentTab;
	}

	public int getDividerColor() {
		return this.dividerColor;
	}

	public float getDividerPadding() {
		return this.dividerPadding;
	}

	public float getDividerWidth() {
		return this.dividerWidth;
	}

	public int getIndicatorColor() {
		return this.indicatorColor;
	}

	public float getIndicatorCornerRadius() {
		return this.indicatorCornerRadius;
	}

	public float getIndicatorHeight() {
		return this.indicatorHeight;
	}

	public float getIndicatorMarginBottom() {
		return this.indicatorMarginBottom;
	}

	public float getIndicatorMarginLeft() {
		return this.indicatorMarginLeft;
	}

	public float getIndicatorMarginRight() {
		return this.indicatorMarginRight;
	}

	public float getIndicatorMarginTop() {
		return this.indicatorMarginTop;
	}

	public int getTabCount() {
		return this.tabCount;
	}

	public float getTabPadding() {
		return this.tabPadding;
	}

	public int getTextSelectColor() {
		return this.textSelectColor;
	}

	public int getTextUnselectColor() {
		return this.textUnselectColor;
	}

	public float getTextsize() {
		return this.textSize;
	}

	public int getUnderlineColor() {
		return this.underlineColor;
	}

	public float getUnderlineHeight() {
		return this.underlineHeight;
	}

	protected int spToPx(float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}

	/**
	 * Scrolls so the indicator's centre sits at the middle of this view, using the same offset
	 * interpolation as the indicator.
	 */
	public void scrollToCurrentTab() {
		if (tabCount <= 0)
			return;
		if (tabContainer.getChildAt(currentTab) == null)
			return;
		int scrollx = (int) (positionOffset * tabContainer.getChildAt(currentTab).getWidth());
		int left = tabContainer.getChildAt(currentTab).getLeft();
		int leftIndicator = left + scrollx;
		// The first tab at offset 0 skips centring and scrolls to its own left edge.
		if (currentTab > 0 || scrollx > 0) {
			leftIndicator -= (getWidth() / 2 - getPaddingLeft());
			updateIndicatorBounds();
			// Example: current tab left 600, width 200, offset 0.5 gives 700; a 1080-wide view
			// with no padding subtracts 540, and a 200-wide indicator adds 100, scrolling to 260.
			leftIndicator += (indicatorBounds.right - indicatorBounds.left) / 2;
		}
		// Skips repeated scrolls to the same x, but always re-issues a scroll to 0.
		if (leftIndicator != lastScrollX || leftIndicator == 0) {
			lastScrollX = leftIndicator;
			scrollTo(leftIndicator, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int left = getPaddingLeft();
		if (isInEditMode() || tabCount <= 0)
			return;
		int i;
		// One divider at the right edge of every tab but the last, inset by dividerPadding at top
		// and bottom.
		if (dividerWidth > 0) {
			dividerPaint.setStrokeWidth(dividerWidth);
			dividerPaint.setColor(dividerColor);
			for (i = 0; i < tabCount - 1; i++) {
				View tab1 = this.tabContainer.getChildAt(i);
				canvas.drawLine(tab1.getRight() + left, dividerPadding, tab1.getRight() + left, height - dividerPadding, dividerPaint);
			}
		}
		if (underlineHeight > 0) {
			underlinePaint.setColor(underlineColor);
			if (underlineGravity == Gravity.BOTTOM) {
				canvas.drawRect(left, height - underlineHeight, tabContainer.getWidth() + left, height, underlinePaint);
			} else {
				canvas.drawRect(left, 0, tabContainer.getWidth() + left, underlineHeight, underlinePaint);
			}
		}
		// Recomputed on every draw so the indicator follows the latest offset from onPageScrolled.
		updateIndicatorBounds();
		if (indicatorHeight > 0) {
			indicatorDrawable.setColor(indicatorColor);
			// Any gravity other than BOTTOM places the indicator at the top and applies
			// indicatorMarginTop; bottom placement applies indicatorMarginBottom instead.
			if (indicatorGravity == Gravity.BOTTOM) {
				indicatorDrawable.setBounds((int) indicatorMarginLeft + left + tabBounds.left, height - (int) indicatorHeight - (int) indicatorMarginBottom, left + tabBounds.right - (int) indicatorMarginRight, height - (int) indicatorMarginBottom);
			} else {
				indicatorDrawable.setBounds((int) indicatorMarginLeft + left + tabBounds.left, (int) indicatorMarginTop, left + tabBounds.right - (int) indicatorMarginRight, (int) indicatorHeight + (int) indicatorMarginTop);
			}
			indicatorDrawable.setCornerRadius(indicatorCornerRadius);
			indicatorDrawable.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int width, int height) {
		super.onMeasure(width, height);
		// Tab sizes are only set when the width is exact, because they are fractions of the
		// measured width.
		if (MeasureSpec.getMode(width) != MeasureSpec.EXACTLY)
			return;
		int windowWidth = getMeasuredWidth();
		int childCount = tabContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TabView tab = (TabView) tabContainer.getChildAt(i);
			ViewGroup.LayoutParams lp = tab.getLayoutParams();
			lp.height = tabHeight;
			// Example: width 1080 with 3 tabs gives 360 each; with wrapWidth and fixCount 4 it
			// gives 270 each, leaving a quarter empty. With no tabs the loop never runs, so
			// nothing is divided.
			int widthDivisor = fixCount;
			if (childCount <= fixCount) {
				if (!wrapWidth) {
					widthDivisor = childCount;
				}
				lp.width = windowWidth / widthDivisor;
			} else {
				lp.width = LayoutParams.WRAP_CONTENT;
				tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
			}
		}
		ViewGroup.LayoutParams main = getLayoutParams();
		// These layout params are changed after super.onMeasure, so they only affect the next
		// layout pass.
		main.height = childCount > 0 ? tabHeight : LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called repeatedly during a drag, so the indicator and scroll move with the finger.
		currentTab = position;
		this.positionOffset = positionOffset;
		scrollToCurrentTab();
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// Only restyles text; indicator position follows onPageScrolled.
		currentItem = position;
		updateTabStyles();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable savedState) {
		// Reads the keys written by onSaveInstanceState and hands the inner state to super; any
		// other Parcelable is passed through unchanged.
		if (savedState instanceof Bundle) {
			currentItem = ((Bundle) savedState).getInt("mSelect");
			savedState = ((Bundle) savedState).getParcelable("instanceState");
			// A saved index of 0 is left alone, as are restores before any tabs exist.
			if (currentItem != 0 && tabContainer.getChildCount() > 0) {
				updateTabStyles();
				scrollToCurrentTab();
			}
		}
		super.onRestoreInstanceState(savedState);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("mSelect", currentItem);
		return bundle;
	}

	public void setCurrentItem(int position) {
		currentItem = position;
		updateTabStyles();
		// Setting the pager's item triggers its page callbacks; when the pager already reports the
		// position, scrolling and redrawing are posted so they run after layout.
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
			if (viewPager.getCurrentItem() == position) {
				post(new Runnable() {
					@Override
					public void run() {
						scrollToCurrentTab();
						invalidate();
					}
				});
			}
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					positionOffset = (float) currentItem;
					scrollToCurrentTab();
					invalidate();
				}
			});
		}
	}

	public void setCurrentTab(int currentTab) {
		// Sets both indices and restyles the text, but neither scrolls nor invalidates.
		currentItem = this.currentTab = currentTab;
		updateTabStyles();
	}

	public void setDisplayCount(double count) {
		displayCount = count;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setDividerPadding(float dividerPadding) {
		this.dividerPadding = dpToPx(dividerPadding);
		invalidate();
	}

	public void setDividerWidth(float dividerWidth) {
		this.dividerWidth = dpToPx(dividerWidth);
		invalidate();
	}

	public void setFixCount(int fixCount) {
		this.fixCount = fixCount;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorCornerRadius(float indicatorCornerRadius) {
		this.indicatorCornerRadius = dpToPx(indicatorCornerRadius);
		invalidate();
	}

	public void setIndicatorGravity(int indicatorGravity) {
		this.indicatorGravity = indicatorGravity;
		invalidate();
	}

	/**
	 * Takes dp and stores pixels, so getIndicatorHeight returns pixels and passing it back in
	 * would convert it twice; the divider, corner radius and underline setters work the same way.
	 */
	public void setIndicatorHeight(float indicatorHeight) {
		this.indicatorHeight = dpToPx(indicatorHeight);
		invalidate();
	}

	public void setRedPoints(boolean[] redPoints) {
		this.redPoints = redPoints;
	}

	/**
	 * Stored as pixels without conversion and applied to each tab text's left and right padding.
	 */
	public void setTabPadding(float tabPadding) {
		this.tabPadding = tabPadding;
		updateTabStyles();
	}

	public void setTabSelectedListener(TabSelectedListener listener) {
	}

	public void setTextBold(boolean bold) {
		textBold = bold;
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

	public void setTextsize(float textSize) {
		this.textSize = textSize;
		updateTabStyles();
	}

	@Keep
	public void setTitles(ViewPager pager, String[] titles, boolean... tabImageFlags) {
		// Rebuilds every tab from scratch; null titles give zero tabs.
		tabContainer.removeAllViews();

		if (titles == null) {
			tabCount = 0;
		} else {
			tabCount = titles.length;
		}

		int i = tabCount;

		TabView[] arrayOfTabView = new TabView[i];

		boolean[] tabIcons = tabImageFlags;
		this.tabImageFlags = new boolean[i];

		// At font scale 1.0 and density 3 this is 6 px of horizontal margin around each icon.
		int margins = (int) (2 * AppHelper.getFontScale() * AppHelper.density);

		for (int j = 0; j < i; j++) {
			TabView tabView = new TabView(AppHelper.appContext, null);
			tabView.setGravity(Gravity.CENTER);
			tabView.tabIndex = j;

			TextView textView = new TextView(AppHelper.appContext, null);
			textView.setTextColor(textUnselectColor);
			textView.setText(titles[j]);

			AppHelper.applyTextSize(textView, textSize);
			textView.setSingleLine(true);

			tabView.setOnClickListener(tabClickListener);
			tabView.addView(textView);

			// Flags are optional per tab; a missing array or an index past its end means no icon.
			this.tabImageFlags[j] = (tabIcons != null && (tabIcons.length > j) && tabIcons[j]);
			// The icon is child 1 after the text at child 0, which updateTabStyles relies on; it
			// starts hidden and tinted with the selected text colour.
			if (this.tabImageFlags[j]) {
				ImageView imageView = new ImageView(AppHelper.appContext, null);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setColorFilter(textSelectColor);
				imageView.setVisibility(View.GONE);
				tabView.addView(imageView);

				AppHelper.resizeView(imageView, 20, 20);
				((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(margins, 0, margins, 0);
			}

			arrayOfTabView[j] = tabView;
			tabContainer.addView(tabView);
		}

		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		// Text colours start unselected here; selection styling waits for a page callback or a
		// call that runs updateTabStyles.
		requestLayout();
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
		this.underlineHeight = dpToPx(underlineHeight);
		invalidate();
	}

	public void setWrapWidth(boolean wrapWidth) {
		this.wrapWidth = wrapWidth;
	}

	public void setmHeight(int heightDp) {
		// Example: 48 dp at font scale 1.0 and density 3 gives 144 px, applied at the next
		// measure.
		this.tabHeight = (int) (heightDp * AppHelper.getFontScale() * AppHelper.density);
	}

	/**
	 * Interpolates linearly between the current tab and the next: current 0..200 and next 200..500
	 * at offset 0.5 give 100..350. The last tab is never interpolated, and when no tab exists at
	 * currentTab the previous bounds stay.
	 */
	private void updateIndicatorBounds() {
		View currentTabView = tabContainer.getChildAt(currentTab);
		if (currentTabView == null)
			return;
		float left = currentTabView.getLeft();
		float right = currentTabView.getRight();

		// move the bounds towards the next tab by the pager's scroll offset
		if (currentTab < tabCount - 1) {
			View nextTabView = tabContainer.getChildAt(currentTab + 1);
			float nextTabLeft = nextTabView.getLeft();
			float nextTabRight = nextTabView.getRight();
			left = left + positionOffset * (nextTabLeft - left);
			right = right + positionOffset * (nextTabRight - right);
		}
		indicatorBounds.left = tabBounds.left = (int) left;
		indicatorBounds.right = tabBounds.right = (int) right;
	}

	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = ((TabView) view).getTabIndex();
			// Tapping the already selected tab does nothing.
			if (currentItem != index)
				setCurrentItem(index);
		}
	};

	/**
	 * A tab row that remembers its position so the click listener can map a tap back to an index.
	 */
	private class TabView extends LinearLayout {
		private int tabIndex;

		public TabView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private int getTabIndex() {
			return tabIndex;
		}
	}

	/**
	 * update each tab style
	 */
	private void updateTabStyles() {
		// Only the selected tab turns bold, and only when textBold is set; otherwise the typeface
		// is left as it is.
		for (int i = 0; i < tabCount; i++) {
			ViewGroup vTabView = (TabView) tabContainer.getChildAt(i);
			if (vTabView != null) {
				TextView vTextView = (TextView) vTabView.getChildAt(0);
				vTextView.setTextColor(i == currentItem ? textSelectColor : textUnselectColor);
				vTextView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
				AppHelper.applyTextSize(vTextView, textSize);
				if (textBold) {
					vTextView.setTypeface(i == currentItem ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				}
				// Hides the icons of unselected tabs; the selected tab's icon visibility is not
				// changed here.
				if (tabImageFlags[i]) {
					ImageView imageView = (ImageView) vTabView.getChildAt(1);
					if (imageView != null && i != currentItem) {
						imageView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
