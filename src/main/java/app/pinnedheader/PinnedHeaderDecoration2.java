package app.pinnedheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration that pins section headers to the top of the {@link RecyclerView}.
 *
 * The Adapter must extend {@link PinnedHeaderAdapter} to specify which items
 * are pinned headers.
 */
public class PinnedHeaderDecoration2 extends RecyclerView.ItemDecoration implements PinnedHeaderDecoration {

    /**
     * Area covered by the last drawn header, or null when no header was pinned on the last draw.
     */
    private Rect headerRect = null;
    private int pinnedPosition = RecyclerView.NO_POSITION;
    private int fallbackHeight = 80;

    /**
     * Adds no offsets; the calls here only read values and leave outRect untouched.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                              @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        state.getItemCount();
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent,
                          @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Only a PinnedHeaderAdapter with at least one visible child can supply a header to pin.
        if (!(parent.getAdapter() instanceof PinnedHeaderAdapter) || parent.getChildCount() <= 0) {
            return;
        }

        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();

        // Find the header position that should be pinned at top
        View firstChild = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(firstChild);

        // The header in force is the nearest pinned position at or above the first visible item.
        pinnedPosition = findPinnedPosition(firstPosition, adapter);

        // A new header holder is created and bound on every draw, not cached between frames.
        if (pinnedPosition != RecyclerView.NO_POSITION) {
            // Create and bind the header view
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(parent,
                    adapter.getItemViewType(pinnedPosition));
            adapter.onBindViewHolder(viewHolder, pinnedPosition);
            View headerView = viewHolder.itemView;

            // Layout the header view
            layoutHeader(headerView, parent);

            // Calculate the offset to push header up if needed
            int offset = 0;
            // When the next header scrolls into the band occupied by the pinned one, the pinned
            // header is shifted up by the overlap; a next header at top 30 with a 50 px header
            // gives offset -20.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (adapter.isPinnedPosition(parent.getChildAdapterPosition(child))) {
                    int top = parent.getChildAt(i).getTop();
                    int headerHeight = headerView.getHeight();
                    // Tops of 0 or less and tops at or below the header height leave the offset
                    // unchanged.
                    if (top < headerHeight && top > 0) {
                        offset = top - headerHeight;
                    }
                }
            }

            // Draw the header
            int saveCount = c.save();
            // The header must carry RecyclerView layout params; without them drawing cannot place
            // it and throws.
            final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
            if (lp == null) {
                throw new NullPointerException("PinnedHeaderItemDecoration");
            }
            c.translate(lp.leftMargin, offset);
            // Clipping to the measured height keeps the header from drawing over rows beneath it.
            c.clipRect(0, 0, parent.getWidth(), headerView.getMeasuredHeight());
            headerView.draw(c);
            c.restoreToCount(saveCount);

            // Store the rect of the drawn header
            if (headerRect == null) {
                headerRect = new Rect();
            }
            // The stored height shrinks by the push-up offset, so it matches the part still on
            // screen.
            headerRect.set(0, 0, parent.getWidth(), headerView.getMeasuredHeight() + offset);
        } else {
            headerRect = null;
        }
    }

    /**
     * Measure and layout the header view to match the RecyclerView's specifications.
     */
    private void layoutHeader(View headerView, RecyclerView parent) {
        // Measures only when a layout is pending, so a header already laid out keeps its size.
        if (!headerView.isLayoutRequested()) {
            return; // Already laid out
        }

        final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        if (lp == null) {
            throw new NullPointerException("PinnedHeaderItemDecoration");
        }

        int parentWidth = parent.getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                parentWidth - lp.leftMargin - lp.rightMargin,
                View.MeasureSpec.EXACTLY);

        int heightSpec;
        // A fixed positive height is used exactly; wrap or match values let the header measure its
        // own height.
        if (lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
        }

        headerView.measure(widthSpec, heightSpec);
        // The header is placed at the origin; the left margin is applied later as a canvas
        // translation.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    /**
     * Find the position of the header that should be pinned based on the first visible item.
     */
    private int findPinnedPosition(int firstVisiblePosition, PinnedHeaderAdapter adapter) {
        // Look backwards from the first visible position to find the header
        for (int i = firstVisiblePosition; i >= 0; i--) {
            // Walks back to 0; returns NO_POSITION if no header lies at or above, including when
            // the first position is NO_POSITION.
            if (adapter.isPinnedPosition(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
