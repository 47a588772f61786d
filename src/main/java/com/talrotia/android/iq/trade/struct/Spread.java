/*
 * Builds five fixed tables of ascending price bands and keeps them in tableList, where each
 * table's index equals its type, 0 to 4. Each band is a SpreadUnit holding a lower and an upper
 * price, a spreadValue for that range, a decimal count, an exchange tag and an inclusive flag.
 * Within a table the bands are contiguous: each priceTo repeats the next band's priceFrom literal,
 * so the two compare equal as doubles. The class only holds data, and readers walk tableList and
 * the unit lists directly.
 */
package com.talrotia.android.iq.trade.struct;

import java.util.ArrayList;

public class Spread {
	
	/**
	 * Filled only by the constructor, in the order 0, 1, 2, 3, 4, so on a fresh instance
	 * tableList.get(n).type is n. The list is public and mutable, so a caller that adds, removes
	 * or reorders tables breaks that match between index and type.
	 */
	public ArrayList<SpreadTable> tableList = new ArrayList<SpreadTable>();
	
	/**
	 * Groups the bands that share a type; the table's type repeats the type stored in each of its
	 * units.
	 */
	public static class SpreadTable {
		public int type;
		public ArrayList<Spread.SpreadUnit> list;
		
		/**
		 * Keeps the given list reference rather than a copy, so later changes to that list show
		 * through the table.
		 */
		public SpreadTable( int type, ArrayList<Spread.SpreadUnit> list ) {
			this.type = type;
			this.list = list;
		}
	}
	
	/**
	 * One price band. Only priceFrom, priceTo and spreadValue are public; type, decimal, exchange
	 * and inclusive have package access, so code outside this package can read only the two bounds
	 * and the value.
	 */
	public static class SpreadUnit {
		public double priceFrom;
		public double priceTo;
		/**
		 * Every unit here carries decimal 3, and every spreadValue used, down to 0.001 and 0.125,
		 * has at most three decimal places.
		 */
		public double spreadValue;
		
		int type;
		int decimal;
		String exchange;
		boolean inclusive;
		
