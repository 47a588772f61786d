package app.core3;

import java.util.Comparator;

/**
 * Orders stock items by their English name, then by their code.
 */
public class QuoteItemComparator implements Comparator<app.stock.StockItem> {
    @Override
    public int compare(app.stock.StockItem lhv, app.stock.StockItem rhv) {
        // A null on either side compares as equal, so nulls are not sorted to one end.
        if (lhv == null || rhv == null) {
            return 0;
        }

        // Compare fields in order of importance
        if (lhv.getEngName().equals(rhv.getEngName())) {
            return lhv.getCode().compareTo(rhv.getCode());
        }
        return lhv.getEngName().compareTo(rhv.getEngName());
    }
}
