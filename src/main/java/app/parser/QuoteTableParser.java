/*
 * Reads broker rows from comma-separated lines into a BrokerList, ignoring the first line, through
 * a lazily created shared instance.
 */
package app.parser;

import java.util.ArrayList;
import java.util.List;

import app.trade.Parser;
import marketdata.Broker;
import marketdata.BrokerList;

public class QuoteTableParser implements Parser {

    private static QuoteTableParser instance;

    private QuoteTableParser() {
    }

    public static QuoteTableParser getInstance() {
        if (instance == null) {
            instance = new QuoteTableParser();
        }
        return instance;
    }

    @Override
    public Object parse(String market, String code, Object origin) {
        ArrayList<String> brokers = (ArrayList<String>) origin;
        BrokerList list = new BrokerList();

        // the first line is skipped
        for (int i = 1; i < brokers.size(); i++) {
            Broker broker = new Broker();
            // Each row needs at least ten fields: code, price, change and name, then six values at
            // positions 4 to 9 kept as the price history. An eleventh field, when present, becomes
            // the ratio.
            String[] args = brokers.get(i).split(",");
            broker.setCode(args[0]);
            broker.setPrice(Double.valueOf(args[1]));
            broker.setChange(Double.valueOf(args[2]));
            broker.setName(args[3]);
            List<Double> priceHistory = new ArrayList<Double>();
            for (int j = 0; j < 6; j++) {
                priceHistory.add(Double.valueOf(args[j + 4]));
            }
            if (args.length >= 11) {
                broker.setRatio(Double.valueOf(args[10]));
            }
            broker.setPriceHistory(priceHistory);
            list.addBroker(broker);
        }
        // Set to the number of lines after the first, which equals the brokers added. Four input
        // lines give 3, one line gives 0 and an empty list gives -1.
        list.setIndex(brokers.size() - 1);
        return list;
    }
}
