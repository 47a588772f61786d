/*
 * Runnable that ends an NssCore's websocket. When forced, it first cancels the pending task held
 * by the core's config, then closes a connected socket with status 1000.
 */
package app.market;

import app.websocket.WebSocketConnection;
import app.network.ProcessorConfig;
import okhttp3.WebSocket;

public class SessionCloser implements Runnable {
    public final boolean forceClose;
    public final NssCore owner;

    public SessionCloser(NssCore owner, boolean forceClose) {
        this.owner = owner;
        this.forceClose = forceClose;
    }

    @Override
    public void run() {
        if (forceClose && owner.config.getPendingTask() != null) {
            owner.config.getPendingTask().cancel();
        }
        ProcessorConfig cycler = this.owner.nssClient;
        if (cycler != null && cycler.getScheduler() != null) {
            // Each link is checked for null, and nothing is closed unless the handler reports the
            // socket connected.
            if (cycler.getScheduler().connectionHandler != null && cycler.getScheduler().connectionHandler.socket != null && cycler.getScheduler().connectionHandler.isConnected()) {
                WebSocketConnection ws = (WebSocketConnection) cycler.getScheduler().connectionHandler.socket;
                ws.closeCode = 1000;
                WebSocket ws2 = ws.webSocket;
                if (ws2 != null) {
                    ws2.close(1000, "close user session");
                    // After close(1000), the wrapper drops its socket reference and marks itself
                    // disconnected.
                    ws.webSocket = null;
                }
                ws.connected = false;
            }
        }
    }
}
