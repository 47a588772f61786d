/*
 * Each "#" piece with at least six "|" fields becomes one VcmRecord, appended in order to a fresh
 * VcmData. fillRecord can also be called on its own to fill a given record from one such piece.
 */
package app.trade;

import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import k4.VcmData;
import k4.VcmRecord;

/**
 * Singleton parser that turns "#" separated, "|" delimited items into VcmRecord rows in a
 * VcmData table.
 */
public class RecordListParser extends AbstractParser {

	private static RecordListParser instance = new RecordListParser();

	/**
	 * Price fields are passed through StringUtil.formatRounded with 3 as its second argument.
	 */
	private static String trimChars(String tempMsg) {
		return StringUtil.formatRounded(tempMsg, 3);
	}

	public static RecordListParser getInstance() {
		if (instance == null) {
			instance = new RecordListParser();
		}

		return instance;
	}

	private static void addRecord(VcmData table, String tempMsg) {

		String values[] = tempMsg.split("\\|");

		VcmRecord msg = new VcmRecord();

		// Pieces with fewer than six fields are dropped, so the table holds only complete rows.
		if (values.length >= 6) {

			fillRecord(msg, tempMsg);

			table.add(msg);

		}

	}

	/**
	 * Example "X|0930|0940|10|9|11|1" gives code X, times 0930 and 0940, the three prices, and
	 * active set. A seventh field other than "1" (any case), or no seventh field, gives inactive.
	 * Triggered is set to true whenever six fields are present.
	 */
	public static void fillRecord(VcmRecord output, String tempMsg) {

		String values[] = tempMsg.split("\\|");

		if (values.length >= 6) {

			output.setCode(values[0]);
			output.setStartTime(values[1]);

			output.setEndTime(values[2]);

			output.setRefPrice(trimChars(values[3]));
			output.setLowerPrice(trimChars(values[4]));
			output.setUpperPrice(trimChars(values[5]));
			output.setActive(values.length > 6 && "1".equalsIgnoreCase(values[6]));
			output.setTriggered(true);

		}
	}

	@Override
	public Object parseList(List<String> dataList) {
		return null;
	}

	@Override
	public Object parseItem(String item) {
		// Null input returns an empty table, not null.
		VcmData table = new VcmData();

		if (item != null) {

			String[] items = item.split("#");
			for (String h : items) {
				addRecord(table, h);

			}

		}

		return table;
	}

}
