/*
 * Splits the upload body on "&&" into en,sc,tc triples and stores three parallel lists under EN,
 * SC and TC in stockListMap, so index i of each list comes from the same row.
 */
package app.quote5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class DataPushHelper extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        String[] splitBy1=strCsv.split("&&");

        ArrayList<String> en= new ArrayList<String>();
        ArrayList<String> sc= new ArrayList<String>();
        ArrayList<String> tc= new ArrayList<String>();

        for (String s: splitBy1)
        {
            List<String> splitBy2= Arrays.asList(s.split(","));

            // Only exact triples are kept, so the lists stay the same length; "a,b" is dropped,
            // and so is "a,b," because split drops the trailing empty field.
            if(splitBy2 != null && splitBy2.size() == 3)
            {
                String en1 = splitBy2.get(0);
                String sc1 = splitBy2.get(1);
                String tc1 = splitBy2.get(2);

                en.add(en1);
                sc.add(sc1);
                tc.add(tc1);
            }
        }

        // Fresh lists replace these keys on each non-empty body; an empty body leaves the old
        // lists in place.
        maincenter.stockListMap.put("EN",en);
        maincenter.stockListMap.put("SC",sc);
        maincenter.stockListMap.put("TC",tc);


        return null;
    }

}