		/**
		 * Parameters run type, priceFrom, priceTo, spreadValue, decimal, exchange, inclusive,
		 * which is not the field declaration order; swapped price arguments would still compile,
		 * so new rows must follow this order.
		 */
		public SpreadUnit( int type, double priceFrom, double priceTo, double spreadValue, int decimal, String exchange, boolean inclusive ) {
			this.type = type;
			this.priceFrom = priceFrom;
			this.priceTo = priceTo;
			this.spreadValue = spreadValue;
			this.decimal = decimal;
			this.exchange = exchange;
			this.inclusive = inclusive;
		}
	}
	
	
	/**
	 * All five tables are rebuilt for each instance, so each Spread owns its own lists; every unit
	 * is tagged with exchange "SEHK" and decimal 3.
	 */
	public Spread( ) {
		
		// Table 0 covers 0.01 to 9995.00 with a spreadValue that grows with price: 0.001 up to
		// 0.25, 0.005 up to 0.50, 0.01 up to 10, 0.02 up to 20, 0.05 up to 100, 0.10 up to 200,
		// 0.20 up to 500, 0.50 up to 1000, 1.00 up to 2000, 2.00 up to 5000 and 5.0 above that.
		// For example, 12.34 lies between the bounds 10.00 and 15.00 of the unit whose spreadValue
		// is 0.02.
		ArrayList<SpreadUnit> list0 = new ArrayList<SpreadUnit>();
		// Only the first band of tables 0, 1 and 2 is built with inclusive true; every later band,
		// and every band of tables 3 and 4, passes false.
		list0.add( new SpreadUnit( 0, 0.01d, 0.10d, 0.001d, 3, "SEHK", true ) );
		list0.add( new SpreadUnit( 0, 0.10d, 0.20d, 0.001d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 0.20d, 0.25d, 0.001d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 0.25d, 0.40d, 0.005d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 0.40d, 0.50d, 0.005d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 0.50d, 0.75d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 0.75d, 1.00d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 1.00d, 1.25d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 1.25d, 1.50d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 1.50d, 1.75d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 1.75d, 2.00d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 2.00d, 2.50d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 2.50d, 3.00d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 3.00d, 3.50d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 3.50d, 4.00d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 4.00d, 4.50d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 4.50d, 5.00d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 5.00d, 10.00d, 0.01d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 10.00d, 15.00d, 0.02d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 15.00d, 20.00d, 0.02d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 20.00d, 25.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 25.00d, 30.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 30.00d, 35.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 35.00d, 40.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 40.00d, 45.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 45.00d, 50.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 50.00d, 55.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 55.00d, 60.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 60.00d, 65.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 65.00d, 70.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 70.00d, 75.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 75.00d, 80.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 80.00d, 85.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 85.00d, 90.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 90.00d, 95.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 95.00d, 100.00d, 0.05d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 100.00d, 150.00d, 0.10d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 150.00d, 200.00d, 0.10d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 200.00d, 300.00d, 0.20d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 300.00d, 400.00d, 0.20d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 400.00d, 500.00d, 0.20d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 500.00d, 750.00d, 0.50d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 750.00d, 1000.00d, 0.50d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 1000.00d, 1500.00d, 1.00d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 1500.00d, 2000.00d, 1.00d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 2000.00d, 3000.00d, 2.00d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 3000.00d, 4000.00d, 2.00d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 4000.00d, 5000.00d, 2.00d, 3, "SEHK", false ) );
		list0.add( new SpreadUnit( 0, 5000.00d, 7500.00d, 5.0d, 3, "SEHK", false ) );
		// The top bound 9995.00 is 10000 minus this band's value of 5.0; tables 1, 2 and 4 end the
		// same way, one step below 10000.
		list0.add( new SpreadUnit( 0, 7500.00d, 9995.00d, 5.0d, 3, "SEHK", false ) );
		
		// Appended first, so it sits at index 0, matching its type.
		SpreadTable table0 = new SpreadTable( 0, list0);
		tableList.add(table0);
		
		
		// Table 1 has the same spreadValue of 0.125 in every band from 0.5 up, so its many narrow
		// ranges split the prices without changing the value.
		ArrayList<SpreadUnit> list1 = new ArrayList<SpreadUnit>();
		// Starts at 0.5 rather than at 0.01 as table 0 does; table 2 also starts at 0.5.
		list1.add( new SpreadUnit( 1, 0.5d, 20.000d, 0.125d, 3, "SEHK", true ) );
		list1.add( new SpreadUnit( 1, 20.000d, 30.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 30.000d, 40.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 40.000d, 50.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 50.000d, 60.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 60.000d, 65.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 65.000d, 70.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 70.000d, 75.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 75.000d, 80.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 80.000d, 85.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 85.000d, 90.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 90.000d, 91.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 91.000d, 92.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 92.000d, 93.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 93.000d, 94.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 94.000d, 95.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 95.000d, 96.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 96.000d, 97.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 97.000d, 98.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 98.000d, 99.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 99.000d, 100.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 100.000d, 101.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 101.000d, 102.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 102.000d, 103.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 103.000d, 104.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 104.000d, 105.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 105.000d, 107.500d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 107.500d, 110.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 110.000d, 112.500d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 112.500d, 115.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 115.000d, 120.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 120.000d, 125.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 125.000d, 130.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 130.000d, 140.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 140.000d, 150.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 150.000d, 200.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 200.000d, 300.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 300.000d, 400.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 400.000d, 500.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 500.000d, 1000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 1000.000d, 2000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 2000.000d, 3000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 3000.000d, 4000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 4000.000d, 5000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 5000.000d, 6000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 6000.000d, 7000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 7000.000d, 8000.000d, 0.125d, 3, "SEHK", false ) );
		list1.add( new SpreadUnit( 1, 8000.000d, 9000.000d, 0.125d, 3, "SEHK", false ) );
		// 9999.8750 equals 10000 minus 0.125, so this table's highest bound is one 0.125 step
		// below 10000.
		list1.add( new SpreadUnit( 1, 9000.000d, 9999.8750d, 0.125d, 3, "SEHK", false ) );
		
		SpreadTable table1 = new SpreadTable( 1, list1);
		tableList.add(table1);

		
		// Table 2 follows the same pattern as table 1, but with a constant spreadValue of 0.05
		// from 0.5 up.
		ArrayList<SpreadUnit> list2 = new ArrayList<SpreadUnit>();
		list2.add( new SpreadUnit( 2, 0.5d, 10.000d, 0.05d, 3, "SEHK", true ) );
		list2.add( new SpreadUnit( 2, 10.000d, 20.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 20.000d, 30.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 30.000d, 40.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 40.000d, 50.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 50.000d, 55.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 55.000d, 60.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 60.000d, 65.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 65.000d, 70.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 70.000d, 72.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 72.500d, 75.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 75.000d, 77.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 77.500d, 80.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 80.000d, 82.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 82.500d, 85.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 85.000d, 87.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 87.500d, 90.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 90.000d, 92.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 92.000d, 94.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 94.000d, 96.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 96.000d, 98.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 98.000d, 100.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 100.000d, 102.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 102.000d, 104.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 104.000d, 106.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 106.000d, 108.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 108.000d, 110.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 110.000d, 112.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 112.500d, 115.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 115.000d, 117.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 117.500d, 120.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 120.000d, 122.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 122.500d, 125.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 125.000d, 127.500d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 127.500d, 130.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 130.000d, 135.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 135.000d, 140.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 140.000d, 145.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 145.000d, 150.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 150.000d, 160.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 160.000d, 170.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 170.000d, 180.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 180.000d, 190.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 190.000d, 200.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 200.000d, 300.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 300.000d, 400.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 400.000d, 500.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 500.000d, 1000.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 1000.000d, 2500.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 2500.000d, 5000.000d, 0.05d, 3, "SEHK", false ) );
		list2.add( new SpreadUnit( 2, 5000.000d, 9000.000d, 0.05d, 3, "SEHK", false ) );
		// 9999.9500 is 10000 minus 0.05, again one step below 10000.
		list2.add( new SpreadUnit( 2, 9000.000d, 9999.9500d, 0.05d, 3, "SEHK", false ) );
		
		SpreadTable table2 = new SpreadTable( 2, list2);
		tableList.add(table2);
		
		// Table 3 stops at 1.0 and gives the same values as table 0 below 1.0, with that table's
		// adjacent bands merged: 0.001 for 0.01 to 0.25, 0.005 for 0.25 to 0.5 and 0.01 for 0.5 to
		// 1.0.
		ArrayList<SpreadUnit> list3 = new ArrayList<SpreadUnit>();
		list3.add( new SpreadUnit( 3, 0.01d, 0.25d, 0.001d, 3, "SEHK", false ) );
		list3.add( new SpreadUnit( 3, 0.25d, 0.5d, 0.005d, 3, "SEHK", false ) );
		list3.add( new SpreadUnit( 3, 0.5d, 1.0d, 0.01d, 3, "SEHK", false ) );
		
		SpreadTable table3 = new SpreadTable( 3, list3);
		tableList.add(table3);
		
		
		// Table 4 uses wider bands whose values rise 0.001, 0.002, 0.005, 0.01, 0.02, 0.05, 0.1,
		// 0.2, 0.5 and 1.0. For example, 150.0 lies in the band from 100 to 200, whose value is
		// 0.05.
		ArrayList<SpreadUnit> list4 = new ArrayList<SpreadUnit>();
		list4.add( new SpreadUnit( 4, 0.01d, 1.000d, 0.001d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 1.000d, 5.000d, 0.002d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 5.000d, 10.000d, 0.005d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 10.000d, 20.000d, 0.01d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 20.000d, 100.000d, 0.02d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 100.000d, 200.000d, 0.05d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 200.000d, 500.000d, 0.1d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 500.000d, 1000.000d, 0.2d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 1000.000d, 2000.000d, 0.5d, 3, "SEHK", false ) );
		list4.add( new SpreadUnit( 4, 2000.000d, 9999.000d, 1.0d, 3, "SEHK", false ) );
		
		SpreadTable table4 = new SpreadTable( 4, list4);
		// This is the last append, so tableList ends with five entries at indexes 0 to 4.
		tableList.add(table4);
	}

}
