package app.callback2;

import com.koushikdutta.async.http.WebSocket;

/**
 * Interface for various error callback consumers.
 */
public interface ErrorCallback {

    /**
     * @param error The error that is happening.
     * @param webSocket The web socket the error happened on.
     */
    void onError(Exception error, WebSocket webSocket);

}
