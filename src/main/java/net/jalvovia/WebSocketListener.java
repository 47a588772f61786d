/*
 * Callbacks a subclass must implement for each socket event: the opening with its response, text
 * and byte messages, closing and closed with a code and reason, and failure with the throwable and
 * a response.
 */
package net.jalvovia;

import m9.ByteSequence;

public abstract class WebSocketListener {
    public abstract void onOpen(WebSocket webSocket, Response2 response);

    public abstract void onMessage(WebSocket webSocket, String message);

    public abstract void onMessage(WebSocket webSocket, ByteSequence message);

    public abstract void onClosing(WebSocket webSocket, int code, String reason);

    public abstract void onClosed(WebSocket webSocket, int code, String reason);

    public abstract void onFailure(WebSocket webSocket, Throwable t, Response2 response);
}
