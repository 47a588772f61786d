/*
 * Entries whose six fields include a time are added only when that time is later than the queue's
 * newest entry. Five-field entries are always appended, and the same shared queue object is
 * returned to the caller. Each "#" piece is parsed on its own, and other field counts are ignored.
 */
package app.trade;

import app.log.Logger;

import java.util.List;

import k4.TransactionQueue;
import k4.OrderEntry;
import app.store.DataStoreHolder;

/**
 * Singleton that appends "#" separated order entries to the TransactionQueue kept in DataStoreHolder
 * under kind, and makes that queue the first time it is needed.
 */
public class TransactionQueueParser extends AbstractParser {

	private TransactionQueueParser() {

	}

	private static TransactionQueueParser instance;

	public static TransactionQueueParser getInstance() {
		if (instance == null) {
			instance = new TransactionQueueParser();
		}
		return instance;
	}

	@Override
	public Object parseList(List dataList) {

		return null;
	}

	@Override
	public Object parseItem(String data) {

		Logger.log("TransQueue", data);
		// data must be non-null.
		String[] items = data.split("#");

		// The queue is shared through DataStoreHolder under source and kind, so successive calls
		// append to the same list.
		TransactionQueue brokerQueue = (TransactionQueue) DataStoreHolder.obtain(source).getFieldMap().get(kind);
		if (brokerQueue == null) {
			brokerQueue = new TransactionQueue();
			DataStoreHolder.obtain(source).getFieldMap().put(kind, brokerQueue);
		}

		// The newest entry is taken once before the loop, so every entry in this call is compared
		// with that same earlier entry, not with entries added just now.
		OrderEntry lastEntry = brokerQueue.getLatest();

		for (int i = 0; i < items.length; i++) {
			String[] entry = items[i].split("\\|");

			// The fields are price, volume, broker number, broker name, type and time.
			// String.split drops trailing empty strings, so a six-field piece with an empty time
			// arrives as five fields and is appended unconditionally.
			if (entry.length == 6) {

				OrderEntry orderEntry = new OrderEntry();

				if (entry[0] != null && !entry[0].equals("")) {
					orderEntry.setPrice(Double.parseDouble(entry[0]));
				}

				if (entry[1] != null && !entry[1].equals("")) {
					orderEntry.setVolume(Long.parseLong(entry[1]));
				}

				if (entry[2] != null && !entry[2].equals("")) {
					orderEntry.setBrokerNo(entry[2]);
				}

				if (entry[3] != null && !entry[3].equals("")) {
					orderEntry.setBrokerName(entry[3]);
				}

				if (entry[4] != null && !entry[4].equals("")) {
					orderEntry.setType(entry[4]);
				}
				if (entry[5] != null && !entry[5].equals("")) {
					orderEntry.setTime(entry[5]);
				}

				// Both times must be integer strings. With a newest time of 93000, an entry at
				// 93015 is added and one at 93000 or earlier is dropped.
				if (lastEntry != null) {
					int t = Integer.parseInt(lastEntry.getTime());
					int _t = Integer.parseInt(entry[5]);
					if (t < _t) {
						brokerQueue.add(orderEntry);
					}
				} else {

					brokerQueue.add(orderEntry);
				}

			} else if (entry.length == 5) {

				OrderEntry orderEntry = new OrderEntry();

				if (entry[0] != null && !entry[0].equals("")) {
					orderEntry.setPrice(Double.parseDouble(entry[0]));
				}

				if (entry[1] != null && !entry[1].equals("")) {
					orderEntry.setVolume(Long.parseLong(entry[1]));
				}

				if (entry[2] != null && !entry[2].equals("")) {
					orderEntry.setBrokerNo(entry[2]);
				}

				if (entry[3] != null && !entry[3].equals("")) {
					orderEntry.setBrokerName(entry[3]);
				}

				if (entry[4] != null && !entry[4].equals("")) {
					orderEntry.setType(entry[4]);
				}
				// Five-field entries carry no time and skip the ordering check.
				brokerQueue.add(orderEntry);

			}

		}

		return brokerQueue;

	}

}
