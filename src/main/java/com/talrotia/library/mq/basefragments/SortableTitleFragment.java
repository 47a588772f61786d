/*
 * Gives a list fragment a row of tappable column headers that pick the sort field and direction,
 * kept in step with a sort popup. bindViews2 must run after viewIds (and optionally
 * sortFieldLabels or setCustomSort) is set; it maps each header view id to a field code, restores
 * the active header and builds the popup. Header taps and popup choices both update currentIndex,
 * currentSortField and currentOrder, redraw arrows through updateArrows, refresh the shared label
 * slot, then call stopRefreshTimer and performRequest.
 */
package com.talrotia.library.mq.basefragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Map;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.StringIds;

public abstract class SortableTitleFragment extends SimpleQuoteFragment {
    /**
     * Shared by all instances; updateSortLabel writes slot 1 here and in sortFieldColors, so both
     * need at least two entries once this is non-null.
     */
    public static String[] sortFieldNames;
    public static int[] sortFieldColors;
    public String[] sortFieldLabels = new String[0];
    /**
     * Matched by position with viewIds in bindViews2, so viewIds may hold at most five ids; entry
     * 1 is replaced per language.
     */
    private String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * Keyed by header view id: the direction a header uses when it becomes active, so it remembers
     * its last toggled direction.
     */
    private SparseArray<String> sortOrders = new SparseArray<>();
    public SortByFieldPopupWindow sortPopup;
    public int[] viewIds;
    private SparseArray<String> sortFieldKeys = new SparseArray<>();
    private SparseArray<TitleArrowTextView> titleViews = new SparseArray<>();
    protected Map<String, Integer> fieldIndexByKey = new HashMap<>();
    protected final String ascCode = "A";
    protected final String descCode = "D";
    public String currentOrder = "D"; // Default to descending
    public String currentSortField = "1";
    public String previousSortField = "1";
    /**
     * Holds a header view id, not a position: -1 means the popup's own order with no header
     * active, -2 a sort from setCustomSort, and 0 a popup key with no header.
     */
    protected int currentIndex = -1;
    protected int previousIndex = -1;
    private Drawable ascArrow, descArrow, normalArrow;
    private int activeTextColor, inactiveTextColor;

    /**
     * Only multiple=true yields a directional arrow; any order other than "A" gets the descending
     * one.
     */
    private Drawable getArrowDrawable(String sortType, boolean multiple) {
        if (ascCode.equals(sortType))
            return multiple ? ascArrow : normalArrow;
        return multiple ? descArrow : normalArrow; // Default to descending if not asc
    }


    /**
     * SparseArray.get returns null for ids with no header (such as -1, -2 or 0), so either side
     * may be skipped; the old header is reset first, so when both ids match it still ends
     * highlighted.
     */
    public void updateArrows(int newIndex, int oldIndex) {
        TitleArrowTextView newTitleView = titleViews.get(newIndex);
        TitleArrowTextView oldTitleView = titleViews.get(oldIndex);

        if (oldTitleView != null) {
            oldTitleView.setArrow(normalArrow, "right");
            oldTitleView.setTextColor(inactiveTextColor);
        }

        if (newTitleView != null) {
            newTitleView.setArrow(getArrowDrawable(currentOrder,true), "right");
            newTitleView.setTextColor(activeTextColor);
        }
    }


    /**
     * Needs sortPopup to exist. Any negative currentIndex gives the descending color; an order
     * that is neither "A" nor "D" leaves the color unchanged.
     */
    public void updateSortLabel() {
        if(sortFieldNames == null){
            return;
        }
        sortFieldNames[1] = AppHelper.getString2(StringIds.sortByTitle) + ":" + sortPopup.getNameString();
        if (currentIndex < 0){
            sortFieldColors[1] = DrawableRes.sortDescColor;
            return;
        }
        if (currentOrder.equals(ascCode))
            sortFieldColors[1] = DrawableRes.sortAscColor;
        else if (currentOrder.equals(descCode))
            sortFieldColors[1] = DrawableRes.sortDescColor;
    }

    public void bindViews2(View v) {
        Context context = AppHelper.currentActivity;

        // The reads below fetch by position with index++, so their order must match this array.
        int[] attrs = {AttrIds.sortAscArrow,AttrIds.sortDescArrow,AttrIds.sortNormalArrow,AttrIds.sortInactiveTextColor,AttrIds.sortActiveTextColor};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);

        int index = 0;

        ascArrow = typedArray.getDrawable(index++);
        descArrow = typedArray.getDrawable(index++);
        normalArrow = typedArray.getDrawable(index++);

