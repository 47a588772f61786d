/*
 * Reads a "first|second" pair of counts into a RatioEntry holding both counts, their total and
 * each one's share of that total, rounded by PercentMath.round. The parser is reached through a
 * lazily created shared instance.
 */
package app.trade;

import java.util.List;

import k4.RatioEntry;
import app.symbol.groups.PercentMath;

public class RatioParser extends AbstractParser {
	String label;
	private RatioParser() {

	}

	private static RatioParser instance;

	public static RatioParser getInstance() {
		if (instance == null) {
			instance = new RatioParser();
		}
		return instance;
	}

	@Override
	public Object parseList(List recordList) {
		return null;
	}

	@Override
	public Object parseItem(String data) {
		label = label;
		// Null or blank input gives null, and any field count other than two gives an empty
		// RatioEntry.
		if (data == null) {
			return null;
		} else {
			if (data.trim().equals("")) {
				return null;
			}
			String[] items = data.split("\\|");
			RatioEntry item = new RatioEntry();
			if (items.length == 2) {
				// A blank first field also returns the entry unfilled.
				if (items[0].equals("") || items[0].equals(" ")) {
					return item;
				}
				Long a = null;
				Long b = null;
				try {
					a = Long.parseLong(items[1]);
					b = Long.parseLong(items[0]);
				} catch (NumberFormatException e) {
					// Decimals keep only their integer part, so "12.9|7.2" gives first 12 and
					// second 7.
					if (items[0].contains(".") || items[1].contains(".")) {
						String[] temp = items[1].split("\\.");
						a = Long.parseLong(temp[0]);
						String[] temp1 = items[0].split("\\.");
						b = Long.parseLong(temp1[0]);
					}

				}
				Long total = a + b;
				item.setSecond(a);
				item.setFirst(b);
				item.setTotal(total);
				double sellRatio = 0;
				double buyRatio = 0;
				// Example "30|70": the total is 100, the first ratio 0.3 and the second ratio 0.7
				// before rounding. A zero total leaves both ratios at 0.
				if (total != 0) {
					sellRatio = (double) a / total;
					buyRatio = (double) b / total;
				}
				sellRatio = PercentMath.round(sellRatio);
				buyRatio = PercentMath.round(buyRatio);

				item.setSecondRatio(sellRatio);
				item.setFirstRatio(buyRatio);
			}

			return item;
		}

	}

}
