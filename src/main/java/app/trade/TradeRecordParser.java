/*
 * Builds per-id trade tables in several steps. parseItem reorders raw "#"/"|" payloads into
 * seven-field comma records, and parseRecords and parseRecord turn those into TradeRecords.
 * buildResult stores the records in a RecordSet cached per id, then filterRecords picks the ones
 * to display and recomputes the volume totals, the quad result and the average. parse is the entry
 * point: a RecordBundle is treated as a first load and a List of comma records as an update. The
 * fields result, filter and currentId carry state between these calls, so parse and buildResult
 * are synchronized and currentId must be set before buildResult runs.
 */
package app.trade;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.model.BrokerQueue;
import k4.RecordBundle;
import o4.PriceBucket;
import o4.QueryFilter;
import o4.RecordSet;
import o4.TradeRecord;
import o4.VolumeSummary;

public class TradeRecordParser extends AbstractParser {
	private static TradeRecordParser instance;
	/**
	 * RecordSet for currentId; buildResult sets it, and filterRecords reads and updates it.
	 */
	RecordSet result;
	String code;
	/**
	 * Filter read by filterRecords, isInCutoff and matchesFilter, and replaced by each buildResult
	 * call.
	 */
	QueryFilter filter = new QueryFilter();
	/**
	 * Key into resultCache. parse sets it, and parseRecord overwrites it with each record's code.
	 */
	String currentId = "";
	String[] sides = { "All", "A", "B" };
	/**
	 * Holds one RecordSet per id, so repeated calls for the same id keep and extend the same
	 * summary.
	 */
	Map<String, RecordSet> resultCache = new HashMap<String, RecordSet>();

	private TradeRecordParser() {

	}

	public static TradeRecordParser getInstance() {
		if (instance == null) {
			instance = new TradeRecordParser();
		}
		return instance;
	}

	@Override
	public synchronized Object parse(String id, String code, Object data) {
		this.code = code;
		Object obj = null;
		if (data instanceof RecordBundle) {
			currentId = id;
			List<String> recordList = new ArrayList<String>();
			RecordBundle bundle = (RecordBundle) data;

			// Only the first record of the bundle is read.
			String payload = bundle.getRecord(0).getPayload();

			List<String> temp = parseItem(payload);

			if (temp != null && !temp.equals("")) {
				recordList.addAll(temp);
			}
			// Bundle records go through buildResult as a first load, so their times are kept as
			// given.
			obj = buildResult(recordList, filter, true);

		} else if (data instanceof List) {
			currentId = id;
			// A List is taken as comma records already in parseRecord order and parsed as an
			// update, so its times are reformatted.
			obj = buildResult(data, filter, false);

		}

		return obj;
	}

	@Override
	public Object parseList(List recordList) {
		return null;
	}

