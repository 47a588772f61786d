/*
 * Flattens every comma-separated field of every line, in order, into one DoubleList, through a
 * lazily created shared instance.
 */
package app.parser;

import java.util.ArrayList;

import app.trade.Parser;
import marketdata.DoubleList;

public class DoubleListParser implements Parser {

    private static DoubleListParser instance;

    private DoubleListParser() {
    }

    public static DoubleListParser getInstance() {
        if (instance == null) {
            instance = new DoubleListParser();
        }

        return instance;
    }

    @Override
    public Object parse(String market, String code, Object origin) {
        ArrayList<String> lines = (ArrayList<String>) origin;
        DoubleList list = new DoubleList();

        // ["1,2", "3.5"] yields 1.0, 2.0, 3.5. Every field must parse as a double, so an empty
        // line splits to one empty field and throws NumberFormatException.
        for (int i = 0; i < lines.size(); i++) {
            String[] args = lines.get(i).split(",");
            for (int j = 0; j < args.length; j++) {
                list.addValue(Double.valueOf(args[j]));
            }
        }

        return list;
    }
}
