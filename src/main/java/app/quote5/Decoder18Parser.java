/*
 * Parses pipe-separated rows of up to seven comma fields into Record objects in nestedHoldingMap,
 * keyed first by field 0 and then by field 1. The map is replaced only when the body is non-empty.
 * An MDF row with a non-empty fifth field also sets mdfCode. Any exception in the loop is logged
 * and ends parsing, and the rows already stored are kept.
 */
package app.quote5;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import model.ipo.Record;
import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class Decoder18Parser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        if (strCsv == null || strCsv.trim().isEmpty())
            return null;

        maincenter.nestedHoldingMap = new HashMap<String, HashMap<String, Record>>();

        List<String> splitBy1=Arrays.asList(strCsv.split("\\|"));

        try {

            for (int i = 0; i < splitBy1.size(); i++) {

                // Instantiate a Record to represent each row

                Record record = new Record();

                // A LinkedList copy is needed because padding adds to it; split drops trailing
                // empties, so "K,S,1,,,," yields three items.
                LinkedList<String> row = new LinkedList<>(Arrays.asList(splitBy1.get(i).split(",")));

                if(row.size() == 7) {
                    // Complete row, nothing to pad
                }
                else if (row.size() < 7) {
                    // Add it to list to preserve index
                    try {
                        // Pads with empty strings so that get(2) to get(6) stay in range; "K,S"
                        // becomes K, S and five empty fields.
                        for (int index = row.size(); index < 7; index++) {
                            row.add(index, "");
                        }
                    }
                    catch(Exception e) {
                        Log.e("Decoder18 Add List Error",row.toString());
                    }
                }
                else {
                    // Rows with more than 7 columns are skipped
                    continue;
                }

                String key1 = row.get(0);
                String key2 = row.get(1);
                // An empty column leaves the matching Record field unset rather than storing "".
                if(!row.get(2).isEmpty())record.value1 = row.get(2);
                if(!row.get(3).isEmpty())record.value2 = row.get(3);
                if(!row.get(4).isEmpty())record.value3 = row.get(4);
                if(!row.get(5).isEmpty())record.value4 = row.get(5);
                if(!row.get(6).isEmpty())record.value5 = row.get(6);
                if(maincenter.nestedHoldingMap.get(key1)==null)
                {
                    maincenter.nestedHoldingMap.put(key1,new HashMap<String,Record>());
                }

                // A later row with the same two keys replaces the earlier Record.
                maincenter.nestedHoldingMap.get(key1).put(key2, record);
                // value3 comes from the fifth field, so "MDF,x,a,b,CODE" sets mdfCode to CODE.
                if(key1.equals("MDF") && record.value3!= null && !record.value3.isEmpty())
                {
                    maincenter.mdfCode = record.value3;
                }
            }

        }
        catch(Exception e)
        {
            Log.e("Decoder18 Error", e.toString());
        }

        return null;
    }

}
