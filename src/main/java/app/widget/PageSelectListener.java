/*
 * A callback interface whose one method gets the settled page's position.
 */
package app.widget;

/**
 * Told by PageIndicator which page the pager has settled on.
 */
public interface PageSelectListener {
	void onPageSelected(int position);
}
