/*
 * Parses a nested depth message into IpoRecord lists per key in ruleMap, then rebuilds
 * DualFuturesQuote and FuturesQuote from FuturesPriceDepth. The segment between the first and
 * second colon holds '#'-separated key@entries groups. Entries are '$'-separated code=items, and
 * items are comma-separated, with '|' separating the fields of each item. New records are appended
 * to the stored list for their key.
 */
package app.quote5;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.ipo.IpoRecord;
import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.SessionData;

public class DepthParser extends RequestDispatcher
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

        // A body without a colon makes get(1) throw IndexOutOfBoundsException.
        List<String> splitBy1 =Arrays.asList(strCsv.split(":"));
        String[] splitBy5 = splitBy1.get(1).split("#");
        for(int i = 0; i < splitBy5.length; i++)
        {
            List<IpoRecord> specialList = new ArrayList<IpoRecord>();
            List<String> splitBy1_1 =Arrays.asList(splitBy5[i].split("@"));
            String stockQuote = splitBy1_1.get(0);
            // The '$' is escaped because split takes a regex; "K@A=1|X|f|v|a$B=2|Y|f|v|a" gives
            // entries A and B under key K.
            String[] splitBy1_2 =splitBy1_1.get(1).split("\\$");
            if(maincenter.ruleMap.get(stockQuote)!= null){
                maincenter.ruleMap.put(stockQuote,maincenter.ruleMap.get(stockQuote));
            }
            else{
                maincenter.ruleMap.put(stockQuote,new ArrayList<IpoRecord>());
            }
            List<IpoRecord> contentList = maincenter.ruleMap.get(stockQuote);
            for (int j = 0; j < splitBy1_2.length; j++)
            {
                List<String> splitBy1_3 =Arrays.asList(splitBy1_2[j].split("="));
                String entryCode = splitBy1_3.get(0);
                String[] splitBy1_4 =splitBy1_3.get(1).split(",");
                for(int x = 0; x < splitBy1_4.length; x++){
                    boolean rightMatch = false;
                    IpoRecord content = new IpoRecord();
                    List<String> splitBy1_5 =Arrays.asList(splitBy1_4[x].split("\\|"));
                    // Each item needs five '|' fields; "1|X|||" splits to only two fields and
                    // throws IndexOutOfBoundsException.
                    String valueReturned = splitBy1_5.get(0);
                    String fiveGeneralExchangeSymbol = splitBy1_5.get(1);
                    String specialFlag = splitBy1_5.get(2);
                    String specialValue = splitBy1_5.get(3);
                    String alert = splitBy1_5.get(4);
                    content.stockName = entryCode;
                    content.date=valueReturned;
                    content.stockCode=fiveGeneralExchangeSymbol;
                    // A record counts as a duplicate when it matches a stored one on code, name
                    // and date, ignoring case. Only records stored before this group are compared,
                    // so an item repeated within one group is added twice.
                    for(IpoRecord itemRecord:contentList){
                        boolean check1 = content.stockCode.equalsIgnoreCase(itemRecord.stockCode)&&content.stockName.equalsIgnoreCase(itemRecord.stockName);
                        boolean check2 = content.date.equalsIgnoreCase(itemRecord.date);
                        if(check1&&check2){
                            rightMatch = true;
                        }
                    }
                    if(!rightMatch){
                        specialList.add(content);
                    }

                }

            }

            // The key was filled just above, so the new records are appended to the stored list in
            // place.
            List<IpoRecord> mergedList = specialList;
            if(contentList!= null){
                contentList.addAll(specialList);
                mergedList = contentList;
            }

            maincenter.ruleMap.put(stockQuote,mergedList);

        }

        // Runs after the loop so that the derived lists include the records just merged.
        copyNonNumericEntries("FuturesPriceDepth","DualFuturesQuote");
        copyNonNumericEntries("FuturesPriceDepth","FuturesQuote");

        return null;
    }

    // Copies the entries of key1 whose stock code is not purely numeric into a fresh list under key2.
    public final void copyNonNumericEntries(String key1,String key2){
        SessionData maincenter = getConfig().getResolver();
        if(maincenter.ruleMap.get(key1)!= null){
            maincenter.ruleMap.put(key1,maincenter.ruleMap.get(key1));
        }
        else{
            maincenter.ruleMap.put(key1,new ArrayList<IpoRecord>());
        }

        // key2 always gets a new list, so its old contents are dropped even when key1 is empty.
        maincenter.ruleMap.put(key2,new ArrayList<IpoRecord>());
        List<IpoRecord> tempList = maincenter.ruleMap.get(key1);
        List<IpoRecord> TA = maincenter.ruleMap.get(key2);
        if(tempList.size()>0){
            for(IpoRecord tempRecord:tempList){
                // isDigitsOnly is true for "" and "700", so those records are left out, while
                // "AB1" is copied.
                if(!TextUtils.isDigitsOnly(tempRecord.stockCode)){
                    TA.add(tempRecord);
                }
            }
            maincenter.ruleMap.put(key2,TA);
        }
    }

}
