/*
 * Turns one "$" separated string into an OrderBookSnapshot holding one OrderBookLevel per broker
 * number. The parser is reached through a lazily created shared instance. List input is not parsed
 * and yields null.
 */
package app.trade;

import app.log.Logger;

import java.util.List;

import k4.OrderBookLevel;
import k4.OrderBookSnapshot;

public class OrderBookParser extends AbstractParser {

	private static OrderBookParser instance;
	String marketCode = "537";

	public static OrderBookParser getInstance() {
		if (instance == null) {
			instance = new OrderBookParser();
		}
		return instance;
	}

	@Override
	public Object parseList(List<String> data) {
		return null;
	}

	/**
	 * Parses "$" separated entries of the form key:value|value|value|value|value.
	 */
	@Override
	public Object parseItem(String data) {
		// Null input yields null rather than an empty snapshot.
		if (data == null) {
			return null;
		}
		Logger.log("Tomas", "537:" + data);

		OrderBookSnapshot snapshot = new OrderBookSnapshot();

		String[] brokersData = data.split("\\$");

		for (int i = 0; i < brokersData.length; i++) {
			// Only parts [0] and [1] are used, so anything after a second ':' is dropped.
			String[] brokerData = brokersData[i].split("\\:");

			if (brokerData.length >= 2) {

				String brokerNo = brokerData[0];

				// String.split drops trailing empty strings, so "12:1.5|1.6|||" gives only two
				// values and the next check skips the entry.
				String[] itemData = brokerData[1].split("\\|");

				// Example: "12:1.5|1.6|100|200|300" sets key 12, bid 1.5, ask 1.6, bid volume 100,
				// ask volume 200 and total 300.
				if (itemData.length >= 5) {
					OrderBookLevel level = new OrderBookLevel();

					level.setKey(brokerNo);

					// An empty field leaves that value unset rather than zero, while a non-numeric
					// field throws NumberFormatException and ends the whole parse.
					if (itemData[0] != null && !"".equals(itemData[0])) {
						level.setBidPrice(Double.parseDouble(itemData[0]));
					}
					if (itemData[1] != null && !"".equals(itemData[1])) {
						level.setAskPrice(Double.parseDouble(itemData[1]));
					}
					if (itemData[2] != null && !"".equals(itemData[2])) {
						level.setBidVolume(Double.parseDouble(itemData[2]));
					}
					if (itemData[3] != null && !"".equals(itemData[3])) {
						level.setAskVolume(Double.parseDouble(itemData[3]));
					}
					if (itemData[4] != null && !"".equals(itemData[4])) {
						level.setTotal(Double.parseDouble(itemData[4]));
					}

					snapshot.put(brokerNo, level);
				}
			}

		}

		return snapshot;
	}

}
