/*
 * Base adapter that turns lists of codes into QuoteItem rows through itemMap. It keeps the
 * selected row index and builds click listeners that report a row's item pair to selectListener,
 * except when that row is already selected.
 */
package app.chart;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelectableAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Map<String, QuoteItem> itemMap = new HashMap<String, QuoteItem>();
    protected List<String> codes = new ArrayList<String>();
    protected List<String> secondaryCodes = new ArrayList<String>();
    protected LinearLayout rowOne, rowTwo, rowThree, rowFour;
    protected View headerView, footerView;
    protected SparseIntArray sparseValues = new SparseIntArray();

    protected int selectedIndex = 0;
    protected boolean selectable = false;

    /**
     * Returns null when the list or map is null or the index is past the end; a negative index is
     * passed to get and throws.
     */
    protected QuoteItem itemAt(List<String> items, int index) {
        if (items == null || items.size() <= index || itemMap == null)
            return null;
        return itemMap.get(items.get(index));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setHeaderFooter(View headerView, View footerView) {
        this.headerView = headerView;
        this.footerView = footerView;
    }

    /**
     * Both lists are copied into the adapter's own lists and must be non-null; the view is then
     * told the data changed.
     */
    public void setCodes(List<String> codes, List<String> x) {
        this.codes.clear();
        this.secondaryCodes.clear();
        this.codes.addAll(codes);
        this.secondaryCodes.addAll(x);
        this.notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;

        // An index of -1, meaning no selection, also disables the orientation listener.
        if (selectedIndex == -1) {
            AppHelper.getOrientationListener().disable();
        }
    }

    public void setSparseValues(SparseIntArray sparseValues) {
        this.sparseValues = sparseValues;
    }

    /**
     * Captures the position and the item pair when the row is bound. Clicking the selected row
     * does nothing, and selectedIndex is not changed here.
     */
    class ItemClickListener implements View.OnClickListener {

        private int position;
        private QuoteItem item;
        private QuoteItem secondItem;

        public ItemClickListener(int position, QuoteItem item, QuoteItem secondItem) {
            this.position = position;
            this.item = item;
            this.secondItem = secondItem;
        }

        @Override
        public void onClick(View v) {
            if (selectedIndex == position)
                return;
            if (selectListener != null)
                selectListener.onItemSelected(position, item, secondItem);
        }
    }


    protected ItemSelectListener selectListener;

    interface ItemSelectListener {
        public void onItemSelected(int position, QuoteItem item, QuoteItem secondItem);
    }
}
