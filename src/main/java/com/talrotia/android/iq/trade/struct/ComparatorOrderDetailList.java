/*
 * Orders trade history entries ascending by execution price, then by trade quantity, both parsed
 * as doubles with 0.0 passed as the fallback.
 */
package com.talrotia.android.iq.trade.struct;

import java.util.Comparator;

import app.trade2.TradeUtil;

public class ComparatorOrderDetailList implements Comparator<Object> {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		int result = 0;
		TradeHistStruct item1 = (TradeHistStruct) lhs;
		TradeHistStruct item2 = (TradeHistStruct) rhs;
		result = Double.compare(TradeUtil.parseDoubleOrDefault(item1.getExePrice(), 0.0), TradeUtil.parseDoubleOrDefault(item2.getExePrice(), 0.0));
		// Ties on price fall through to quantity; commas are stripped first so "1,000" is parsed
		// as 1000.
		if (result == 0) 
			result = Double.compare(TradeUtil.parseDoubleOrDefault(item1.getTradeQty().replace(",",""), 0.0), TradeUtil.parseDoubleOrDefault(item2.getTradeQty().replace(",",""), 0.0));
		return result;
	}
}
