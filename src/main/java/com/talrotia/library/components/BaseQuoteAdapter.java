/*
 * Builds its whole layout in code: a white vertical list of a title and two clickable rows, each
 * made by choice, shown full width at the bottom of the window. Each row closes the popup before
 * calling the listener. The listener may be set at any time before a tap, since it is read when
 * the row is clicked.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppHelper;

/**
 * The screener's "add to" chooser: a title and two choices (the watchlist, a portfolio group);
 * picking one closes the popup and tells the listener.
 */
public class BaseQuoteAdapter extends PopupWindow {

    public interface QuoteItemClickListener {
        void onWatchListSelected();

        void onGroupSelected();
    }

    private QuoteItemClickListener clickListener;

    public BaseQuoteAdapter(Context context, String title, String watchlistText, String groupText) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Converts 12 dp to pixels and cuts the result to an int; a density of 1.5 gives 18.
        int padding = (int) (12 * AppHelper.density);
        TransTextView titleView = new TransTextView(context, null);
        titleView.setText(title);
        titleView.setPadding(padding, padding, padding, padding);
        content.addView(titleView);
        content.addView(choice(context, watchlistText, padding, true));
        content.addView(choice(context, groupText, padding, false));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // With focus, the popup takes key events, so the back key closes it.
        setFocusable(true);
    }

    /**
     * The flag picks which listener method the row calls: true for the watchlist, false for the
     * group.
     */
    private TransTextView choice(Context context, String text, int padding, final boolean watchlist) {
        TransTextView view = new TransTextView(context, null);
        view.setText(text);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without a listener, a tap just closes the popup.
                if (clickListener == null) return;
                if (watchlist) {
                    clickListener.onWatchListSelected();
                } else {
                    clickListener.onGroupSelected();
                }
            }
        });
        return view;
    }

    public void setClickListener(QuoteItemClickListener listener) {
        this.clickListener = listener;
    }

    public void showAt(View parent) {
        // Anchored at the bottom of the parent's window with no offset; the parent only supplies
        // the window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
