package app.pinnedheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that provides pinned header support for {@link PinnedHeaderDecoration2}.
 */
public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Returns true when the item at the given position should be pinned as a header.
     */
    public abstract boolean isPinnedPosition(int position);
}
