/*
 * Parses a pipe-separated list of numbers from the upload body into the session's idLongList,
 * which is replaced on every call, so an empty body leaves it empty.
 */
package app.quote5;

import java.util.ArrayList;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class BooleanParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        maincenter.idLongList = new ArrayList<Long>();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        String[] master = strCsv.split("\\|");

        for (String s : master)
        {
            // Each piece must parse as a long; for "12|x", 12 is added and then
            // NumberFormatException leaves the method.
            Long ids = Long.parseLong(s);
            maincenter.idLongList.add(ids);
        }

        return null;
    }
}
