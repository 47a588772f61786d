/*
 * Sorts codes from pipe-separated code,market,speed rows into objectListA for HKEX and objectListB
 * for SSE, and records a flag per code in flagMap. Both lists are replaced before the empty check,
 * while flagMap is only added to. SectorParser reads these lists and flags for its counts.
 */
package app.quote5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class ListingExchangeParser extends RequestDispatcher
{
    @Override
    public Response2 handleUpload(String drminfo, HttpRequest http)
    {
        String strCsv = http.getBody().toString();//message body
        SessionData maincenter = getConfig().getResolver();

        maincenter.objectListA = new ArrayList<>();
        maincenter.objectListB = new ArrayList<>();

        if (strCsv == null || strCsv.trim().isEmpty())
        {
            return null;
        }

        String[] splitBy1=strCsv.split("\\|");

        for (String s1: splitBy1)
        {
            List<String> splitBy2= Arrays.asList(s1.split(","));
            String stockCode = splitBy2.get(0);
            String stockMarket =  splitBy2.get(1);
            // Each row needs three fields, or get(2) throws IndexOutOfBoundsException.
            String speedType = splitBy2.get(2);
            if( stockMarket.equals("HKEX"))
            {
                maincenter.objectListA.add(stockCode);
            }
            else if( stockMarket.equals("SSE"))
            {
                maincenter.objectListB.add(stockCode);
            }
            // The flag is false only for "E"; "C" or any other value gives true.
            boolean isSecond = true;
            if( speedType.equals("C"))
            {
                isSecond = true;
            }
            else if( speedType.equals("E"))
            {
                isSecond = false;
            }
            maincenter.flagMap.put(stockCode,isSecond);

        }


        return null;
    }
}
