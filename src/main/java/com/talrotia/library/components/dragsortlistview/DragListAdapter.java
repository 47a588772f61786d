/*
 * Holds the rows of a drag-sort list as strings, with one delete mark shared by all rows. A row's
 * click listener either moves the mark or, from its delete text, calls the subclass's remove;
 * every click then redraws the list.
 */
package com.talrotia.library.components.dragsortlistview;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the drag-sort lists (DragListView): rows of codes that can be moved by drag and
 * removed with a two-step delete (the check icon marks a row, its delete text removes it).
 */
public abstract class DragListAdapter extends BaseAdapter {
    protected List<String> mData = new ArrayList<>();
    /** True while one row (deletePos) shows its delete text. */
    public boolean isHidden;
    public int deletePos = -1;
    public boolean disabledrag;

    public void setList(List<String> list) {
        // Copies the list, so later changes to the caller's list do not show until setList is
        // called again.
        mData = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /** Moves the row at from to the position to, as a drop does. */
    public void moveRow(int from, int to) {
        if (from == to || from < 0 || from >= mData.size() || to < 0 || to >= mData.size()) return;
        // The row is removed first, so to indexes the shortened list: [A, B, C] with (0, 2) gives
        // [B, C, A]. No notify is sent here.
        mData.add(to, mData.remove(from));
    }

    /** Removes the row at index once its delete text is clicked. */
    protected abstract void remove(int index);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class Holder {
        public ImageView check_del;
        public ImageView drag;
        public TransTextView tv;
        public TransTextView del;
    }

    /** The check icon marks its row for delete (a second click unmarks it); the delete text removes it. */
    public class onClickListener implements View.OnClickListener {
        private final Holder holder;
        private final int position;

        /**
         * The position is fixed when the listener is made, so a recycled row view needs a new
         * listener each time it is bound or it acts on its old position.
         */
        public onClickListener(Holder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.del) {
                remove(position);
            } else if (isHidden && deletePos == position) {
                isHidden = false;
                deletePos = -1;
            } else {
                isHidden = true;
                deletePos = position;
            }
            notifyDataSetChanged();
        }
    }
}
