/*
 * Manages sortable column headers where each sort field code is bound to one title view.
 * initSortViews reads arrow drawables and colours from the theme, registers each title view id
 * with its field code and a click listener, then builds the sort popup. Header clicks and popup
 * choices both update sortIndex, sortField and sortOrder, redraw the old and new titles through
 * updateArrows, refresh the header text through updateTitles and call performRequest. sortIndex
 * holds the selected title's view id, and updateTitles treats any negative value as no selection.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.SettingHelper;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.StringIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends {@link CodeListFragment} to support sorting by titles.
 * <p/>
 * The results will be refreshed yet if changed sort field or order.
 */
public abstract class SortHeaderFragment extends CodeListFragment {
    protected final String ascOrder = "A";
    protected final String descOrder = "D";
    private Drawable sortUpArrow;
    private Drawable sortDownArrow;
    private Drawable sortNeutralArrow;
    private int activeTextColor;
    private int inactiveTextColor;
    /**
     * View id selected before the latest change, which updateArrows dims.
     */
    protected int previousSortIndex;
    public int[] titleViewIds;
    /**
     * Maps a field code to its title's view id; if two titles share a code, the later one in
     * titleViewIds wins.
     */
    protected Map<String, Integer> indexByFieldCode = new HashMap<String, Integer>();
    public String[] sortFieldLabels = new String[]{};
    private String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * Per title view id, the order that title applies when clicked next; starts as descending.
     */
    private SparseArray<String> sortOrders = new SparseArray<String>();
    private SparseArray<String> sortFields = new SparseArray<String>();
    private SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();

    public SortByFieldPopupWindow sortPopup;
    public String sortOrder = descOrder;
    public String sortField = "1";
    /**
     * View id of the selected title: -1 means none or "myOrder", and setSortOrder sets -2.
     */
    protected int sortIndex = -1;
    public String[] titleTexts = null;
    public int[] titleImageIds = null;

    private Drawable arrowFor(String order, boolean selected) {
        if (ascOrder.equals(order))
            return selected ? sortUpArrow : sortNeutralArrow;
        else
            return selected ? sortDownArrow : sortNeutralArrow;
    }

    /**
     * Dims the previous title before highlighting the current one, so clicking the same title
     * twice leaves it highlighted with the new arrow.
     */
    public void updateArrows(int index, int previousIndex) {
        TitleArrowTextView view = titleViews.get(index);
        TitleArrowTextView pView = titleViews.get(previousIndex);
        if (pView != null) {
            pView.setArrow(sortNeutralArrow, "right");
            pView.setTextColor(inactiveTextColor);
        }
        if (view != null) {
            view.setArrow(arrowFor(sortOrder, true), "right");
            view.setTextColor(activeTextColor);
        }
    }

    public void updateTitles() {
        if (titleTexts != null) {
            titleTexts[1] = AppHelper.getString2(StringIds.sortBy) + ":" + sortPopup.getNameString();
            // Both -1 and -2 show the descending icon whatever sortOrder holds.
            if (sortIndex < 0) {
                titleImageIds[1] = DrawableRes.sortDescIcon;
            } else {
                if (sortOrder.equals(ascOrder))
                    titleImageIds[1] = DrawableRes.sortAscIcon;
                else if (sortOrder.equals(descOrder))
                    titleImageIds[1] = DrawableRes.sortDescIcon;
            }
        }
    }

