package app.quote7;

/**
 * What a quote feed delivers to the screens' _refresh(List<DataItem>): a QuoteStruct (one code's
 * fields), a DataGroup (a batch of them) or a SortStruct (a sorted list of codes).
 */
public interface DataItem {
}
