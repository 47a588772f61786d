/*
 * Replaces the member lists of indexes already known to valueListMapA, using pipe-separated
 * name,codes rows in which the codes are separated by spaces.
 */
package app.quote5;

import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class IndexMemberParser extends RequestDispatcher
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

        String[] splitBy1=strCsv.split("\\|");

        for (String s1: splitBy1)
        {
            List<String> splitBy2= Arrays.asList(s1.split(","));
            // Rows without a comma are skipped.
            if(splitBy2.size()>1)
            {
                List<String> stockList = Arrays.asList(splitBy2.get(1).split(" "));

                // An unknown name is ignored: "X,1 2" changes nothing unless X is already a key.
                if(maincenter.valueListMapA.containsKey(splitBy2.get(0))){
                    maincenter.valueListMapA.put(splitBy2.get(0),stockList);
                }
            }
        }


        return null;
    }
}
