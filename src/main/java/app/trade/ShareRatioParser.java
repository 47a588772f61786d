/*
 * Reads a "first|second" pair of counts into a ShareRatioEntry holding both counts, their sum and
 * each one's share of it, rounded with PercentMath.round. The parser is reached through a lazily
 * created shared instance.
 */
package app.trade;

import java.util.List;

import k4.ShareRatioEntry;
import app.symbol.groups.PercentMath;

public class ShareRatioParser extends AbstractParser {

	private ShareRatioParser() {

	}

	private static ShareRatioParser instance;

	public static ShareRatioParser getInstance() {
		if (instance == null) {
			instance = new ShareRatioParser();
		}
		return instance;
	}

	@Override
	public Object parseList(List recordList) {
		return null;
	}

	@Override
	public Object parseItem(String data) {
		// There is no null check here, so data must be non-null. Any field count other than two
		// returns an empty entry.
		String[] items = data.split("\\|");
		ShareRatioEntry item = new ShareRatioEntry();
		if (items.length == 2) {
			if (items[0].equals("") || items[0].equals(" ")) {
				return item;
			}
			Long a = null;
			Long b = null;
			try {
				a = Long.parseLong(items[1]);
				b = Long.parseLong(items[0]);
			} catch (NumberFormatException e) {
				// For decimal input only the integer part is kept, so "40.6|60.1" gives first 40
				// and second 60.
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
			// With "25|75" the total is 100, the first ratio 0.25 and the second ratio 0.75 before
			// rounding. A total of 0 leaves both ratios at 0.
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
