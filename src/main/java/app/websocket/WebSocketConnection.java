/*
 * Keeps one live OkHttp WebSocket at a time and ties it to a session manager. connect stores the
 * login, then either sends it again on the open socket or opens a new one. The new socket's
 * listener marks the connection live, registers it as manager.socket and sends the login once the
 * socket opens. A close or a failure goes through lost, which clears the state, tells the handler
 * and, unless closeCode is 1000, schedules connect again on a shared daemon timer. retries goes
 * back to 0 on every successful open.
 */
package app.websocket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import app.auth.LoginRequest;
import app.session.Connection;
import app.socket.SocketConnection;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The US feed's WebSocket (OkHttp). connect(login) opens the endpoint and sends the login command;
 * every text frame goes to the handler (app.session.Connection.receive). A socket that closes or
 * fails while not closed on purpose (closeCode 1000) is opened again, up to retryLimit times.
 */
public class WebSocketConnection extends SocketConnection {

    /** Receives the feed's text frames and the socket's end. */
    public interface Handler {
        void onOpen();

        void onMessage(String frame);

        void onClosed(int code, String reason);
    }

    /**
     * One client is shared by all connections.
     */
    private static OkHttpClient http;
    /**
     * A daemon timer, so pending reconnects do not keep the process alive.
     */
    private static final java.util.Timer RETRY = new java.util.Timer("nss-retry", true);

    public Connection manager;
    public final String endpoint;
    public Handler handler;
    public int retryLimit = 3;
    public int retries;
    /** The feed accepted the login. */
    public volatile boolean registered;
    public volatile WebSocket webSocket;
    private LoginRequest login;

    public WebSocketConnection(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The client is built lazily under the class lock, with a read timeout of 0, which in OkHttp
     * means no read timeout, so a quiet feed does not drop the socket.
     */
    private static synchronized OkHttpClient client() {
        if (http == null) http = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        return http;
    }

    public synchronized void connect(LoginRequest request) {
        this.login = request;
        // Clearing closeCode lets a socket that was closed on purpose earlier reconnect after a
        // later loss.
        this.closeCode = 0;
        if (webSocket != null) {
            sendLogin(webSocket);
            return;
        }
        // The market's own feed address (its CacheStore) wins over the one given at construction.
        String url = manager != null && manager.client != null && manager.client.getCache() != null
                ? manager.client.getCache().urls.streamUrl : endpoint;
        webSocket = client().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                connected = true;
                retries = 0;
                // Registering only on open means manager.socket never points at a socket that has
                // not connected.
                if (manager != null) manager.socket = WebSocketConnection.this;
                if (handler != null) handler.onOpen();
                sendLogin(ws);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (handler != null) handler.onMessage(text);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                lost(ws, code, reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                lost(ws, -1, String.valueOf(t));
            }
        });
    }

    private void sendLogin(WebSocket ws) {
        if (login == null) return;
        // The sequence comes from the session's cookies when a client is attached, else it is 1.
        // For example, seq 5 with names [a, b] and values [x, y] sends
        // "-1,<EVENT_LOGIN>,5,3,a|b,x|y" followed by a newline.
        int seq = manager != null && manager.client != null ? manager.client.getCookies().nextSequence() : 1;
        ws.send("-1," + LoginRequest.EVENT_LOGIN + "," + seq + ",3," + String.join("|", login.getNames()) + ","
                + String.join("|", login.getValues()) + "\n");
    }

    private synchronized void lost(WebSocket ws, int code, String reason) {
        // Events from a socket that has already been replaced are ignored, so a late close of an
        // old socket does not tear down the new one.
        if (ws != webSocket && webSocket != null) return;
        webSocket = null;
        connected = false;
        registered = false;
        if (handler != null) handler.onClosed(code, reason);
        // retries counts up even when the limit stops a retry. The delay is 200 ms times the
        // attempt, capped at 5 s, so with the default limit of 3 the retries wait 200, 400 and 600
        // ms.
        if (closeCode != 1000 && login != null && retries++ < retryLimit) {
            Log.i("WebSocketConnection", "reconnect " + retries + ": " + reason);
            final LoginRequest again = login;
            RETRY.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    connect(again);
                }
            }, Math.min(5000L, 200L * retries));
        }
    }

    @Override
    public void close(int code, String reason) {
        // closeCode is set before closing so that lost, which runs when the close completes, sees
        // 1000 and does not reconnect. webSocket stays set until lost clears it.
        closeCode = code;
        WebSocket ws = webSocket;
        if (ws != null) ws.close(code, reason);
        connected = false;
    }
}
