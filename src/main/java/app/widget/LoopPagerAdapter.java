/*
 * Serves a list of views as ViewPager pages, mapping each position to a view by position modulo
 * the list size so pages can repeat. The one-argument constructor counts one page per view; the
 * two-argument constructor accepts any count but needs at least three views. instantiateItem tags
 * each view with its position, and destroyItem uses that tag to decide removal.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter {

	private List<View> views;

	/**
	 * The MAX_VALUE default is always replaced, because each constructor either sets count or
	 * throws.
	 */
	private int count = Integer.MAX_VALUE;

	/**
	 * Notified, posted to the page's view, when a page is instantiated.
	 */
	private InstantiateListener listener;
	
	public LoopPagerAdapter(List<View> mViewList) {
		views = mViewList;
		if (mViewList != null) {
			count = mViewList.size();
		} else {
			throw new ClassCastException("mViewList's null");
		}
	}


	public LoopPagerAdapter(List<View> mViewList, int count) {
		views = mViewList;
		if (mViewList != null && mViewList.size() >= 3) {
			this.count = count;
		} else {
			throw new ClassCastException("mViewList's size must above 3");
		}
	}


	public void setListener(InstantiateListener listener) {
		this.listener = listener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (views == null || views.size() == 0) return;
		// With 3 views, positions 2 and 5 share view 2; the tag check skips removal when position
		// 5 has already claimed that view.
		View view = views.get(position % views.size());
		if ((Integer) (view.getTag()) == position) {
			container.removeView(view);
		}

		// When the destroyed position maps to the current page's view, that view is removed and
		// added again so it stays in the container.
		if (((ViewPager) container).getCurrentItem() % views.size() == position % views.size()) {
			View clipView = views.get(((ViewPager) container).getCurrentItem() % views.size());
			container.removeView(clipView);
			container.addView(clipView);
		}
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return (view == obj);
	}
	
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View newview = views.get(position % views.size());
		if (listener != null) {
			newview.post(new Runnable() {
				@Override
				public void run() {
					listener.onInstantiated(position);
				}
			});
		}
		ViewGroup viewgroup = (ViewGroup) newview.getParent();
		if (viewgroup != null) {
			viewgroup.removeView(newview);
		}
		newview.setTag(position);
		container.addView(newview);
		return newview;
	}

	public interface InstantiateListener {
		public void onInstantiated(int index);
	}
}
