/*
 * Stores '$'-separated key:value pairs from the upload body in infoMap, adding new keys and
 * overwriting existing ones.
 */
package app.quote5;

import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class KeyValueParser extends RequestDispatcher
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

        String[] master=strCsv.split("\\$");

        for(String s: master )
        {
            List<String> splitBy1= Arrays.asList(s.split(":"));

            // Pieces that do not split into exactly two parts are skipped: "a:b:c", "a", and also
            // "a:", because split drops the trailing empty part.
            if(splitBy1 != null && splitBy1.size() == 2)
            {
                String keyName1 = splitBy1.get(0);
                String valueName1 = splitBy1.get(1);
                maincenter.infoMap.put(keyName1,valueName1);

            }
        }

        return null;
    }
}
