/*
 * Lays out sections as one flat list in which each section takes one header row plus
 * getCountForSection item rows. Every lookup walks the sections from the start, so each call costs
 * time linear in the section count. Subclasses supply counts and views; header view types are
 * placed after the item types so the two ranges never overlap.
 */
package com.talrotia.library.components.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections: each section is one header row followed by its item rows. The
 * flat list positions of PinnedHeaderListView are mapped to (section, position in section) here;
 * subclasses give the counts and the views per section.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 0;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        // Two sections of 2 and 3 items give 7 rows: header 0, items 1-2, header 3, items 4-6.
        int total = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            total += getCountForSection(i) + 1;
        }
        return total;
    }

    @Override
    public final Object getItem(int position) {
        // A header row has no item (and no id below), so subclasses are never asked for position -1.
        if (isSectionHeader(position)) return null;
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        if (isSectionHeader(position)) return -1;
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            // Headers are numbered after the item types: with one item type and one header type,
            // items are 0 and headers 1, within the 2 of getViewTypeCount. Overrides must keep
            // their types below their counts.
            return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
        }
        return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    public int getItemViewType(int section, int position) {
        return ITEM_VIEW_TYPE;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return HEADER_VIEW_TYPE;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    /** The flat position of the given section's header row. */
    private int getHeaderPosition(int section) {
        int pos = 0;
        for (int i = 0; i < section; i++) {
            // In the example above, section 1's header sits at 0 + 2 + 1 = 3.
            pos += getCountForSection(i) + 1;
        }
        return pos;
    }

    @Override
    public final int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) return i;
            start = end;
        }
        // A position past the last row falls into section 0.
        return 0;
    }

    /** The index of the row within its section (the header is -1). */
    public int getPositionInSectionForPosition(int position) {
        int section = getSectionForPosition(position);
        // For position 5 in the example: section 1, header at 3, so 5 - 3 - 1 = 1; a header
        // position itself gives -1.
        return position - getHeaderPosition(section) - 1;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == start) return true;
            // Starts are checked in rising order, so a position before this start lies among an
            // earlier section's items.
            if (position < start) return false;
            start += getCountForSection(i) + 1;
        }
        // Past the end, no position counts as a header.
        return false;
    }
}
