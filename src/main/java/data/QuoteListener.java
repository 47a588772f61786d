/*
 * Splits each text frame into lines, reads the type from the first field of the first line and
 * routes the frame; unknown types are dropped. Close and failure both go to
 * ConnectionManager.onLost, which ignores sockets it has already replaced.
 */
package data;

import connection.ConnectionManager;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Reads the HK/A feed's frames: "LOGIN,0|1" answers the login, "D,group" and "S,reqId" carry the field
 * ids and CSV rows of subscribed quotes and sort results (handed to the DataSink), "HB,millis" is the
 * server's heartbeat time.
 */
public class QuoteListener extends WebSocketListener {
    private final DataSink sink;
    /**
     * Volatile so other threads see the latest value written on the socket's thread.
     */
    public volatile long lastHeartbeat;

    public QuoteListener(DataSink sink) {
        this.sink = sink;
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        String[] lines = text.split("\n");
        String[] head = lines[0].split(",");
        switch (head[0]) {
            // Login succeeds only on LOGIN,0; a bare LOGIN or any other code counts as refused.
            case "LOGIN": ConnectionManager.onLogin(ws, head.length > 1 && head[1].equals("0")); break;
            case "D": sink.onData(lines); break;
            case "S": sink.onSort(Integer.parseInt(head[1]), lines); break;
            case "HB": lastHeartbeat = Long.parseLong(head[1]); break;
            default: break;
        }
    }

    @Override
    public void onClosed(WebSocket ws, int code, String reason) {
        ConnectionManager.onLost(ws);
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        ConnectionManager.onLost(ws);
    }
}
