package app.chart;

/**
 * Callback for a selected quote item.
 */
public interface ItemSelectListener {
    /**
     * Called with the quote item the user chose; implementations here accept null.
     */
    void onItemSelected(QuoteItem item);
}
