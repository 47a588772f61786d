/*
 * Parses a broker-queue update into DepthEntry objects held in a shared RatioValue under source
 * and kind. Records are split on '#' and fields on '|'. The first of three fields joins a price
 * and a three-character broker seat, the second is the side and the third the position. Each valid
 * record becomes a new entry put into the slots at its position, and ratio.getResult() is returned
 * after recalculate.
 */
package app.quote4;

import java.util.List;

import app.model.DepthEntry;
import app.model.DepthSlots;
import app.model.RatioValue;

import app.store.DataStoreHolder;
import app.trade.AbstractParser;

public class OrderQueueParser extends AbstractParser {

    private static OrderQueueParser instance;

    private OrderQueueParser(){

    }

    public static OrderQueueParser getInstance() {
        if (instance == null) {
            instance = new OrderQueueParser();
        }
        return instance;
    }

    @Override
    public Object parseList(List<String> items) {
        return null;
    }

    @Override
    public Object parseItem(String item) {
        RatioValue ratio = (RatioValue) DataStoreHolder
                .obtain(source)
                .getFieldMap()
                .get(kind);
        if (ratio == null) {
            ratio = new RatioValue();
            ratio.setSlots(new DepthSlots());
            DataStoreHolder
                    .obtain(source)
                    .getFieldMap()
                    .put(kind, ratio);
        }
        String[] listObj = item.split("#");
        for (int i = 0; i < listObj.length; i++) {
            String[] tabObj = listObj[i].split("\\|");
            //safe check
            if (tabObj.length == 3) {
                //depth entry
                DepthEntry entry = new DepthEntry();
                String o = tabObj[2];
                // A blank position skips the record.
                if (o != null && !o.trim().equals("")) {
                    //价格+经纪编号
                    String priceAndSeat = tabObj[0];
                    String price = "";
                    String seat = "";
                    if (priceAndSeat != null && !priceAndSeat.trim().equals("")) {
                        // Example: "10.50123" splits into price "10.50" and seat "123"; a
                        // non-blank field shorter than three characters makes substring throw.
                        price = priceAndSeat.substring(0, priceAndSeat.length() - 3);
                        seat = priceAndSeat.substring(priceAndSeat.length() - 3);
                    }
                    String orderType = tabObj[1].trim();

                    // A side other than "B" or "A" leaves the entry with no price or broker, only
                    // its position.
                    if (orderType.equals("B")) {
                        entry.setBidBroker(seat);
                        entry.setBidPrice(price);
                    } else if (orderType.equals("A")) {
                        entry.setAskBroker(seat);
                        entry.setAskPrice(price);
                    }
                    //position
                    Integer position = Integer.parseInt(tabObj[2]);
                    entry.setPosition(position);

                    ratio.getSlots().put(position, entry);
                }
            }
        }
        ratio.recalculate();
        return ratio.getResult();
    }

}
