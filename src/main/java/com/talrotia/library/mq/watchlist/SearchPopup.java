/*
 * Shows a popup that fills the screen, inflated from the current activity, holding a text field, a
 * result list and a close button. Every change to the text trims it and starts a search. Search
 * results come back through a callback and are posted to the main thread, where they replace the
 * adapter's items. The adapter passes each hit's add action straight to the caller's
 * OnCodeSelectedListener.
 */
package com.talrotia.library.mq.watchlist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.library.android.util.AppHelper;

import java.util.Vector;

import app.feed.StockSearch;
import app.portfolio.StockSelectAdapter;
import app.stock.StockItem;

/**
 * US code search for the watchlist edit page: the typed text is searched with StockSearch
 * (market 1, US) and each hit's add icon hands its code to the listener.
 */
public class SearchPopup extends PopupWindow {

    public interface OnCodeSelectedListener {
        void onCodeSelected(String code, boolean isGlobalSearch);
    }

    /** the adapter's add-icon callback */
    public interface OnStockAddListener {
        void onStockAdd(String code, boolean isGlobalSearch);
    }

    public StockSelectAdapter adapter;
    /**
     * Bound to the main looper, so the adapter is updated on the main thread whatever thread the
     * search callback arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SearchPopup(final OnCodeSelectedListener listener) {
        super(LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.watchlist_search_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = getContentView();
        // The caller's onCodeSelected becomes the adapter's callback directly, so code and flag
        // reach it unchanged.
        adapter = new StockSelectAdapter(listener::onCodeSelected);
        ((ListView) root.findViewById(R.id.search_result_list)).setAdapter(adapter);
        ((EditText) root.findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes " AAPL " search the same as "AAPL", and makes input of only
                // spaces clear the list.
                search(s.toString().trim());
            }
        });
        root.findViewById(R.id.search_close).setOnClickListener(v -> dismiss());
    }

    private void search(String query) {
        // An empty query clears the list without a search.
        if (query.isEmpty()) {
            adapter.setItems(new Vector<StockItem>());
            return;
        }
        StockSearch.searchStocks(query, 1, (results, key) -> {
            // The results are copied into a new Vector before posting, and that copy is what the
            // adapter receives.
            final Vector<StockItem> hits = new Vector<StockItem>(results);
            handler.post(() -> adapter.setItems(hits));
        });
    }

    public void showAt(View parent) {
        // Gravity.BOTTOM is the placement; with a size matching the parent, the popup covers the
        // whole screen.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
