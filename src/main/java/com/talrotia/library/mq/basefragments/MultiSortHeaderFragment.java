/*
 * Manages sortable column headers for a quote fragment where several title views may share one
 * sort field code. initSortViews reads arrow drawables and colours from the theme, binds each
 * title view id to its field code by array position, builds the sort popup and wires its callback.
 * Header clicks and popup choices both update the shared selectedIds, sortField and sortOrder.
 * They then redraw arrows through updateArrows, refresh the static header text through
 * updateTitles and request data again through refreshSort. titleViewIds must be set before
 * initSortViews, and sortPopup exists only after it, which updateTitles needs.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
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
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends {@link RefreshableQuoteFragment} to support sorting by titles.
 * <p/>
 * The results will be refreshed yet if changed sort field or order.
 */
public abstract class MultiSortHeaderFragment extends RefreshableQuoteFragment {
    /**
     * Order codes used throughout: "A" is ascending and "D" descending; arrowFor draws any other
     * value like descending.
     */
    protected final String ascOrder = "A";
    protected final String descOrder = "D";
    private Drawable sortUpArrow;
    private Drawable sortDownArrow;
    protected Drawable sortNeutralArrow;
    private int activeTextColor;
    protected int inactiveTextColor;
    public int[] titleViewIds;
    /**
     * Maps a sort field code to every title view id that sorts by it. Each code has a single list
     * instance, which the header click handler relies on when it compares selections by reference.
     */
    protected Map<String, ArrayList<Integer>> idsByFieldCode = new HashMap<>();
    public String[] sortFieldLabels = new String[]{};
    /**
     * Field codes aligned by index with titleViewIds; initSortViews replaces entry 1 with a
     * language-specific code.
     */
    protected String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * Per title view id, the order that title applies when clicked next; it starts as descending
     * and keeps a toggled value after the selection moves away.
     */
    private SparseArray<String> sortOrders = new SparseArray<>();
    /**
     * Per title view id, the field code that title sorts by.
     */
    protected SparseArray<String> sortFields = new SparseArray<String>();
    protected SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();

    public SortByFieldPopupWindow sortPopup;
    public String sortOrder = descOrder;
    public String sortField = "1";
    public String previousSortField = "1";
    /**
     * Title ids currently highlighted, usually one of the lists held in idsByFieldCode; null means
     * no header selection, as after choosing "myOrder" in the popup.
     */
    protected ArrayList<Integer> selectedIds;
    protected ArrayList<Integer> previousIds;
    /**
     * Static, so the header text and icon at index 1 are shared by every instance; both arrays
     * must be set together, since updateTitles writes into both.
     */
    public static String[] titleTexts = null;
    public static int[] titleImageIds = null;
    private boolean showMyOrder=false;

    /**
     * Returns the up or down arrow for a selected title and the neutral arrow otherwise.
     */
    private Drawable arrowFor(String order, boolean selected) {
        if (ascOrder.equals(order))
            return selected ? sortUpArrow : sortNeutralArrow;
        else
            return selected ? sortDownArrow : sortNeutralArrow;
    }

    /**
     * Previous titles are reset first, so a title present in both lists ends highlighted with the
     * arrow for the current sortOrder.
     */
    public void updateArrows(List<Integer> selectedIds, List<Integer> previousIds) {
        TitleArrowTextView view;
        if (previousIds != null) {
            for (Integer pid : previousIds) {
                view = titleViews.get(pid);
                if (view != null) {
                    view.setArrow(sortNeutralArrow, "right");
                    view.setTextColor(inactiveTextColor);
                }
            }
        }
        if (selectedIds != null) {
            for (Integer sid : selectedIds) {
                TitleArrowTextView pView = titleViews.get(sid);
                if (pView != null) {
                    pView.setArrow(arrowFor(sortOrder, true), "right");
                    pView.setTextColor(activeTextColor);
                }
            }
        }
    }

    /**
     * Writes the popup's current name into titleTexts[1] and picks the icon. With no selection it
     * always shows the descending icon, and an order other than "A" or "D" leaves the icon
     * unchanged.
     */
    public void updateTitles() {
        if (titleTexts != null) {
            titleTexts[1] = AppHelper.getString2(StringIds.sortBy) + ":" + sortPopup.getNameString();
            if (this.selectedIds == null) {
                titleImageIds[1] = DrawableRes.sortDescIcon;
            } else {
                if (sortOrder.equals(ascOrder))
                    titleImageIds[1] = DrawableRes.sortAscIcon;
                else if (sortOrder.equals(descOrder))
                    titleImageIds[1] = DrawableRes.sortDescIcon;
            }
        }
    }

    public void initSortViewsDefault(View viewGroup) {
        // With the default code list, "37" matches no title, so no header starts highlighted and
        // only the popup shows the sort.
        initSortViews(viewGroup,"37");
    }

    public void initSortViewsWithMyOrder(View viewGroup, String  newsorField,boolean show,String... order) {
        // Must be set before initSortViews, which passes it to the popup constructor.
        showMyOrder=show;
        TitleArrowTextView mytitle = (TitleArrowTextView) viewGroup.findViewById(ViewIds.myOrderTitle);
        if(mytitle!=null)mytitle.setText(AppHelper.getString2(StringIds.myOrder));
        Drawable trans=AppHelper.currentActivity.getResources().getDrawable(DrawableRes.blankArrow);
        // Alpha 0 gives the my-order arrow view a drawable that draws nothing.
        trans.setAlpha(0);
        View myarrow=  viewGroup.findViewById(ViewIds.myOrderArrow);
        if(myarrow!=null && myarrow instanceof TitleArrowTextView){
            ((TitleArrowTextView)myarrow).setArrow(trans, "right");
        }
        initSortViews(viewGroup, newsorField, order);

    }

