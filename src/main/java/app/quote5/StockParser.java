/*
 * Registers dotted symbols from pipe-separated rows in symbolList and routeList, labels each one
 * "STOCK" in subtitleMap, and keeps one IpoResult per symbol in gatewayByKey while also appending
 * it to gatewayList. Rows whose first field has no dot are skipped. A symbol is inserted into a
 * list only when MarketUtils.binarySearch returns -1.
 */
package app.quote5;

import java.util.Arrays;
import java.util.List;

import model.ipo.IpoResult;
import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;
import market.util.MarketUtils;

public class StockParser extends RequestDispatcher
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

        String[] master=strCsv.split("\\|");

        for(String s: master )
        {
            List<String> splitBy1= Arrays.asList(s.split(","));

            if(splitBy1.size() >0)
            {
                String symbolName1 = splitBy1.get(0);
                if (symbolName1.contains("."))
                {
                    String[] symbolArray = symbolName1.split("\\.");

                    // The second dot-separated piece is added to both lists, so "A.B" adds B to
                    // symbolList and routeList and adds A.B to symbolList.
                    String symbolName2 = symbolArray[1];
                    // Dotted rows need five fields, because get(1) to get(4) are read and a
                    // shorter row throws IndexOutOfBoundsException.
                    String type = splitBy1.get(1);



                    if( MarketUtils.binarySearch( maincenter.symbolList ,symbolName2) == -1)
                    {
                        MarketUtils.insertSorted(maincenter.symbolList,symbolName2);
                    }
                    if(MarketUtils.binarySearch( maincenter.symbolList ,symbolName1) == -1)
                    {
                        MarketUtils.insertSorted(maincenter.symbolList,symbolName1);
                    }
                    if(MarketUtils.binarySearch( maincenter.routeList ,symbolName2) == -1)
                    {
                        MarketUtils.insertSorted(maincenter.routeList,symbolName2);
                    }

                    maincenter.subtitleMap.put(symbolName1,"STOCK");
                    if (type.equals("CHA"))
                    {

                    }
                    else if (type.equals("A"))
                    {

                    }
                    else if(type.equals("SMA"))
                    {

                    }

                    String cName = "";
                    String currency = "";
                    String stockCode = "";
                    if(splitBy1.get(2)!=null)
                        cName = splitBy1.get(2);


                    if(splitBy1.get(3)!=null)
                        currency = splitBy1.get(3);

                    if(splitBy1.get(4)!=null)
                        stockCode = splitBy1.get(4);

                    // An existing IpoResult, such as a placeholder from SectorParser, is kept, and
                    // the assignments below overwrite its fields, so the latest row wins.
                    IpoResult ipoContent = maincenter.gatewayByKey.get(symbolName1);
                    if(ipoContent== null)
                    {
                        ipoContent = new IpoResult(symbolName1,cName,stockCode,currency,null,null);
                        maincenter.gatewayByKey.put(symbolName1,ipoContent);
                    }

                    // Field 2 goes into stockCode, field 3 into currency and field 4 into amount.
                    ipoContent.stockCode = cName;
                    ipoContent.currency = currency;
                    ipoContent.amount = stockCode;


                    if(splitBy1.size()== 6)
                    {
                        String sectorName = splitBy1.get(5);

                    }

                    // This list is appended to for every dotted row, so a symbol sent twice
                    // appears twice here but maps to one object in gatewayByKey.
                    maincenter.gatewayList.add(ipoContent);

                }
            }
        }

        return null;
    }
}
