/*
 * Reads pipe-separated type,en,tc rows from the upload body and adds their values to lists in two
 * session maps: listMapD for type "c" and listMapE for type "re". These maps are not reset here,
 * so values build up across calls. Each list keeps a given value only once. Rows of any other type
 * are ignored.
 */
package app.quote5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class ChineseNameParser extends RequestDispatcher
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

        // Each row needs at least three comma fields; "c,x" throws IndexOutOfBoundsException and
        // ends the loop, with earlier rows already applied.
        String[] splitBy1=strCsv.split("\\|");

        for (String s1: splitBy1)
        {
            List<String> splitBy2= Arrays.asList(s1.split(","));
            String type = splitBy2.get(0);
            String en = splitBy2.get(1);
            String tc = splitBy2.get(2);


            if(type.equals("c"))
            {
                // Creates an empty TC list on first use; an existing list is put back as it is, so
                // earlier values are kept.
                if(maincenter.listMapD.get("TC")!=null)
                {
                    maincenter.listMapD.put("TC",maincenter.listMapD.get("TC"));
                }
                else
                {
                    maincenter.listMapD.put("TC",new ArrayList<String>());
                }

                // For "c" rows the en value goes to TC and the tc value to SC, so "c,A,B" adds A
                // to TC and B to SC when absent.
                if(!maincenter.listMapD.get("TC").contains(en))
                    maincenter.listMapD.get("TC").add(en);
                if(maincenter.listMapD.get("SC")!=null)
                {
                    maincenter.listMapD.put("SC",maincenter.listMapD.get("SC"));
                }
                else
                {
                    maincenter.listMapD.put("SC", new ArrayList<String>());
                }

                if(!maincenter.listMapD.get("SC").contains(tc))
                    maincenter.listMapD.get("SC").add(tc);
            }
            else if(type.equals("re"))
            {
                // For "re" rows it is the other way round: "re,A,B" adds A to SC and B to TC of
                // listMapE.
                if(maincenter.listMapE.get("SC")!=null)
                {
                    maincenter.listMapE.put("SC",maincenter.listMapE.get("SC"));
                }
                else
                {
                    maincenter.listMapE.put("SC", new ArrayList<String>());
                }

                if(!maincenter.listMapE.get("SC").contains(en))
                    maincenter.listMapE.get("SC").add(en);

                if(maincenter.listMapE.get("TC")!=null)
                {
                    maincenter.listMapE.put("TC",maincenter.listMapE.get("TC"));
                }
                else
                {
                    maincenter.listMapE.put("TC",new ArrayList<String>());
                }

                if(!maincenter.listMapE.get("TC").contains(tc))
                    maincenter.listMapE.get("TC").add(tc);


            }

        }


        return null;
    }
}