	/**
	 * Filters the records by volume, turnover, cutoff time and status, and
	 * updates the summary of the current result.
	 */
	protected List<TradeRecord> filterRecords(List<TradeRecord> records) {
		List<TradeRecord> displayrecords = new ArrayList<TradeRecord>();

		TreeMap<Integer, PriceBucket> priceBuckets = new TreeMap<Integer, PriceBucket>();

		boolean firstLoad = false;
		// A first load is recognized when the list is as long as all stored records. In that case
		// the summary starts fresh and the bases reset to 0; otherwise the existing summary keeps
		// accumulating.
		if (records.size() == result.getRecords().size()) {
			firstLoad = true;
		} else {
			firstLoad = false;
		}
		VolumeSummary summary = null;
		if (firstLoad) {
			summary = new VolumeSummary();
			result.setVolumeBase(0L);
			result.setAmountBase(0L);

		} else {
			summary = result.getSummary();
		}

		long targetAmount = filter.getMinTurnover();
		long targetVolume = filter.getMinVolume();
		String cutOffTime = AppHelper.refreshInterval;

		// A four-digit HHmm cutoff is scaled to HHmmss before it is compared with the record
		// times; any other length is only reported here and never enforced.
		if (cutOffTime.length() != 4) {
			System.err
					.println("cutoff format is changed, need to chang code logic");
		}

		long allrecords = 0;
		long allfilteredrecords = 0;

		for (int i = 0; i < records.size(); i++) {

			TradeRecord entry = records.get(i);

			// Records missing lot size or volume are skipped before they are counted.
			if (entry.getLotSize() == null || entry.getVolume() == null) {
				continue;
			}
			int price = entry.getLotSize();
			long volume = entry.getVolume();

			result.setLastVolume(volume);

			// Turnover is volume times the lot size value, for example 400 × 12 = 4800.
			long amount = entry.getVolume() * price;

			entry.setTurnover(amount);
			result.setLastAmount(entry.getTurnover());

			// Example: a cutoff of "1200" becomes 120000, so it can be compared with HHmmss times.
			int cutOff = cutOffTime.length() == 4 ? Integer.parseInt(cutOffTime) * 100
					: Integer.parseInt(cutOffTime);

			String time = entry.getTime();
			int time_ = 0;

			// "09:30:15" becomes 93015 and "09:30" becomes 93000. Other lengths skip the record
			// without counting it, so it cannot affect allMatched.
			if (time.length() == 8) {
				time = time.replaceAll(":", "");
				time_ = Integer.parseInt(time);
			} else if (time.length() == 5) {
				time = time.replaceAll(":", "");
				time_ = Integer.parseInt(time) * 100;
			} else {
				continue;
			}

			allrecords++;// count all records
			// With the filter enabled, a record is shown only when its volume and turnover reach
			// the minimums, its time passes isInCutoff and its status passes matchesFilter. With
			// the filter disabled, every counted record is shown.
			if (filter.isEnabled()) {

				if ((volume >= targetVolume && amount >= targetAmount)
						&& isInCutoff(time_)
						&& matchesFilter(entry.getStatus())) {
					displayrecords.add(entry);
					allfilteredrecords++;// count all filtered records
				}
			} else {

				displayrecords.add(entry);
				allfilteredrecords++;
			}

			// handle with quad ratio

			if (amount >= DataLoadScreen.timestamp * 1000L) {

				PriceBucket bucket = priceBuckets.get(price);
				if (bucket == null) {
					bucket = new PriceBucket();
					bucket.setPrice(price);
				}

				bucket.addVolume(entry.getVolume());
				summary.addVolume(entry.getVolume());
				summary.addAmount(entry.getTurnover());

				// Side A and side B turnover is split into at-or-before and after the cutoff. Side
				// "-" adds only to the totals.
				if (entry.getSide().equals("A")) {
					if (time_ <= cutOff) {
						summary.addPreA(entry.getVolume() * price);

					} else if (time_ > cutOff) {
						summary.addPostA(entry.getVolume() * price);

					}
				} else if (entry.getSide().equals("B")) {

					if (time_ <= cutOff) {
						summary.addPreB(entry.getVolume() * price);

					} else if (time_ > cutOff) {
						summary.addPostB(entry.getVolume() * price);

					}
				}
				priceBuckets.put(price, bucket);
			}
		}
		// allMatched is true when no counted record was filtered out.
		if (allrecords == allfilteredrecords) {
			result.setAllMatched(true);
		} else {
			result.setAllMatched(false);
		}

		if (summary != null) {

			long preA = summary.getPreA();
			long postA = summary.getPostA();
			long preB = summary.getPreB();
			long postB = summary.getPostB();

			QuadRatioParser parser = QuadRatioParser.getInstance();

			// The four side totals go to QuadRatioParser.computeQuad, and the resulting queue is
			// stored on the result.
			BrokerQueue queue = parser.computeQuad(preA, postA, preB, postB);
			result.setQueue(queue);

			int average = 0;
			// The average price is total amount over total volume, rounded half-even by Math.rint,
			// so 5000 / 40 gives 125. Zero volume gives 0.
			if (summary.getTotalVolume() != 0) {
				average = (int) Math.rint((double) summary.getTotalAmount()
						/ (double) summary.getTotalVolume());
			}

			result.setAverage(average);

			result.setSummary(summary);

		}
		return displayrecords;
	}

	/**
	 * Applies the default filtering to the records.
	 */
	protected List<TradeRecord> applyFilter(List<TradeRecord> records) {
		return filterRecords(records);
	}

