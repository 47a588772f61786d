/*
 * Subclasses supply close; connected is volatile so other threads see updates, while closeCode is
 * a plain field.
 */
package app.socket;

/**
 * A feed socket as app.session.Connection holds it: whether it is open, the close code it was
 * last closed with, and close().
 */
public abstract class SocketConnection {
    public volatile boolean connected;
    public int closeCode;

    public abstract void close(int code, String reason);
}
