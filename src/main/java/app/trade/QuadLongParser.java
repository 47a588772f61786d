/*
 * Reads a value of exactly four pipe-separated longs into an ADQuoteData as total up, buy, sell
 * and down in that order. For example, "5|3|2|1" sets them to 5, 3, 2 and 1.
 */
package app.trade;

import java.util.List;
import app.model.ADQuoteData;

/**
 * Parses four pipe-separated long values into an ADQuoteData.
 *
 */
public class QuadLongParser extends AbstractParser
{
	
	private static QuadLongParser instance;
	
	String defaultCode = "160";
	
	private QuadLongParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return QuadLongParser
	 */
	public static QuadLongParser getInstance()
	{
		if(instance == null)
		{
			instance = new QuadLongParser();
		}
		return instance;
	}
	

	@Override
	public Object parseList(List values)
	{
		return null;
	}
	
	
	@Override
	public Object parseItem(String value)
	{		

		
		String[] allItems = value.split("\\|");
		
		ADQuoteData quad = new ADQuoteData();
		
		// Any other field count returns an ADQuoteData with no totals set. A non-numeric field
		// throws, and AbstractParser.parse catches it and skips the entry.
		if(allItems.length == 4)
		{
			long totalUp = Long.parseLong(allItems[0]);
			long totalBuy = Long.parseLong(allItems[1]);;
			long totalSell = Long.parseLong(allItems[2]);;
			long totalDown = Long.parseLong(allItems[3]);
			
			
			quad.setTotalUp(totalUp);
			quad.setTotalBuy(totalBuy);
			quad.setTotalSell(totalSell);
			quad.setTotalDown(totalDown);
			
		}
		
		return quad;
	}
}
