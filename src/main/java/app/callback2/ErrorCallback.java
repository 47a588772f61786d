package app.callback2;

import com.koushikdutta.async.http.WebSocket;

/**
 * Interface for various error callback consumers.
 */
public interface ErrorCallback {

    /**
     * @param error The error that is happening.
     * @param dialog The dialog passed along with the error.
     */
    void onError(Exception error, WebSocket dialog);

}
