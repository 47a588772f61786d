/*
 * Reads a value of exactly three pipe-separated longs into an ADQuoteData as total up, buy and
 * sell. For example, "7|4|3" sets them to 7, 4 and 3; no down total is set.
 */
package app.trade;

import java.util.List;
import app.model.ADQuoteData;

/**
 * Parses three pipe-separated long values into an ADQuoteData.
 *
 */
public class TripleLongParser extends AbstractParser
{
	
	private static TripleLongParser instance;
	
	String defaultCode = "92";
	
	private TripleLongParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return TripleLongParser
	 */
	public static TripleLongParser getInstance()
	{
		if(instance == null)
		{
			instance = new TripleLongParser();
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
		if(allItems.length == 3)
		{
			long totalUp = Long.parseLong(allItems[0]);
			long totalBuy = Long.parseLong(allItems[1]);;
			long totalSell = Long.parseLong(allItems[2]);;
			
			
			quad.setTotalUp(totalUp);
			quad.setTotalBuy(totalBuy);
			quad.setTotalSell(totalSell);
			
		}
		
		return quad;
	}
}
