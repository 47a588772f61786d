package app.pinnedheader;

/**
 * Marks the item decoration that pins section headers (PinnedHeaderDecoration2), so that
 * PinnedHeaderRecyclerView.getPinnedHeaderDecoration can find it among a list's decorations.
 */
public interface PinnedHeaderDecoration {
}
