/*
 * Keeps a copy of the current section's header drawn over the top of the list. On each scroll it
 * finds the section of the first visible row and fetches that section's header view, reusing the
 * old one while its view type stays the same. Because the header is not a child, it is measured by
 * hand and drawn after the rows, at an offset that lets the next header push it off. The list is
 * its own scroll listener and forwards both callbacks to any listener set from outside. Touches
 * allow pull-to-refresh only at the top.
 */
package com.talrotia.library.components.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrotia.library.components.PullToRefreshLayout;

/**
 * A ListView of sections (SectionedBaseAdapter) whose current section header stays pinned at the
 * top while its rows scroll under it; the next header pushes it up. Clicks are reported with their
 * section and position in section. Like the other lists of the app it takes a pull-to-refresh
 * layout that may pull only while the list is at its top.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();
    }

    private PinnedSectionedHeaderAdapter adapter;
    private View currentHeader;
    private int currentHeaderViewType;
    private float headerOffset;
    private OnScrollListener onScrollListener;
    private PullToRefreshLayout pullToRefresh;

    public PinnedHeaderListView(Context context) {
        super(context);
        // The list listens to itself through super, since setOnScrollListener below only stores an
        // outside listener to forward to.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setSwipe(PullToRefreshLayout pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** How far the list is scrolled from its top in pixels (0 at the top), estimated from the first visible row. */
    public int getScroll() {
        View first = getChildAt(0);
        if (first == null) return 0;
        // Assumes every row is as tall as the first visible one: first visible row 3, height 50,
        // top -20 gives 170.
        return getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropped so a header from the old adapter is never passed back as a convertView; an
        // adapter without the sectioned interface turns pinning off.
        currentHeader = null;
        this.adapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // No header is pinned for an empty list or when nothing is visible.
        if (adapter == null || adapter.getCount() == 0 || visibleItemCount == 0 || firstVisibleItem < 0) {
            currentHeader = null;
            headerOffset = 0f;
            return;
        }
        int section = adapter.getSectionForPosition(firstVisibleItem);
        int viewType = adapter.getSectionHeaderViewType(section);
        // The old view is offered for reuse only when the header view type is unchanged, since it
        // cannot be converted into a header of another type.
        currentHeader = getHeaderView(section, currentHeaderViewType != viewType ? null : currentHeader);
        ensurePinnedHeaderLayout(currentHeader);
        currentHeaderViewType = viewType;
        // Reset on each pass so the offset from an earlier push does not linger.
        headerOffset = 0f;
        // The next section's header, once it reaches the pinned one, pushes it up.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (adapter.isSectionHeader(i)) {
                View header = getChildAt(i - firstVisibleItem);
                float headerTop = header.getTop();
                float pinnedHeaderHeight = currentHeader.getMeasuredHeight();
                // Made visible first, to undo an earlier pass that hid it.
                header.setVisibility(VISIBLE);
                if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
                    // With the pinned header 40 px tall and the next header's top at 30 and 40 px
                    // high, the offset is -10. The pinned copy is drawn 10 px up, its bottom
                    // touching the incoming header; the incoming header's height is what gets used
                    // here.
                    headerOffset = headerTop - header.getHeight();
                } else if (headerTop <= 0) {
                    // A header at or above the top is hidden, because the pinned copy is drawn in
                    // its place.
                    header.setVisibility(INVISIBLE);
                }
            }
        }
        // Redraws so dispatchDraw paints the new pinned header at its new offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private View getHeaderView(int section, View oldView) {
        return adapter.getSectionHeaderView(section, oldView, this);
    }

    private void ensurePinnedHeaderLayout(View header) {
        if (header.isLayoutRequested()) {
            // Measured to the list's full width; a fixed positive height in its params is kept
            // exactly, otherwise the header takes its natural height.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec;
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            // Laid out at 0,0 because it is never added as a child; dispatchDraw places it with a
            // translate.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so the pinned header is painted over the rows.
        super.dispatchDraw(canvas);
        if (adapter == null || currentHeader == null) return;
        int saveCount = canvas.save();
        canvas.translate(0, headerOffset);
        // Clipped to the header's height in the translated space, so a pushed header paints
        // nothing below its own bounds.
        canvas.clipRect(0, 0, getWidth(), currentHeader.getMeasuredHeight());
        currentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pull-to-refresh may pull only while the list sits at its top.
        if (pullToRefresh != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                pullToRefresh.setPullable(getScroll() == 0);
            } else if (action == MotionEvent.ACTION_UP) {
                // Releasing a touch makes pulling allowed again, whatever the scroll position.
                pullToRefresh.setPullable(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Item clicks with their section and position in section; header clicks go to onSectionClick. */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
            // A ListView with added header or footer views wraps its adapter, so the sectioned one
            // is unwrapped; the cast fails unless the adapter is a SectionedBaseAdapter.
            if (listAdapter instanceof android.widget.HeaderViewListAdapter) {
                listAdapter = ((android.widget.HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            }
            SectionedBaseAdapter adapter = (SectionedBaseAdapter) listAdapter;
            int section = adapter.getSectionForPosition(rawPosition);
            int position = adapter.getPositionInSectionForPosition(rawPosition);
            // -1 is what the adapter returns for a section's header row.
            if (position == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, position, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
