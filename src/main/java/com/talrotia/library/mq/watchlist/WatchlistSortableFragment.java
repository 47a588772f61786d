/*
 * Drives a watchlist's column-header and popup sorting, with field codes and an order of "A" or
 * "D". initColumns must run once sortFieldLabels is set. It finds the active header by matching
 * its key to the default field, and it only sets the popup's field and order. applySort updates
 * state, header styles and the popup but sends no request. Header taps and popup choices cancel
 * pending content requests, call applySort, then the onSortChanged hook, then performRequest.
 * previousSortField records the field in use before each change. For myOrder the order goes to
 * WatchlistManager and sortOrder is left untouched.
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

public abstract class WatchlistSortableFragment extends AbstractWatchlistFragment {
    /**
     * Must be assigned before initColumns, which reads its length and overwrites index 2 with the
     * second column's key.
     */
    public String[] sortFieldLabels;
    private String []sortFieldKeys = {"1", "2", "34", "40", "36"};
    public int[] columnIds;

    /**
     * Map for persistent sort order per column
     */
    protected SparseArray<String> columnOrders = new SparseArray<String>();
    protected SparseArray<String> columnFields = new SparseArray<String>();
    private SparseArray<TextView> columnViews = new SparseArray<TextView>();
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
    public String lastOrder = DESC_VALUE;  
    public String sortField = "1";
    /**
     * Stays "-1" until the first sort change.
     */
    protected String previousSortField = "-1";
    protected int currentColumn = -1;
    protected int previousColumn = ViewIds.firstSortColumn;

    int[] headerIcons = {DrawableRes.headerIcon, DrawableRes.sortDescendingIcon};
    String[] headerLabels = {AppHelper.getString(StringIds.headerLabel),
            AppHelper.getString(StringIds.sortByLabel)};
    public int selectedPosition = -1;

    /**
     * Reads the popup's name, so the popup must already hold the new field; with no active column
     * the icon is always descending.
     */
    private void updateHeaderLabels() {
        headerLabels[1] = AppHelper.getString(StringIds.sortByLabel) + ":" + popupWindow.getNameString();
        if (currentColumn < 0) {
            headerIcons[1] = DrawableRes.sortDescendingIcon;
        } else {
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

    private void applyIcon(TextView textView, Drawable drawable) {
        float s = AppHelper.appResources.getInteger(IntegerRes.sortIconSize);
        float fontSize = s * AppHelper.getFontScale() * AppHelper.density;
        drawable.setBounds(0, 0, (int) fontSize, (int) fontSize);
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Besides restyling the old and new headers, this pushes the current field and order into the
     * popup once it exists. Calls made before initColumns creates the popup therefore only restyle
     * headers.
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
        if (popupWindow!=null) {
	        // For myOrder the popup shows WatchlistManager's order, since applySort does not
	        // update sortOrder for that field.
	        if (active < 0) {
	            popupWindow.setSortFieldOrder("myOrder", WatchlistManager.sortOrder);
	        } else {
	            popupWindow.setSortFieldOrder(sortField, sortOrder);
	        }
        }
    }

    public SortByFieldPopupWindow popupWindow;

    /**
     * Public entry point; callers must trigger a data request themselves. A field with no header,
     * other than myOrder, falls back to column id 0.
     */
    public void applySort(String field, String order) {
        previousColumn = currentColumn;
        previousSortField = sortField;
    	
        if (field.equals("myOrder")) {
            currentColumn = -1;
            sortField = field;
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
        updateHeaderLabels();
    }
    
    /**
     * Runs after applySort and before performRequest, so an override sees the new sortField. For
     * myOrder, sortOrder may still hold the last column order.
     */
    public void onSortChanged(String field, String order) {
    	// Callback to notify sort field/order changed.
    }
    
    public void unbindColumns(View view) {
        for (int columnId : columnIds) {
            columnViews.get(columnId).setOnClickListener(null);
        }
    }

    /**
     * Must run before any sort or click handling, because it creates popupWindow.
     */
    public void initColumns(View view, String defaultField, String defaultOrder) {
        sortField = defaultField;
        sortOrder = defaultOrder;

        Context ctx = AppHelper.currentActivity;
        int[] attrs = new int[]{AttrIds.sortAscendingIcon, AttrIds.sortDescendingIcon, AttrIds.sortNeutralIcon, AttrIds.sortInactiveColor, AttrIds.sortActiveColor};
        // Indexes 0 to 4 follow the order of attrs, and colours fall back to white; the array is
        // recycled once the values are read.
        TypedArray typedArr = ctx.obtainStyledAttributes(attrs);
        ascendingIcon = typedArr.getDrawable(0);
        descendingIcon = typedArr.getDrawable(1);
        neutralIcon = typedArr.getDrawable(2);

        inactiveColor = typedArr.getColor(3, Color.WHITE);
        activeColor = typedArr.getColor(4, Color.WHITE);
        typedArr.recycle();

        // Columns
        columnIds =  new int[]{ViewIds.firstSortColumn, ViewIds.secondSortColumn, ViewIds.thirdSortColumn, ViewIds.fourthSortColumn, ViewIds.fifthSortColumn};

        // The TC check runs first, so it wins if both language checks pass.
        sortFieldKeys[1] = SettingHelper.checkLan(SettingHelper.TC) ? "2" : SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4";

        // The popup's third code mirrors the second column's key.
        if (sortFieldLabels.length > 2) {
            sortFieldLabels[2] = sortFieldKeys[1];
        }

        int i = 0;
        // Keys are paired with view ids by position. Each header starts with D as its remembered
        // order unless it is the active one.
        for (int columnId : columnIds) {
            TextView tv = (TextView) view.findViewById(columnId);
            tv.setOnClickListener(new ColumnClickListener(columnId));

            columnViews.put(columnId, tv);
            fieldIndexes.put(sortFieldKeys[i], columnId);

            // The header whose key equals the default field becomes active. If none matches,
            // currentColumn keeps its earlier value (-1 on first use) and every header starts
            // neutral.
            if (sortFieldKeys[i].equals(sortField)) {
                currentColumn = columnId;
                columnOrders.put(columnId, sortOrder);
                columnFields.put(columnId, sortField);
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

        popupWindow = new SortByFieldPopupWindow(sortFieldLabels, true);
        popupWindow.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                // An empty field is ignored; otherwise the popup choice takes the same path as a
                // header tap.
                if (TextUtils.isEmpty(field))
                    return;
                cancelContentRequests();
                applySort(field, order);
                onSortChanged(field, order);
                performRequest();
            }
        });


        // Only the popup is updated here. applySort is not called, so headerLabels keep their
        // initial text until the first sort change.
        if ("myOrder".equals(sortField)) {
            popupWindow.setSortFieldOrder(sortField, WatchlistManager.sortOrder);
        } else {
            popupWindow.setSortFieldOrder(sortField, sortOrder);
        }
    }

    class ColumnClickListener implements View.OnClickListener {
        private int column;

        public ColumnClickListener(int column) {
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            // Starts from the active field, so a tap on the active header re-sorts the same field
            // with the flipped order.
            String field = sortField;
            if (column != currentColumn) {
		    	// The field is recorded before it is replaced. applySort then sets
		    	// previousSortField again from the same old sortField.
		    	previousSortField = sortField;
                field = columnFields.get(column);
                sortOrder = columnOrders.get(column);
            } else {
                sortOrder = sortOrder.equals(ASC_VALUE) ? DESC_VALUE : ASC_VALUE;
                columnOrders.put(column, sortOrder);
            }
            
            // Pending content requests are cancelled before the state changes, so the next
            // performRequest uses the new sort.
            cancelContentRequests();
            applySort(field, sortOrder);
            onSortChanged(field, sortOrder);
            performRequest();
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
