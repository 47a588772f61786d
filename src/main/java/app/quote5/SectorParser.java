/*
 * Builds index groups from pipe-separated rows of name, symbol, subtype and description, plus an
 * optional list of codes separated by spaces. Each code gets an IpoResult in gatewayByKey and is
 * mapped to its index in rawMapA. rawMapB counts the codes that are in objectListB with a true
 * flag, and rawMapC keeps the code list.
 */
package app.quote5;

import java.util.Arrays;
import java.util.List;

import model.ipo.IpoResult;
import model.ipo.OptionItem;
import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class SectorParser extends RequestDispatcher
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
            String indexName = splitBy2.get(0);
            String chartSymbol = splitBy2.get(1);
            String subType = splitBy2.get(2);
            String desc = splitBy2.get(3);

            String stockCodeList=null;
            // The code list is read only when there are exactly five fields, so a sixth field
            // drops it and the count becomes 0.
            if(splitBy2.size()==5)
                stockCodeList = splitBy2.get(4);


            OptionItem item = new OptionItem();


            if(stockCodeList!=null)
            {
                List<String> codeList = Arrays.asList(stockCodeList.split(" "));
                int count = 0;
                for (int i = 0; i < codeList.size(); i++)
                {
                    String code = codeList.get(i);
                    IpoResult ipoContent = maincenter.gatewayByKey.get(code);
                    // A missing code gets an IpoResult holding only the code, which StockParser
                    // fills in if it later sees the same key.
                    if(ipoContent== null)
                    {
                        ipoContent = new IpoResult(code,null,null,null,null,null);
                        maincenter.gatewayByKey.put(code,ipoContent);
                    }

                    maincenter.rawMapA.put(code,indexName);

                    if(maincenter.objectListB.contains(code))
                    {
                        // The flag is unboxed, so a code in objectListB with no flag would throw
                        // NullPointerException. For codes "1 2", where only 1 is in objectListB
                        // and flagged true, the count is 1.
                        if(maincenter.flagMap.get(code))
                        {
                            count++;
                        }
                    }
                }

                maincenter.rawMapB.put(indexName,count);
                maincenter.rawMapC.put(indexName,codeList);
            }
            else
            {
                maincenter.rawMapB.put(indexName,0);
            }

            // Each row adds a new OptionItem, so a repeated index name replaces the map entry but
            // appears twice in optionList and groupList.
            maincenter.optionByKey.put(indexName, item);
            maincenter.optionList.add(item);
            maincenter.groupList.add(indexName);

        }

        return null;
    }

}
