/*
 * Wraps each payload string given to the constructor in a Record, in argument order, and hands the
 * records out by index. With no arguments the bundle is empty. getRecord throws
 * IndexOutOfBoundsException for an index outside the list. Payloads are kept whole, not split.
 */
package k4;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of raw trade-record payloads as the quote feed hands it to app.trade.TradeRecordParser; each
 * payload is a "#"-separated list of "|"-separated trades.
 */
public class RecordBundle {
    private final List<Record> records = new ArrayList<Record>();

    public RecordBundle(String... payloads) {
        for (String p : payloads) {
            records.add(new Record(p));
        }
    }

    public Record getRecord(int index) {
        return records.get(index);
    }

    public static class Record {
        private final String payload;

        public Record(String payload) {
            this.payload = payload;
        }

        public String getPayload() {
            return payload;
        }
    }
}
