/*
 * Receives a queued Call's outcome, either a response or an IOException.
 */
package net.jalvovia;

import java.io.IOException;

public interface Callback {
    void onResponse(Call call, Response2 response);
    void onFailure(Call call, IOException exception);
}
