/*
 * Handles an upload by rebuilding the session's mapListB from the request body on every call. It
 * always returns null, including for an empty body.
 */
package app.quote5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

// Data code 90 of the US feed: rows split on "|", columns on ","; each row with a code and a name
// becomes a ProductEntry in the session's mapListB.
public class Code90UsProvider extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        // Reset before the empty check, so an empty body clears the previous rows.
        maincenter.mapListB = new ArrayList<>();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        // E.g. "A1,Name1|A2" gives one entry; "A2" has a single column and is skipped.
        for (String row : strCsv.split("\\|"))
        {
            // split drops trailing empty strings, so "A1," also has one column and is skipped.
            List<String> columns = Arrays.asList(row.split(","));
            // ProductEntry reads the first two columns.
            if (columns.size() > 1)
            {
                // Each entry gets this provider and the row's full column list, extra columns
                // included.
                maincenter.mapListB.add(new ProductEntry(this, columns));
            }
        }

        return null;
    }
}
