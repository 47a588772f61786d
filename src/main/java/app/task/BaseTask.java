/*
 * Gives every feed handler one entry path: handle passes the message lines to process, and
 * onHeartbeat passes a raw vector to processStruct. Both end in parseHeader, which stores the
 * header fields for the subclass to read. A subclass that overrides process or processStruct keeps
 * the header parsed only if its override still calls the base version.
 */
package app.task;

import java.util.Vector;

/**
 * A handler of one kind of streaming-feed message. A message comes as its lines: the first is the
 * header "type,id,count[,start]", the others the payload. Timed tasks (ExpiringTask) carry an id and
 * a flag and answer getExpiry().
 */
public abstract class BaseTask {
    /** The info type (first character of the second line) of the server's daily reconnect notice. */
    public static String reconnectCode = "R";

    protected String id;
    protected boolean enabled;
    /** Header fields of the last message handled. */
    protected String type, reqId, start = "0", count = "0";

    protected BaseTask() {
    }

    protected BaseTask(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    /** Milliseconds until the task runs out; -1 when it has none. */
    public long getExpiry() {
        return -1;
    }

    public void handle(Vector<String> lines) {
        process(lines);
    }

    public void onHeartbeat(Vector struct) {
        processStruct(struct);
    }

    protected void process(Vector<String> lines) {
        if (lines != null && lines.size() > 0) parseHeader(lines);
    }

    protected void processStruct(Vector struct) {
        // Only a vector whose first element is a String is parsed. Anything else leaves the
        // previous header fields in place.
        if (struct != null && struct.size() > 0 && struct.get(0) instanceof String) parseHeader((Vector<String>) struct);
    }

    protected void parseHeader(Vector<String> lines) {
        String[] h = lines.get(0).split(",");
        type = h[0];
        // Missing fields get defaults, so the header "A,7" gives reqId "7", count "0" and start
        // "0".
        reqId = h.length > 1 ? h[1] : "";
        count = h.length > 2 ? h[2] : "0";
        start = h.length > 3 ? h[3] : "0";
    }

    /** The comma-separated items of one line. */
    protected Vector<String> split(String line) {
        Vector<String> out = new Vector<>();
        for (String s : line.split(",")) out.add(s);
        return out;
    }
}
