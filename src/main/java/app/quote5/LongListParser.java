/*
 * Parses pipe-separated decimal numbers into timeStampList, replacing it on every call, so an
 * empty body leaves it empty.
 */
package app.quote5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class LongListParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        maincenter.timeStampList = new ArrayList<Long>();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        List<String> splitBy1= Arrays.asList(strCsv.split("\\|"));

        for (String s : splitBy1)
        {
            // parseLong does not trim, so "1| 2" throws on " 2" after 1 has been added.
            Long ids = Long.parseLong(s, 10);
            maincenter.timeStampList.add(ids);
        }

        return null;
    }
}
