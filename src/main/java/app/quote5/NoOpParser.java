/*
 * Ignores the upload and returns null without reading the body or the session.
 */
package app.quote5;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;

public class NoOpParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String name, HttpRequest http)
    {
        // No response data to parse.
        return null;
    }
}