	public synchronized Object buildResult(Object object, QueryFilter f,
			boolean firstLoad) {

		@SuppressWarnings("unchecked")
		List<String> records = (List<String>) object;
		// The cached RecordSet for currentId is fetched or created before anything else, so even
		// the early return below has a result.
		result = resultCache.get(currentId);
		if (result == null) {
			result = new RecordSet();
			resultCache.put(currentId, result);
		}

		// Null data together with a null filter just returns the cached result unchanged.
		if (object == null && f == null) {
			return result;
		}

		if (result == null) {
			result = new RecordSet();
			resultCache.put(currentId, result);

		}

		filter = f;
		List<TradeRecord> entries = new ArrayList<TradeRecord>();
		List<TradeRecord> firstItems = result.getRecordList();

		firstItems = result.getRecords();

		// A null list from parseRecords means nothing new was given, and the stored list is then
		// filtered again with the new filter.
		entries = parseRecords(records, firstLoad);

		if (entries != null) {

			// First loads replace all records and updates go to the filtered records. In both
			// cases the display list is rebuilt from getRecordList.
			if (firstLoad) {
				result.setAllRecords(entries);
			} else {
				result.setFilteredRecords(entries);
			}
			firstItems = result.getRecordList();

			entries = applyFilter(result.getRecordList());
			result.setDisplayRecords(entries);

		} else {

			if (entries == null) {
				firstItems = result.getRecordList();
				entries = applyFilter(result.getRecordList());
				result.setDisplayRecords(entries);
			}

		}

		return result;
	}

	protected TradeRecord parseRecord(String record, boolean firstLoad) {

		TradeRecord entry = new TradeRecord();

		// The fields are code, time, lot size, broker, side, volume and price. Any count other
		// than seven returns an empty record.
		String[] entries = record.split(",");
		if (entries.length != 7) {
			// skip
		} else {
			String code = entries[0];
			if (code != null && !code.equals("")) {
				entry.setCode(entries[0]);
				// As a side effect, currentId follows the last parsed code.
				currentId = entries[0];
			}
			String time = entries[1];
			if (time != null && !time.equals("")) {

				// First-load times stay as sent. Update times are padded and colon-separated, so
				// "930" gives "09:30" and "93015" gives "09:30:15"; other lengths leave the time
				// unset.
				if (firstLoad) {
					entry.setTime(entries[1]);
				} else {
					if (entries[1].length() == 4 || entries[1].length() == 3) {// hmm
						if (entries[1].length() == 3) {
							entry.setTime("0" + entries[1].substring(0, 1)
									+ ":" + entries[1].substring(1, 3));
						} else {
							entry.setTime(entries[1].substring(0, 2) + ":"
									+ entries[1].substring(2, 4));
						}

					} else if (entries[1].length() == 6
							|| entries[1].length() == 5) {// hhmmss
						if (entries[1].length() == 5) {
							entry.setTime("0" + entries[1].substring(0, 1)
									+ ":" + entries[1].substring(1, 3) + ":"
									+ entries[1].substring(3, 5));
						} else {
							entry.setTime(entries[1].substring(0, 2)
									+ ":"
									+ entries[1].substring(2, 4)
									+ ":"
									+ entries[1].substring(4,
											6));
						}

					} else {
						System.err
								.println("format time fail in formatRecord method, need change code logic");
					}
				}
			}

			String lotsize = entries[2];
			if (lotsize != null && !lotsize.equals("")) {

				int value = Integer.parseInt(entries[2]);

				entry.setLotSize(value);
			}

			String brokerCode = entries[3];
			if (brokerCode != null && !brokerCode.equals("")) {

				entry.setBrokerId(entries[3]);
			}

			String side = entries[4];
			// Any side other than "A" or "B" becomes "-".
			if (side != null && (side.equals("A") || entries[4].equals("B"))) {
				entry.setSide(entries[4]);
			} else {
				entry.setSide("-");
			}

			String volume = entries[5];
			if (volume != null && !volume.equals("")) {
				entry.setVolume(Long.parseLong(entries[5]));
			}

			String price = entries[6];
			if (price != null && !price.equals("")) {

				double value = Double.parseDouble(entries[6]);
				// Price is stored in thousandths, so "12.5" gives 12500.
				entry.setPrice((int) Math.rint(value * 1000));

			}
		}

		return entry;
	}