    public void initSortViews(View viewGroup, String newsorField,String... order) {
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.sortUpArrow, AttrIds.sortDownArrow, AttrIds.sortNeutralArrow, AttrIds.sortInactiveColor, AttrIds.sortActiveColor});
        sortUpArrow = ta.getDrawable(0);
        sortDownArrow = ta.getDrawable(1);
        sortNeutralArrow = ta.getDrawable(2);
        inactiveTextColor = ta.getColor(3, -1);
        activeTextColor = ta.getColor(4, -1);

        ta.recycle();
        // Multiplies the neutral arrow's colours by the inactive text colour, with nothing added,
        // so it matches unselected title text.
        sortNeutralArrow.setColorFilter(new LightingColorFilter(inactiveTextColor, 0));
        // Swaps the second code for the language in use: "2" for TC, "3" for SC, "4" otherwise.
        // Once it is "3" or "4" the check no longer matches, so later calls leave it alone.
        if (sortFieldCodes.length > 1 && "2".equals(sortFieldCodes[1])){
            sortFieldCodes[1] = SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4");
        }
        // A second label still equal to "2" takes the same language code.
        if (sortFieldLabels.length > 1 && "2".equals(sortFieldLabels[1])) {
            sortFieldLabels[1] = sortFieldCodes[1];
        }

        int id;
        TitleArrowTextView titleView;
        // Reads sortFieldCodes[i] for each titleViewIds[i], so titleViewIds must not be longer
        // than sortFieldCodes, and every id must name a TitleArrowTextView in viewGroup.
        for (int i = 0, size = titleViewIds.length; i < size; i++) {
            id = titleViewIds[i];
            titleView = (TitleArrowTextView) viewGroup.findViewById(id);
            titleView.setOnClickListener(new MultiSortHeaderClickListener(id));
            titleViews.put(id, titleView);
            if (idsByFieldCode.get(sortFieldCodes[i]) == null)
                idsByFieldCode.put(sortFieldCodes[i], new ArrayList<Integer>());
            idsByFieldCode.get(sortFieldCodes[i]).add(id);
            // A selection kept from an earlier call is restored with its field and order; every
            // other title starts neutral with descending order.
            if (selectedIds != null && selectedIds.contains(id)) {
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
        sortPopup = new SortByFieldPopupWindow(sortFieldLabels, true,showMyOrder);
        // Only a first setup takes the requested field and order, defaulting to "D". If no title
        // maps to newsorField, selectedIds stays null.
        if (this.selectedIds == null) {
            sortField = newsorField;
            if (order != null && order.length > 0)
                sortOrder = order[0];
            else
                sortOrder = "D";
            selectedIds = idsByFieldCode.get(newsorField);
        }
        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                if (TextUtils.isEmpty(sortField)) {
                    return;
                }
                previousIds = selectedIds;
                // "myOrder" clears the header selection but leaves sortField and sortOrder as they
                // were.
                if (sortField.equals("myOrder")) {
                    selectedIds = null;
                } else {
                    // An unknown code selects an empty list, so the previous titles are dimmed and
                    // none is highlighted.
                    if (idsByFieldCode.containsKey(sortField))
                        selectedIds = idsByFieldCode.get(sortField);
                    else
                        selectedIds = new ArrayList<>();
                    previousSortField = MultiSortHeaderFragment.this.sortField;
                    MultiSortHeaderFragment.this.sortField = sortField;
                    MultiSortHeaderFragment.this.sortOrder = sortOrder;
                }
                updateArrows(selectedIds, previousIds);
                updateTitles();
                refreshSort();
            }
        });
        updateTitles();
    }

    /**
     * Stops the refresh timer before requesting data again for the new sort.
     */
    protected void refreshSort(){
        stopRefreshTimer();
        performRequest();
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
     * Sets the sort from outside. The fresh empty list highlights no title and is never the same
     * instance as a list in idsByFieldCode, so the next header click counts as a change of field.
     */
    public void setSortOrder(String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.selectedIds = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a popup still on screen when the fragment's views are destroyed.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * position is the clicked title's view id and serves as the key into sortFields and
     * sortOrders.
     */
    class MultiSortHeaderClickListener implements View.OnClickListener {
        private int position;

        public MultiSortHeaderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            previousIds = selectedIds;
            selectedIds = idsByFieldCode.get(sortFields.get(position));
            previousSortField = MultiSortHeaderFragment.this.sortField;
            // Reference comparison: titles sharing a field code get the same list, so clicking the
            // selected field again toggles the order instead of switching. Example: a first click
            // on a title storing "D" sorts descending, a second click switches to "A" and stores
            // it, and returning to that title later restores "A".
            if (selectedIds != previousIds) {
                sortField = sortFields.get(position);
                sortOrder = sortOrders.get(position);
            } else {
                sortOrder = sortOrder.equals(ascOrder) ? descOrder : ascOrder;
                sortOrders.put(position, sortOrder);
            }
            updateArrows(selectedIds, previousIds);
            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }
            refreshSort();
            updateTitles();
        }
    }
}
