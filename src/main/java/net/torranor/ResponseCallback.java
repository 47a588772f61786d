/*
 * Single-method callback that is handed a ResponseWrapper.
 */
package net.torranor;

import app.event.ResponseWrapper;

public interface ResponseCallback {
    void onResponse(ResponseWrapper r);
}
