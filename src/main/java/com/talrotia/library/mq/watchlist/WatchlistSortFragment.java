/*
 * Keeps a watchlist's sort state, a field code plus an order of "A" or "D", in step with a row of
 * tappable column headers and a sort-by popup. initColumns must run first. It loads the theme
 * icons and colours, ties each header view to a field key, builds the popup and applies the
 * starting sort. After that, header taps and popup choices both go through applySort and then
 * performRequest. applySort moves the active column, restyles the old and new headers, updates the
 * popup and rebuilds the header label and icon. The field "myOrder" has no header, and its order
 * is stored in WatchlistManager instead.
 */
package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.core3.UsCoreHelper;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Map;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.IntegerRes;
import app.resources.StringIds;
import app.resources.ViewIds;

public abstract class WatchlistSortFragment extends BaseWatchlistFragment {
    /**
     * Codes offered by the popup; initColumns overwrites index 2 with the second column's key
     * before the popup is built.
     */
    String[] sortFieldCodes = {"myOrder", "1", "2", "34", "40", "36", "37", "38"};
    /**
     * Field key for each header, paired by position with columnIds; initColumns replaces or
     * adjusts it depending on isSubscribed and the language checks.
     */
    private String []sortFieldKeys = {"1", "2", "34", "40", "36"};
    public int[] columnIds;

    /**
     * Map for persistent sort order per column
     */
    protected SparseArray<String> columnOrders = new SparseArray<String>();
    /**
     * Field key each header sorts by, keyed by view id; filled in initColumns and read by
     * ColumnClickListener when the user switches columns.
     */
    protected SparseArray<String> columnFields = new SparseArray<String>();
    private SparseArray<TextView> columnViews = new SparseArray<TextView>();
    /**
     * Inverse of columnFields, from field key to header view id, so applySort can find which
     * header to highlight.
     */
    protected Map<String, Integer> fieldIndexes = new HashMap<String, Integer>();

    private Drawable ascendingIcon;
    private Drawable descendingIcon;
    private Drawable neutralIcon;
    private int inactiveColor;
    private int activeColor;

    // Sort field/order
    private final String ASC_VALUE = "A";
    private final String DESC_VALUE = "D";

    public String sortOrder = DESC_VALUE;
    public String sortField = "1";
    /**
     * View id of the highlighted header, or -1 while sorting by myOrder.
     */
    protected int currentColumn = -1;
    protected int previousColumn = ViewIds.firstSortColumn;

    /**
     * Slot 1 of headerIcons and headerLabels describes the current sort and is rewritten by
     * updateHeaderLabels; slot 0 stays fixed.
     */
    int[] headerIcons = {DrawableRes.headerIcon, DrawableRes.sortDescendingIcon};
    String[] headerLabels = {AppHelper.getString(StringIds.headerLabel),
            AppHelper.getString(StringIds.sortByLabel)};

    /**
     * The label is the sort-by text, a colon and the popup's current name, so this must run after
     * the popup has been updated. With no active column (myOrder) the icon is always descending,
     * whatever order WatchlistManager holds.
     */
    private void updateHeaderLabels() {
        headerLabels[1] = AppHelper.getString(StringIds.sortByLabel) + ":" + popupWindow.getNameString();
        if (currentColumn < 0) {
            headerIcons[1] = DrawableRes.sortDescendingIcon;
        } else {
            // An order other than A or D leaves the previous icon in place.
            if (sortOrder.equals(ASC_VALUE)) {
                headerIcons[1] = DrawableRes.sortAscendingIcon;
            } else if (sortOrder.equals(DESC_VALUE)) {
                headerIcons[1] = DrawableRes.sortDescendingIcon;
            }
        }
    }

    private Drawable getIconFor(String order) {
        return ASC_VALUE.equals(order) ? ascendingIcon : descendingIcon;
    }