	protected List<TradeRecord> parseRecords(List<String> records,
			boolean firstLoad) {
		List<TradeRecord> recordlist = null;
		if (records == null) {
			recordlist = null;
		} else {

			recordlist = new ArrayList<TradeRecord>();
			// Every input line yields one entry, even when parseRecord left that entry empty.
			for (int i = 0; i < records.size(); i++) {
				String record = records.get(i);
				TradeRecord _record = parseRecord(record, firstLoad);
				recordlist.add(_record);
			}
		}

		return recordlist;
	}

	@Override
	public List<String> parseItem(String data) {

		List<String> temp = new ArrayList<String>();

		// data must be non-null.
		String[] items = data.split("#");
		if (items.length != 0) {
			for (int i = 0; i < items.length; i++) {
				String[] entry = items[i].split("\\|");

				// reorders the six fields into the comma separated record format
				StringBuilder values = new StringBuilder();
				// Example: "12.5|400|1234|A|09:30:15|7" becomes
				// "<currentId>,09:30:15,7,1234,A,400,12.5". An empty field is left out together
				// with its comma, so the line ends up with fewer than seven fields and parseRecord
				// skips it.
				if (entry.length == 6) {

					values.append(currentId);

					values.append(",");

					if (entry[4] != null && !entry[1].equals("")) {
						values.append(entry[4]);
						values.append(",");
					}

					if (entry[5] != null && !entry[5].equals("")) {
						values.append(entry[5]);
						values.append(",");
					}

					if (entry[2] != null && !entry[2].equals("")) {
						values.append(entry[2]);
						values.append(",");
					}

					if (entry[3] != null && !entry[3].equals("")) {
						values.append(entry[3]);
						values.append(",");
					}

					if (entry[1] != null && !entry[1].equals("")) {
						values.append(entry[1]);
						values.append(",");
					}

					if (entry[0] != null && !entry[0].equals("")) {
						values.append(entry[0]);
					}

				}
				// Pieces without six fields add an empty string, which parseRecord also turns into
				// an empty record.
				temp.add(values.toString());
			}
		}

		return temp;

	}

	protected boolean isInCutoff(int time) {

		boolean inCutoff = false;

		int filterMode = filter.getCutoffMode();
		int cutoffTime = AppHelper.refreshInterval.length() == 4 ? Integer
				.parseInt(AppHelper.refreshInterval) * 100 : Integer
				.parseInt(AppHelper.refreshInterval);
		// Mode 0 accepts every time. Mode 1 accepts times above 85959 up to and including the
		// cutoff, and mode 2 times above the cutoff up to and including 160001; other modes accept
		// none. With a cutoff of 120000, time 93000 passes mode 1 and 130000 passes mode 2.
		switch (filterMode) {
		case 0: {
			inCutoff = true;

			break;
		}

		case 1: {
			if (time > 85959 && time <= cutoffTime) {
				inCutoff = true;
			}

			break;
		}
		case 2: {
			if (time > cutoffTime && time <= 160001) {
				inCutoff = true;
			}
			break;
		}

		}

		return inCutoff;

	}

	/**
	 * Checks the status against the status mode of the current filter.
	 */
	public boolean matchesFilter(String status) {

		boolean matched = false;
		int statusMode = filter.getStatusMode();
		// Mode 0 accepts everything, mode 1 only " ", "U" and "Y", mode 2 every other status, and
		// unknown modes nothing. status must be non-null in modes 1 and 2.
		if (statusMode == 0) {// all
			matched = true;
		} else if (statusMode == 1) {

			if (status.equals(" ") || status.equals("U")
					|| status.equals("Y")) {
				matched = true;
			} else {
				matched = false;
			}

		} else if (statusMode == 2) {

			if (status.equals(" ") || status.equals("U")
					|| status.equals("Y")) {
				matched = false;
			} else {
				matched = true;
			}

		}
		return matched;

	}

}
