/*
 * Records each streaming code's group and field list and each kept sort line, so resubscribe can
 * restore them after a login. A line sent while not logged in is not delivered, but the records
 * still change, so a subscription made then goes out after the next login. Incoming frames get the
 * poll manager's header, are merged into cache and then handed on.
 */
package data;

import com.talrotia.library.android.util.StartupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.model2.QuoteStruct;
import connection.ConnectionManager;
import parser.DataGroupBuilder;

/**
 * Sends the HK/A feed's commands for RequestUtils and keeps what the feed pushes. Codes subscribed with
 * command type "2" (the pages) or "0" (the full chart's period field, QuoteHelper.requestQuote) stream ("SUB",
 * pushed on every change until released by unsubscribe); type "1" gets one answer ("NAMES"). Sorted lists ("SORT") get a request id; live ones stay until releaseSort
 * releases them. Received rows update cache (code -> QuoteStruct holding every field seen) and go to
 * the poll manager in the quote-list layout: a "1,1,1" line, the field ids, the CSV rows; a sort
 * result is headed "6,<reqId>,<row count>" instead.
 */
public class DataSink {
    /**
     * The first QuoteStruct stored for a code stays; later rows merge into it.
     */
    public final Map<String, QuoteStruct> cache = new ConcurrentHashMap<>();
    private final Map<String, String> subscribed = new ConcurrentHashMap<>(); // code -> "group,fids"
    private final Map<Integer, String> sorts = new ConcurrentHashMap<>();     // reqId -> SORT line
    /**
     * Request ids start at 1 and keep rising for the life of this sink, across reconnects.
     */
    private final AtomicInteger nextReqId = new AtomicInteger(1);

    public void sendData(String type, List<String> codes, List<String> fields, String groupCode) {
        // Example: codes [A, B], fields [1, 2] and group 2 send SUB,2,A|B,1|2; group 1 sends
        // NAMES,1,A|B,1|2 and records nothing.
        String f = String.join("|", fields);
        boolean live = !"1".equals(groupCode);
        // A later subscribe of the same code overwrites its record, so only the last group and
        // fields are resent.
        if (live) for (String c : codes) subscribed.put(c, groupCode + "," + f);
        ConnectionManager.send((live ? "SUB," : "NAMES,") + groupCode + "," + String.join("|", codes) + "," + f);
    }

    /** Releases the codes' streaming subscription. */
    public void unsubscribe(List<String> codes, List<String> fields) {
        // Removing the record first keeps a later resubscribe from restoring these codes, even if
        // this line is not delivered.
        for (String c : codes) subscribed.remove(c);
        ConnectionManager.send("UNSUB,2," + String.join("|", codes));
    }

    /**
     * The sorted-list request of RequestCommand.fetchStatusSync: command type, category, sort field,
     * order, first row, row count and own codes; the other arguments are not sent. Returns the request id.
     */
    public int requestSort(String action, int type, String commandType, String category, String sortField, String order, int firstRow, int rowCount,
                           String codes, String accountId, String currencyCode) {
        int reqId = nextReqId.getAndIncrement();
        String line = "SORT," + reqId + "," + category + "," + sortField + "," + order + "," + firstRow + "," + rowCount + ","
                + (codes == null ? "" : codes.replace(',', '|'));
        ConnectionManager.send(line);
        // Only command type 2 is kept for resubscribe; any other is released with UNSORT straight
        // after the request.
        if ("2".equals(commandType)) sorts.put(reqId, line);
        else ConnectionManager.send("UNSORT," + reqId);
        return reqId;
    }

    /** Releases the sorted list whose request id is reqId. */
    public void releaseSort(String command, int reqId, String parameter) {
        sorts.remove(reqId);
        ConnectionManager.send("UNSORT," + reqId);
    }

    /** After a (re)login: the live subscriptions and sorts are sent again. */
    public void resubscribe() {
        Map<String, List<String>> byGroup = new LinkedHashMap<>();
        // Codes with the same group and fields share one SUB line; groups go out in the order
        // first met in subscribed, whose own order is not fixed.
        for (Map.Entry<String, String> e : subscribed.entrySet()) byGroup.computeIfAbsent(e.getValue(), k -> new ArrayList<>()).add(e.getKey());
        for (Map.Entry<String, List<String>> e : byGroup.entrySet()) {
            // Limit 2 splits at the first comma only, keeping the |-joined fields whole. Example:
            // A and B under 2,1|2 give SUB,2,A|B,1|2.
            String[] gf = e.getKey().split(",", 2);
            ConnectionManager.send("SUB," + gf[0] + "," + String.join("|", e.getValue()) + "," + gf[1]);
        }
        // Sorts are resent with their old ids, so answers still match the ids callers hold.
        for (String line : sorts.values()) ConnectionManager.send(line);
    }

    void onData(String[] lines) {
        deliver("1,1,1", lines);
    }

    void onSort(int reqId, String[] lines) {
        // The row count leaves out the frame's header line and field-id line: an S,7 frame of 5
        // lines is headed 6,7,3.
        deliver("6," + reqId + "," + (lines.length - 2), lines);
    }

    private void deliver(String head, String[] lines) {
        // The copy lets the header be replaced without touching the caller's array.
        final Vector<String> data = new Vector<>(Arrays.asList(lines));
        data.set(0, head);
        for (QuoteStruct q : new DataGroupBuilder().build(data).getItems()) {
            // Later structs only add or overwrite fields, so a field missing from a frame keeps
            // its last value.
            QuoteStruct old = cache.putIfAbsent(q.getCode(), q);
            if (old != null) old.getFieldMap().putAll(q.getFieldMap());
        }
        try {
            StartupManager.ensureManagers();
            StartupManager.getPollManager().updateData(data);
        } catch (RuntimeException e) {
            // A screen's failure must not close the feed socket (the listener runs on its thread).
            android.util.Log.e("DataSink", "updateData", e);
        }
    }
}
