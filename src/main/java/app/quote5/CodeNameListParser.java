/*
 * Turns pipe-separated rows of comma fields into CodeNameRow maps in the session's objectListC.
 * The list is replaced before the empty check, so an empty body leaves an empty list.
 */
package app.quote5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class CodeNameListParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        maincenter.objectListC = new ArrayList<>();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        List<String> splitBy1= Arrays.asList(strCsv.split("\\|"));

        for (int i = 0; i < splitBy1.size(); i++)
        {
            List<String> splitBy2= Arrays.asList(splitBy1.get(i).split(","));
            // Rows with fewer than two fields, such as "A", are skipped because CodeNameRow reads
            // columns 0 and 1 as code and name.
            if(splitBy2 != null && splitBy2.size() > 1)
            {
                CodeNameRow temp = new CodeNameRow(this,splitBy2);

                maincenter.objectListC.add(temp);
            }
        }

        return null;
    }

}
