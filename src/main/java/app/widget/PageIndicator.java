/*
 * Draws a row of dots for a ViewPager, highlights the dot of the selected page, forwards
 * selections to a listener and records scroll state in shared AppHelper flags. The constructor
 * reads both dot colors from theme attributes and builds two bitmaps, a small circle and a larger
 * selected one, which every dot shares. After the user's first drag, page scrolling turns off
 * pull-to-refresh on the given layout. recycleBitmaps frees both bitmaps.
 */
package app.widget;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.PullToRefreshLayout;

import app.gesture.GestureUtil;
import app.resources.AttrIds;

public class PageIndicator implements ViewPager.OnPageChangeListener {

	private LinearLayout container;
	private PullToRefreshLayout refreshLayout;
	private ImageView[] dots;
	private PageSelectListener listener;
	private boolean initialPhase = true;
	private int selectedColor;
	private int normalColor;
	Bitmap normalBitmap;
	Bitmap selectedBitmap;
	/**
	 * The sizes scale with font scale and density; at density 2 and scale 1 the bitmap is 20 px,
	 * its center 12, and the radii 8 and 6.
	 */
	private int bitmapSize = (int) (10f * AppHelper.getFontScale() * AppHelper.density);
	private int bitmapCenter = (int) (6f * AppHelper.getFontScale() * AppHelper.density);
	private int selectedRadius = (int) (4f * AppHelper.getFontScale() * AppHelper.density);
	private int normalRadius = (int) (3f * AppHelper.getFontScale() * AppHelper.density);
	
	public PageIndicator(int dotLength, PageSelectListener listener, LinearLayout container, PullToRefreshLayout refreshLayout) {
		this.listener = listener;
		this.container = container;
		this.refreshLayout = refreshLayout;

		TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[] { AttrIds.selectedDotColor, AttrIds.normalDotColor });

		// Blue and gray are used when the theme does not define an attribute.
		selectedColor = a.getColor(0, Color.BLUE);
		normalColor = a.getColor(1, Color.GRAY);
		a.recycle();

		createDots(dotLength);
	}

	private void createDots(int dotLength) {
		// With a zero or negative count, dots stays null and the container is untouched;
		// onPageSelected then only notifies the listener.
		if (dotLength <= 0) {
			return;
		}
		dots = new ImageView[dotLength];
		normalBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		selectedBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(normalColor);
		Canvas canvas = new Canvas(normalBitmap);
		canvas.drawCircle(bitmapCenter, bitmapCenter, normalRadius, paint);
		paint.setColor(selectedColor);
		canvas = new Canvas(selectedBitmap);
		canvas.drawCircle(bitmapCenter, bitmapCenter, selectedRadius, paint);
		// Existing children are removed first, so the container holds only these dots.
		container.removeAllViews();
		for (int i = 0; i < dotLength; i++) {
			dots[i] = new ImageView(AppHelper.currentActivity);
			// Dot 0 starts selected until onPageSelected reports a page.
			if (i == 0) {
				dots[i].setImageBitmap(selectedBitmap);
			} else {
				dots[i].setImageBitmap(normalBitmap);
			}
			container.addView(dots[i]);
		}
	}

	public void recycleBitmaps() {
		if (null != normalBitmap && !normalBitmap.isRecycled()) {
			normalBitmap.recycle();
		}
		if (null != selectedBitmap && !selectedBitmap.isRecycled()) {
			selectedBitmap.recycle();
		}
	}

	public void onPageScrollStateChanged(int state) {
		// States 0, 1 and 2 are the ViewPager idle, dragging and settling states; only a drag ends
		// initialPhase.
		if (state == 0) {
			AppHelper.listScrolling = false;
			GestureUtil.onScrollIdle();
		} else if (state == 1) {
			initialPhase = false;
			AppHelper.listScrolling = true;
		} else if (state == 2) {
			AppHelper.listScrolling = true;
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Until the first drag, scroll callbacks leave pull-to-refresh alone; nothing in this
		// class turns it back on.
		if (refreshLayout != null && !initialPhase) {
			refreshLayout.setPullable(false);
		}
	}

	public void onPageSelected(int position) {
		if (listener != null) {
			listener.onPageSelected(position);
		}
		if (dots != null && dots.length > 0) {
			for (int i = 0; i < dots.length; i++) {
				// Positions are compared to dot indexes directly, so a position at or beyond
				// dots.length leaves every dot unselected.
				if (i == position) {
					dots[i].setImageBitmap(selectedBitmap);
				} else {
					dots[i].setImageBitmap(normalBitmap);
				}
			}
		}
	}

}
