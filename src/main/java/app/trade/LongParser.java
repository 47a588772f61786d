package app.trade;

import java.util.List;

/**
 * Parses Long values from the raw data.
 *
 */
public class LongParser extends AbstractParser
{
	
	private static LongParser instance;
	
	
	private LongParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return LongParser
	 */
	public static LongParser getInstance()
	{
		if(instance == null)
		{
			instance = new LongParser();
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

		// A null value throws here; a blank one gives null.
		if (value.trim().equals(""))
			return null;
		
		Long longValue = null;
		
		try
		{
			longValue = Long.parseLong(value);
		}
		catch (NumberFormatException nfe)
		{
			// Retry with the part before the decimal point.
			int indexOfDecimal = value.indexOf(".");
			if (indexOfDecimal >= 0)
				value = value.substring(0, indexOfDecimal);
			try
			{
				longValue = Long.parseLong(value);
			}
			catch(NumberFormatException npe)
			{
				// A value that still fails after truncation, e.g. "1a.5", yields -1.
				longValue = -1l;
			}
		}
		
		return longValue;
	}
}
