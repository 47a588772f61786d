/*
 * Pairs a label-and-icon row with a PopupWindow list that is built fresh on each open from the
 * shared adapter. The spinner's selection and the adapter's selectedPosition are set together in
 * setSelection. Both setAdapter and a row tap go through it, but only a tap calls the listener.
 * Layout settings live in arrays: popup padding goes to the list, margins shift and narrow the
 * popup, and item padding is copied into a TextAdapter.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The app's drop-down: a label with an arrow icon that opens a popup list under itself. Picking a
 * row selects it (the label shows it, the adapter marks it) and tells the OnItemClickedListener.
 */
public class CustomSpinner extends LinearLayout {

    /** Paddings and margins in pixels that the pages pass to the setters below. */
    public static int defaultPadding = 10;
    public static int defaultMargin = 10;
    /**
     * The default row padding in pixels, used until setItemPadding changes it.
     */
    public static final int ITEM_PADDING = 10;
    public static final int POPUP_PADDING = 5;

    public interface OnItemClickedListener {
        void onItemClick(int position);
    }

    /**
     * Base of the spinner's adapters; selectedPosition is the row the spinner has selected, which
     * the rows may mark.
     */
    public static abstract class BaseSpinnerAdapter extends BaseAdapter {
        /**
         * -1 means no row is selected, so no row is marked.
         */
        protected int selectedPosition = -1;
        /**
         * When true, no row is marked even if one is selected.
         */
        protected boolean markerHidden;
        protected int displayType = 1;

        public void setSelectedIndex(int position) {
            selectedPosition = position;
            // Notifying makes an open list redraw its rows with the new mark.
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setMarkerHidden(boolean hidden) {
            markerHidden = hidden;
        }

        /** 1: the spinner's label shows the chosen row's text; 2: only the spinner's icon shows. */
        public void setDisplayType(int type) {
            displayType = type;
        }

        public int getDisplayType() {
            return displayType;
        }
    }

    /** Rows of plain text, the selected one in bold. */
    public static class TextAdapter extends BaseSpinnerAdapter {
        private final String[] items;

        public TextAdapter(String[] items) {
            // A null array or list gives an adapter with no rows.
            this.items = items == null ? new String[0] : items;
        }

        public TextAdapter(List<String> items) {
            this(items == null ? null : items.toArray(new String[0]));
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView. Padding, text and boldness are
            // reset every time, so a reused row carries nothing over.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            text.setPadding(itemPadding[0], itemPadding[1], itemPadding[2], itemPadding[3]);
            text.setText(items[position]);
            // Fake bold thickens the strokes of the current typeface instead of switching fonts.
            text.getPaint().setFakeBoldText(!markerHidden && position == selectedPosition);
            return text;
        }

        /** Row paddings (left, top, right, bottom), set by the spinner. */
        int[] itemPadding = {ITEM_PADDING, ITEM_PADDING, ITEM_PADDING, ITEM_PADDING};
    }

    public final TextView titleView;
    private final ImageView iconView;
    /**
     * Null until setAdapter is called; until then, showPopup and setSelection do nothing.
     */
    private BaseSpinnerAdapter adapter;
    private OnItemClickedListener listener;
    /**
     * Rebuilt on every open; it is kept only to check and close the popup on screen.
     */
    private PopupWindow popup;
    private int popupWidth;
    private final int[] popupPadding = new int[4];
    private final int[] popupMargins = new int[4];
    /**
     * Held here as well as in the adapter, so padding set before setAdapter still reaches an
     * adapter given later.
     */
    private final int[] itemPadding = {ITEM_PADDING, ITEM_PADDING, ITEM_PADDING, ITEM_PADDING};
    /**
     * -1 until a row is selected.
     */
    private int selection = -1;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // A weight of 1 with zero width lets the label take whatever space the icon leaves.
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap anywhere on the row, label or icon, toggles the popup.
        setOnClickListener(v -> showPopup());
    }

    public void setAdapter(BaseSpinnerAdapter adapter) {
        this.adapter = adapter;
        if (adapter instanceof TextAdapter) {
            // The padding is copied, not shared, so later changes must go through setItemPadding.
            System.arraycopy(itemPadding, 0, ((TextAdapter) adapter).itemPadding, 0, 4);
        }
        // Reset so that an empty adapter leaves nothing selected; a non-empty one starts on its
        // first row.
        selection = -1;
        if (adapter != null && adapter.getCount() > 0) setSelection(0);
    }

    public BaseSpinnerAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /** Selects the row without telling the listener; a position outside the adapter is ignored. */
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) return;
        selection = position;
        adapter.setSelectedIndex(position);
        Object item = adapter.getItem(position);
        titleView.setText(item == null ? "" : item.toString());
        // Only type 2 changes visibility here. Type 1 leaves the label as it is, so after a hide
        // only setTextViewVisibility shows it again.
        if (adapter.getDisplayType() == 2) titleView.setVisibility(GONE);
    }

    public int getSelection() {
        return selection;
    }

    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    public void setPopupPadding(int left, int top, int right, int bottom) {
        popupPadding[0] = left; popupPadding[1] = top; popupPadding[2] = right; popupPadding[3] = bottom;
    }

    public void setPopupMargins(int left, int top, int right, int bottom) {
        popupMargins[0] = left; popupMargins[1] = top; popupMargins[2] = right; popupMargins[3] = bottom;
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        itemPadding[0] = left; itemPadding[1] = top; itemPadding[2] = right; itemPadding[3] = bottom;
        // Applies to a TextAdapter that is already set; other adapter kinds lay out their own
        // rows.
        if (adapter instanceof TextAdapter) System.arraycopy(itemPadding, 0, ((TextAdapter) adapter).itemPadding, 0, 4);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setSpinnerIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setIconVisibility(boolean visible) {
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTextViewVisibility(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSpinnerTextSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setSpinnerTextColor(int color) {
        titleView.setTextColor(color);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) popup.dismiss();
    }

    /** Opens the list under the spinner (its width, or the width set); a second click closes it. */
    public void showPopup() {
        if (adapter == null) return;
        if (isShowing()) {
            popup.dismiss();
            return;
        }
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setPadding(popupPadding[0], popupPadding[1], popupPadding[2], popupPadding[3]);
        // The selection is updated before the listener runs, so getSelection inside onItemClick
        // already returns the tapped row.
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            setSelection(position);
            popup.dismiss();
            if (listener != null) listener.onItemClick(position);
        });
        // Example: with no width set, a spinner 300 wide and margins of 10 left and 10 right, the
        // popup is 280 wide. Before layout getWidth is 0, so the popup wraps its content and the
        // margins do not narrow it.
        int width = popupWidth > 0 ? popupWidth : getWidth();
        width = width > 0 ? width - popupMargins[0] - popupMargins[2] : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Focusable, so the popup takes touches and keys while it is open.
        popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that a touch outside can dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popup.setOutsideTouchable(true);
        // The left and top margins become the drop-down's offsets from the spinner's bottom-left
        // corner.
        popup.showAsDropDown(this, popupMargins[0], popupMargins[1]);
    }
}