    public void initSortViews(View viewGroup) {
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.sortUpArrow, AttrIds.sortDownArrow, AttrIds.sortNeutralArrow, AttrIds.sortInactiveColor, AttrIds.sortActiveColor});
        sortUpArrow = ta.getDrawable(0);
        sortDownArrow = ta.getDrawable(1);
        sortNeutralArrow = ta.getDrawable(2);
        activeTextColor = ta.getColor(4, -1);
        inactiveTextColor = ta.getColor(3, -1);
        ta.recycle();

        // Overwritten on every call with the code for the language in use: "2" for TC, "3" for SC,
        // "4" otherwise.
        sortFieldCodes[1] = SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4");
        // A second label still equal to "2" is replaced by that code; a null second label would
        // throw here.
        if (sortFieldLabels.length > 1 && sortFieldLabels[1].equals("2"))
            sortFieldLabels[1] = sortFieldCodes[1];

        int id;
        TitleArrowTextView titleView;
        // titleViewIds[i] pairs with sortFieldCodes[i], so titleViewIds must not be longer than
        // the code list.
        for (int i = 0, size = titleViewIds.length; i < size; i++) {
            id = titleViewIds[i];
            titleView = (TitleArrowTextView) viewGroup.findViewById(id);
            titleView.setOnClickListener(new SortHeaderClickListener(id));
            titleViews.put(id, titleView);
            indexByFieldCode.put(sortFieldCodes[i], id);
            // Only a title whose id equals sortIndex is restored as selected; every other title
            // starts neutral and descending.
            if (id == sortIndex) {
                sortOrders.put(id, sortOrder);
                sortFields.put(id, sortField);
                titleView.setArrow(arrowFor(sortOrder, true), "right");
                titleView.setTextColor(activeTextColor);
            } else {
                sortOrders.put(id, descOrder);
                sortFields.put(id, sortFieldCodes[i]);
                titleView.setArrow(sortNeutralArrow, "right");
                titleView.setTextColor(inactiveTextColor);
            }
        }

        sortPopup = new SortByFieldPopupWindow(sortFieldLabels, true);
        // Only -1 falls back to field "37", descending. With -2 from setSortOrder, the values set
        // there reach the popup unchanged.
        if (sortIndex == -1) {
            sortField = "37";
            sortOrder = "D";
        }
        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                if (TextUtils.isEmpty(sortField)) {
                    return;
                }
                previousSortIndex = sortIndex;
                // "myOrder" clears the header selection but keeps sortField and sortOrder.
                if (sortField.equals("myOrder")) {
                    sortIndex = -1;
                } else {
                    // An unknown code sets sortIndex to 0, which updateArrows then looks up in
                    // titleViews like any view id.
                    if (indexByFieldCode.containsKey(sortField))
                        sortIndex = indexByFieldCode.get(sortField);
                    else
                        sortIndex = 0;

                    SortHeaderFragment.this.sortField = sortField;
                    SortHeaderFragment.this.sortOrder = sortOrder;
                }
                updateArrows(sortIndex, previousSortIndex);
                updateTitles();
                performRequest();
            }
        });
        updateTitles();
    }

    public void resetArrows() {
        int id;
        for (int i = 0, size = titleViewIds.length; i < size; i++) {
            id = titleViewIds[i];
            TitleArrowTextView titleView = titleViews.get(id);
            if (titleView != null) {
                titleView.setArrow(sortNeutralArrow, "right");
                titleView.setTextColor(inactiveTextColor);
            }
        }
    }

    /**
     * Sets the sort from outside. -2 keeps initSortViews from applying its defaults, and the next
     * header click then counts as a change of title.
     */
    public void setSortOrder(String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.sortIndex = -2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * position is the title's view id, so sortIndex ends up holding a view id rather than an array
     * index.
     */
    class SortHeaderClickListener implements View.OnClickListener {
        private int position;

        public SortHeaderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            previousSortIndex = sortIndex;
            sortIndex = position;
            // A different title adopts its stored field and order, and the same title clicked
            // again toggles the order and stores it. Example: a first click gives "D", a second
            // gives "A", and returning to that title later restores "A".
            if (sortIndex != previousSortIndex) {
                sortField = sortFields.get(sortIndex);
                sortOrder = sortOrders.get(sortIndex);
            } else {
                sortOrder = sortOrder.equals(ascOrder) ? descOrder : ascOrder;
                sortOrders.put(sortIndex, sortOrder);
            }
            updateArrows(sortIndex, previousSortIndex);
            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }
            performRequest();
            updateTitles();
        }
    }
}
