/*
 * Keeps one OkHttp client, the current socket and one DataSink as static state shared by every
 * caller. Each callback is matched against the current socket, so events from a replaced or closed
 * socket are ignored. connected becomes true only on the feed's LOGIN answer, and send refuses
 * lines until then.
 */
package connection;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import data.DataSink;
import data.QuoteListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * The HK/A-share streaming feed socket, one per process. connect() opens it, logs in with the user id
 * and the quote session ("prefix:suffix" from the HTTP re-login) and waits for the answer; commands
 * go out as text lines through the DataSink, frames come back to the QuoteListener. A socket that
 * drops after login is reopened; disconnect() closes it for good.
 */
public class ConnectionManager {
    /** The feed's address (an *.example host, like the other feeds in app/config). */
    public static String endpoint = "wss://hq.feed.example/hkfeed";
    public static QuoteListener quoteListener;
    private static OkHttpClient client;
    private static WebSocket socket;
    public static DataSink dataSink;
    /**
     * Volatile because the socket's thread sets them and senders read them; closing tells onLost
     * that the close was asked for.
     */
    private static volatile boolean connected, closing;
    /**
     * Starts at zero so it never blocks before the first connect; each connect replaces it with a
     * one-count latch opened by onLogin or onLost.
     */
    private static CountDownLatch login = new CountDownLatch(0);

    public static boolean isConnected() {
        return connected;
    }

    public static synchronized void connect() {
        // An open, logged-in socket is kept; one that exists but never logged in is cancelled and
        // replaced.
        if (connected && socket != null) return;
        closing = false;
        if (socket != null) socket.cancel();
        // A read timeout of 0 means none in OkHttp, so a quiet stream is not dropped.
        if (client == null) client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        // The sink is made once and kept across reconnects, so its subscription records survive
        // for resubscribe.
        if (dataSink == null) {
            dataSink = new DataSink();
            RequestUtils.setDataSink(dataSink);
        }
        quoteListener = new QuoteListener(dataSink);
        login = new CountDownLatch(1);
        socket = client.newWebSocket(new Request.Builder().url(endpoint).build(), quoteListener);
        // OkHttp queues this until the socket opens. Example: user u1 with session parts p and s
        // sends LOGIN,u1,p:s.
        socket.send("LOGIN," + AppHelper.altUserId + "," + LoginManager.getSessionPrefix() + ":" + LoginManager.getSessionSuffix());
        try {
            // Waits up to 10 seconds for onLogin or onLost, then returns either way, so callers
            // check isConnected; disconnect, also synchronized, waits meanwhile.
            login.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    public static void reconnect() {
        // disconnect sets closing and connect clears it, so the old socket's close does not
        // schedule another reconnect; its callbacks are dropped anyway because socket no longer
        // refers to it.
        disconnect();
        connect();
    }

    public static synchronized void disconnect() {
        closing = true;
        connected = false;
        if (socket != null) socket.close(1000, "disconnect");
        socket = null;
    }

    /** Sends one command line; false when the socket is not logged in. */
    public static boolean send(String line) {
        // Read once into ws so a concurrent disconnect cannot null it between the check and the
        // send.
        WebSocket ws = socket;
        return connected && ws != null && ws.send(line);
    }

    /** The feed's answer to LOGIN; a successful login re-sends the live subscriptions. */
    public static void onLogin(WebSocket ws, boolean ok) {
        if (ws != socket) return;
        // Set before resubscribing because resubscribe sends through send, which needs connected
        // to be true.
        connected = ok;
        if (ok) dataSink.resubscribe();
        login.countDown();
    }

    /** The socket closed or failed: unless disconnect() closed it, it is reopened a second later. */
    public static void onLost(WebSocket ws) {
        if (ws != socket) return;
        boolean wasConnected = connected;
        connected = false;
        // Frees a connect still waiting for the login answer. Only a socket that had logged in is
        // reopened, so a failed first login is not retried here.
        login.countDown();
        if (!closing && wasConnected) ConnectionHelper.reconnect(1);
    }
}
