package k4;

import java.util.LinkedHashMap;

/** The turnover-summary levels of one quote (field 537, app.trade.OrderBookParser), by key in feed order; a repeated key replaces its level. */
public class OrderBookSnapshot extends LinkedHashMap<String, OrderBookLevel> {
}
