/*
 * An abstract base for order lists that sort by a chosen field through a popup. Its static page
 * and direction pairs are shared by every instance and start at "A". Instance maps hold the sort
 * names, descriptions and arrow views per index, and its onDestroyView closes the popup if it is
 * still showing.
 */
package app.trade2;

import android.app.Dialog;
import android.util.SparseArray;

import app.log.AppFacade;

import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.ettrade.ssplus.android.mib.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SortableOrderListFragment extends QuoteListFragment {
    /**
     * Three page and direction pairs kept in static fields, so a change made by one list is seen
     * by all.
     */
    public static String firstSortPage = "tradeMyOrder";
    public static String firstSortDirection = "A";
    public static String secondSortPage = "tradeMyOrder";
    public static String secondSortDirection = "A";
    public static String thirdSortPage = "tradeMyOrder";
    public static String thirdSortDirection = "A";
    SortByFieldPopupWindow sortPopup;
    private SparseArray<String> sortNames = new SparseArray<>();
    private SparseArray<String> sortDescriptions = new SparseArray<>();
    private SparseArray<TitleArrowTextView> sortArrowViews = new SparseArray<>();
    protected Map<String, Integer> sortIndexMap = new HashMap<>();
    private final String ascendingCode = "A";
    private final String descendingCode = "D";
    public String defaultSortOrder = "D";
    public String defaultSortOrderAlt = "D";
    public String defaultSortIndex = "1";
    protected int selectedSortIndex = -1;
    protected int sortTitleId = R.id.code;
    int[] sortIconIds = {R.drawable.com_talrotia_icon_edit, R.drawable.com_talrotia_desc};
    String[] sortTitles = {AppFacade.getFormattedString(R.string.com_talrotia_more_sort)};

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is used as a Dialog, and it is dismissed here so its window doesn't stay open
        // after the view is gone.
        Dialog dialog = this.sortPopup;
        if (dialog != null && dialog.isShowing()) {
            this.sortPopup.dismiss();
        }
    }
}