    /**
     * The icon is a square sized from the integer resource times font scale times density,
     * truncated to int. For example 12 × 1.0 × 2.0 gives 24 px. It is placed to the right of the
     * header text.
     */
    private void applyIcon(TextView textView, Drawable drawable) {
        float s = AppHelper.appResources.getInteger(IntegerRes.sortIconSize);
        float fontSize = s * AppHelper.getFontScale() * AppHelper.density;
        drawable.setBounds(0, 0, (int) fontSize, (int) fontSize);
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * The previously active header is reset first and the new one is styled last, so when both ids
     * are equal the active style wins. An id with no registered view, such as -1, is skipped.
     */
    public void updateColumnStyles(int active, int inactive) {
        TextView activeCol = columnViews.get(active);
        TextView inactiveCol = columnViews.get(inactive);

        if (inactiveCol != null) {
            applyIcon(inactiveCol, neutralIcon);
            inactiveCol.setTextColor(inactiveColor);
        }

        if (activeCol != null) {
            applyIcon(activeCol, getIconFor(sortOrder));
            activeCol.setTextColor(activeColor);
        }
    }

    SortByFieldPopupWindow popupWindow;

    /**
     * Handles a click on a column header.
     * If the column is active -> reverse its sort order
     * Otherwise -> sort by the field and order stored for that column
     */
    class ColumnClickListener implements View.OnClickListener {
        private int column;

        ColumnClickListener(int column) {
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            // Tapping another header restores the order that column last used (D at first).
            // Tapping the active header flips A and D and stores the result, so the column keeps
            // it when the user comes back.
            if (column != currentColumn) {
                sortField = columnFields.get(column);
                sortOrder = columnOrders.get(column);
            } else {
                sortOrder = sortOrder.equals(ASC_VALUE) ? DESC_VALUE : ASC_VALUE;
                columnOrders.put(column, sortOrder);
            }

            // Auto-scroll is stopped and local state and styles are updated before the new request
            // goes out.
            stopAutoScroll();
            applySort(sortField, sortOrder);
            performRequest();
        }
    }

    /**
     * The old column is saved before currentColumn moves, so updateColumnStyles can reset its
     * header. A field with no header, other than myOrder, falls back to column id 0.
     */
    protected void applySort(String field, String order) {

        previousColumn = currentColumn;
        if (field.equals("myOrder")) {
            currentColumn = -1;
            sortField = field;
            sortOrder = order;
            // The popup call below reads this order back from WatchlistManager, not from
            // sortOrder.
            WatchlistManager.setSortOrder(order);
        } else {
            if (fieldIndexes.containsKey(field)) {
                currentColumn = fieldIndexes.get(field);
            } else {
                currentColumn = 0;
            }
            sortField = field;
            sortOrder = order;
        }

        updateColumnStyles(currentColumn, previousColumn);
        if (currentColumn < 0) {
            popupWindow.setSortFieldOrder("myOrder", WatchlistManager.sortOrder);
        } else {
            popupWindow.setSortFieldOrder(sortField, sortOrder);
        }
        updateHeaderLabels();
    }

    public void unbindColumns(View view) {
        for (int columnId : columnIds) {
            columnViews.get(columnId).setOnClickListener(null);
        }
    }

    /**
     * Needs the inflated header view. It must be called before any sort or click handling, because
     * it creates popupWindow, which applySort and updateHeaderLabels dereference.
     */
    public void initColumns(View view, String defaultField, String defaultOrder) {
        sortField = defaultField;
        sortOrder = defaultOrder;

        Context ctx = AppHelper.currentActivity;
        int[] attrs = new int[]{AttrIds.sortAscendingIcon, AttrIds.sortDescendingIcon, AttrIds.sortNeutralIcon, AttrIds.sortInactiveColor, AttrIds.sortActiveColor};
        // Indexes 0 to 4 follow the order of attrs. Both colours fall back to white when the theme
        // lacks them, and the array is recycled once the values are read.
        TypedArray typedArr = ctx.obtainStyledAttributes(attrs);
        ascendingIcon = typedArr.getDrawable(0);
        descendingIcon = typedArr.getDrawable(1);
        neutralIcon = typedArr.getDrawable(2);

        inactiveColor = typedArr.getColor(3, Color.WHITE);
        activeColor = typedArr.getColor(4, Color.WHITE);
        typedArr.recycle();

        // Columns
        columnIds =  new int[]{ViewIds.firstSortColumn, ViewIds.secondSortColumn, ViewIds.thirdSortColumn, ViewIds.fourthSortColumn, ViewIds.fifthSortColumn};

        String lanCode = "4";
        // Subscribed users get a fixed key set, with four columns when either trade-status check
        // is true and five otherwise. Other users keep five columns, and the display language sets
        // the second key.
        if (isSubscribed) {
            sortFieldKeys = new String[]{"1", "4", "34", "40", "36"};

            if (UsCoreHelper.isTradeStatusNcp() || UsCoreHelper.isTradeStatusR()) {
                columnIds =  new int[]{ViewIds.firstSortColumn, ViewIds.secondSortColumn, ViewIds.thirdSortColumn, ViewIds.fourthSortColumn};
                sortFieldKeys = new String[]{"1", "4", "34", "36"};
            } else {
                columnIds =  new int[]{ViewIds.firstSortColumn, ViewIds.secondSortColumn, ViewIds.thirdSortColumn, ViewIds.fourthSortColumn, ViewIds.fifthSortColumn};
                sortFieldKeys = new String[] {"1", "4", "34", "40", "36"};
            }
        } else {
            // The second sort key depends on the display language
            if (SettingHelper.checkLan(SettingHelper.TC)) {
                lanCode = "2";
            }else if (SettingHelper.checkLan(SettingHelper.SC)) {
                lanCode = "3";
            }
            sortFieldKeys[1] = lanCode;
        }

        // The popup's third code mirrors the second column's key, so the popup and the header
        // offer the same field.
        if (sortFieldCodes.length > 2) {
            sortFieldCodes[2] = sortFieldKeys[1];
        }

        int i = 0;
        // Keys are paired with view ids by position, so sortFieldKeys must be at least as long as
        // columnIds.
        for (int columnId : columnIds) {
            TextView tv = (TextView) view.findViewById(columnId);
            tv.setOnClickListener(new ColumnClickListener(columnId));

            columnViews.put(columnId, tv);
            fieldIndexes.put(sortFieldKeys[i], columnId);

            // currentColumn still holds its value from before this call (-1 on first use), so on
            // first setup every header gets the neutral style and D, and the applySort call below
            // highlights the right one.
            if (columnId == currentColumn) {
                columnOrders.put(columnId, sortOrder);
                columnFields.put(columnId, sortFieldKeys[i]);
                applyIcon(tv, getIconFor(sortOrder));
                tv.setTextColor(activeColor);
            } else {
                columnOrders.put(columnId, DESC_VALUE);
                columnFields.put(columnId, sortFieldKeys[i]);
                applyIcon(tv, neutralIcon);
                tv.setTextColor(inactiveColor);
            }
            i++;
        }

        popupWindow = new SortByFieldPopupWindow(sortFieldCodes, true, isSubscribed);
        // Popup choices follow the same path as header taps; an empty field is ignored.
        popupWindow.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                if (TextUtils.isEmpty(field))
                    return;
                stopAutoScroll();
                applySort(field, order);
                performRequest();
            }
        });


        // The starting sort goes through applySort so that headers, popup and label agree. For
        // myOrder, the order stored in WatchlistManager replaces defaultOrder.
        if ("myOrder".equals(sortField)) {
            applySort(sortField, WatchlistManager.sortOrder);
        } else {
            applySort(sortField, sortOrder);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup if it is still showing when the view is torn down.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
