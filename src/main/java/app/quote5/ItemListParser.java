/*
 * Appends one IpoRequestParams per pipe-separated row to classList. The list is not cleared, so
 * repeated calls add the same rows again.
 */
package app.quote5;

import java.util.Arrays;
import java.util.List;

import model.ipo.IpoRequestParams;
import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class ItemListParser extends RequestDispatcher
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

        List<String> splitBy1=Arrays.asList(strCsv.split("\\|"));

        for (int i = 0; i < splitBy1.size(); i++) {

            List<String> splitBy2= Arrays.asList(splitBy1.get(i).split(","));
            String stockCode = splitBy2.get(0);
            String name1 = splitBy2.get(1);
            // Both name arguments come from field 1, so "1,Foo,L" passes Foo twice.
            String name2 = splitBy2.get(1);
            // The third field is optional and defaults to ""; a row with a single field throws at
            // get(1).
            String listCode = "";
            if(splitBy2.size()>2)
                 listCode =  splitBy2.get(2);
            maincenter.classList.add(new IpoRequestParams(stockCode, name1, name2, listCode));
        }

        return null;
    }
}
