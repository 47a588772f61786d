// Stand-in for the app's servers' WebSocket endpoints: server-side RFC 6455 framing (text, ping/pong, close) over one socket.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** One server-side WebSocket. send() may be called from any thread. */
public final class WebSocket {
    /** What the stand-in does with a socket's messages. */
    public interface Listener {
        void onText(WebSocket ws, String text);

        default void onClose(WebSocket ws) { }
    }

    private final Socket sock;
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean open = true;
    /** Per-socket state the routes keep (login, subscriptions...). */
    public volatile Object state;

    WebSocket(Socket sock, InputStream in, OutputStream out) {
        this.sock = sock;
        this.in = in;
        this.out = out;
    }

    public boolean isOpen() { return open; }

    public void send(String text) {
        frame(0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a close frame with the code and reason, then closes the socket. */
    public void close(int code, String reason) {
        byte[] r = reason.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[2 + r.length];
        p[0] = (byte) (code >> 8);
        p[1] = (byte) code;
        System.arraycopy(r, 0, p, 2, r.length);
        frame(0x8, p);
        open = false;
        try { sock.close(); } catch (IOException ignored) { }
    }

    /** Closes the TCP connection without a close frame, as a dropped line would. */
    public void drop() {
        open = false;
        try { sock.close(); } catch (IOException ignored) { }
    }

    private synchronized void frame(int opcode, byte[] payload) {
        if (!open) return;
        try {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length);
            } else {
                out.write(127);
                for (int k = 7; k >= 0; k--) out.write((int) ((long) payload.length >> (8 * k)));
            }
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            open = false;
        }
    }

    void run(Listener l) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            while (open) {
                int b0 = in.read();
                if (b0 < 0) break;
                int b1 = in.read();
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) { len = 0; for (int k = 0; k < 8; k++) len = (len << 8) | in.read(); }
                // Unlike RFC 6455, which has the server fail the connection on an unmasked client
                // frame, this stub reads both masked and unmasked frames.
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] p = in.readNBytes((int) len);
                if (mask != null) for (int k = 0; k < p.length; k++) p[k] ^= mask[k % 4];
                if (opcode == 0x8) { frame(0x8, p); break; }
                if (opcode == 0x9) { frame(0xA, p); continue; }
                if (opcode == 0xA) continue;
                message.write(p);
                if ((b0 & 0x80) != 0) {
                    // Unlike RFC 6455, which fails the connection on text that is not valid UTF-8,
                    // this stub decodes with toString, which replaces bad bytes.
                    String text = message.toString(StandardCharsets.UTF_8);
                    message.reset();
                    try {
                        l.onText(this, text);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException ignored) {
            // dropped
        } finally {
            open = false;
            try { sock.close(); } catch (IOException ignored) { }
            l.onClose(this);
        }
    }
}
