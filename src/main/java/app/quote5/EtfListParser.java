/*
 * Labels every pipe-separated code in the upload body as "ETF" in subtitleMap, replacing any
 * earlier label for that code.
 */
package app.quote5;

import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;

public class EtfListParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        List<String> splitBy1= Arrays.asList(strCsv.split("\\|"));

        for (String s1: splitBy1)
        {
            // Codes are used as they are, so " A" and "A" are different keys.
            getConfig().getResolver().subtitleMap.put(s1,"ETF");

        }

        return null;
    }

}
