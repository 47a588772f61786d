/*
 * Turns comma-separated shareholding lines into maps with seven named fields, in input order; a
 * null list gives null.
 */
package app.feed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareholdingParser {
    public static ArrayList<HashMap<String, String>> parseShareholdings(ArrayList<String> contents) {
        if (contents == null) {
            return null;
        }

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String line : contents) {
            HashMap<String, String> map = new HashMap<>();
            // The -1 limit keeps trailing empty fields, so "a,b,c,d,e,f," still yields seven
            // items; lines with fewer are dropped and fields past the seventh are ignored.
            String[] items = line.split(",", -1);
            if (items.length >= 7) {
                map.put("code", items[0]);
                map.put("shrHld", items[1]);
                map.put("priceAvg", items[2]);
                map.put("handingfee", items[3]);
                map.put("date", items[4]);
                map.put("remarks", items[5]);
                map.put("corderNO", items[6]);
                list.add(map);
            }
        }
        return list;
    }
}
