/*
 * Fills the inherited tableList with two spread tables, indexed 0 and 1, each holding a single
 * SpreadUnit; table 0 is built from 0.01-scale values and table 1 from 0.001-scale values, both
 * tagged "SEHK".
 */
package com.talrotia.android.iq.trade.struct;

import java.util.ArrayList;

public class ChinaSpread extends Spread {
	
	public ChinaSpread() {
		tableList = new ArrayList<SpreadTable>();
		
		ArrayList<SpreadUnit> tableZero = new ArrayList<SpreadUnit>();
		tableZero.add(new SpreadUnit(0, 0.01, 9999.99, 0.01, 3, "SEHK", true));
		SpreadTable spreadZero = new SpreadTable(0, tableZero);
		tableList.add(spreadZero);
		
		ArrayList<SpreadUnit> tableOne = new ArrayList<SpreadUnit>();
		tableOne.add(new SpreadUnit(1, 0.001, 9999.999, 0.001, 3, "SEHK", true));
		SpreadTable spreadOne = new SpreadTable(1, tableOne);
		tableList.add(spreadOne);
	}
}