        inactiveTextColor = typedArray.getColor(index++, Color.WHITE);
        activeTextColor = typedArray.getColor(index++, Color.WHITE);

        typedArray.recycle();

        // Traditional Chinese gives "2", Simplified "3", others "4"; a label of "2" in slot 1 is
        // swapped for that code.
        sortFieldCodes[1] = SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4");
        if (sortFieldLabels.length > 1 && sortFieldLabels[1].equals("2")) {
            sortFieldLabels[1] = sortFieldCodes[1];
        }

        // Initialize title views and arrows
        for (int i = 0, len = viewIds.length; i < len; i++) {
            int resId = viewIds[i];
            TitleArrowTextView titleView = v.findViewById(resId);
            titleView.setOnClickListener(new SortableTitleFragment.SortClickListener(resId));
            titleViews.put(resId, titleView);
            fieldIndexByKey.put(sortFieldCodes[i], resId);

            // Only the header matching a restored currentIndex keeps the current field and order;
            // the rest start descending with their own code.
            if (resId == currentIndex) {
                sortOrders.put(resId, currentOrder);
                sortFieldKeys.put(resId, currentSortField);
                titleView.setArrow(getArrowDrawable(currentOrder,true), "right");
                titleView.setTextColor(activeTextColor);
            } else {
                sortOrders.put(resId, descCode);
                sortFieldKeys.put(resId, sortFieldCodes[i]);
                titleView.setArrow(normalArrow, "right");
                titleView.setTextColor(inactiveTextColor);
            }
        }

        // Sort field popup
        sortPopup = new SortByFieldPopupWindow(sortFieldLabels, true);
        // With no active header the popup starts on field "37", descending.
        if (currentIndex == -1) {
            currentSortField = "37";
            currentOrder =  descCode;
        }
        sortPopup.setSortFieldOrder(currentSortField,currentOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortFieldKey, String order) {
                if(TextUtils.isEmpty(sortFieldKey)) return;
                previousIndex = currentIndex;
                // "myOrder" clears the active header but keeps field and order; a key with no
                // header sets currentIndex to 0, which lights nothing yet gets the order color in
                // updateSortLabel.
                if (sortFieldKey.equals("myOrder")) {
                    currentIndex = -1;
                } else {
                    if (fieldIndexByKey.containsKey(sortFieldKey)) {
                        currentIndex = fieldIndexByKey.get(sortFieldKey);
                    } else {
                        currentIndex = 0;
                    }
                    previousSortField = currentSortField;
                    currentSortField = sortFieldKey;
                    currentOrder = order;
                }
                updateArrows(currentIndex, previousIndex);
                updateSortLabel();
                stopRefreshTimer();
                performRequest();
            }
        });

        updateSortLabel();
    }

    public void resetArrows() {
        for (int i = 0, len = viewIds.length; i < len; i++) {
            int resId = viewIds[i];
            TitleArrowTextView titleView = titleViews.get(resId);
            if (titleView != null) {
                titleView.setArrow(normalArrow, "right");
                titleView.setTextColor(inactiveTextColor);
            }
        }
    }

    public void setCustomSort(String sortField, String order) {
        this.currentSortField = sortField;
        this.currentOrder = order;
        // Being neither -1 nor a header id, -2 makes bindViews2 hand this field and order to the
        // popup instead of "37".
        this.currentIndex = -2;
    }

    class SortClickListener implements View.OnClickListener {
        private int index;

        public SortClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View currentView) {
            // Example: tapping a new header loads its stored code and order (initially "D");
            // tapping it again flips "D" to "A" and stores "A" for that header.
            previousIndex = currentIndex;
            currentIndex = index;
            previousSortField = currentSortField;

            if (currentIndex != previousIndex) {
                currentSortField = sortFieldKeys.get(currentIndex);
                currentOrder = sortOrders.get(currentIndex);
                TitleArrowTextView oldTitleView = titleViews.get(previousIndex);
                if (oldTitleView != null) {
                    oldTitleView.setArrow(normalArrow, "right");
                    oldTitleView.setTextColor(inactiveTextColor);
                }
            } else {
                currentOrder = currentOrder.equals(ascCode) ? descCode : ascCode;
                sortOrders.put(currentIndex, currentOrder);
            }

            updateArrows(currentIndex, previousIndex);
            // Skipped for taps before bindViews2 has built the popup.
            if (sortPopup != null)
                sortPopup.setSortFieldOrder(currentSortField, currentOrder);
            stopRefreshTimer();
            performRequest();
            updateSortLabel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A popup still showing is dismissed so it does not stay on screen after the fragment's
        // views are gone.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

}
