/*
 * Reads the upload body and resolves the session but stores nothing, returning null in every case.
 */
package app.quote5;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;

public class EmptyCheckParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        getConfig().getResolver();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }


        return null;
    }
}
