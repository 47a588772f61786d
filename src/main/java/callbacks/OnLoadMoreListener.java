package callbacks;

/**
 * Told by MyListViewItemNoMove when its list is scrolled to the end, to load the next page.
 */
public interface OnLoadMoreListener {
	void onLoadMore();
}
