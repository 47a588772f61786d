package app.market;

import connection.WebSocketConnection;
import app.network.ProcessorConfig;
import transport.SocketLink;

public class SessionCloser implements Runnable {
    public final boolean forceClose;
    public final NssCore owner;

    public SessionCloser(NssCore owner, boolean forceClose) {
        this.owner = owner;
        this.forceClose = forceClose;
    }

    @Override
    public void run() {
        // The pending task is cancelled only for a forced close. A normal close leaves it
        // scheduled.
        if (forceClose && owner.config.getPendingTask() != null) {
            owner.config.getPendingTask().cancel();
        }
        ProcessorConfig cycler = this.owner.nssClient;
        if (cycler != null && cycler.getScheduler().channel != null) {
            if (cycler.getScheduler() != null && cycler.getScheduler().channel.connection != null && cycler.getScheduler().channel.isOpen()) {
                WebSocketConnection ws = (WebSocketConnection) cycler.getScheduler().channel.connection;
                // Code 1000 is the WebSocket normal-closure status. It is recorded on the
                // connection and also sent in the close frame.
                ws.closeCode = 1000;
                SocketLink ws2 = ws.socket;
                if (ws2 != null) {
                    ws2.close(1000, "close user session");
                    // The socket reference is cleared after closing, so a second run finds it null
                    // and skips the close call.
                    ws.socket = null;
                }
                ws.connected = false;
            }
        }
    }
}
