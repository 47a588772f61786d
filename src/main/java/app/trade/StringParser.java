package app.trade;

import java.util.List;

/**
 * Raw result parser. Returns the value unchanged.
 *
 */
public class StringParser extends AbstractParser
{
	
	private static StringParser instance;
	
	private StringParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return StringParser
	 */
	public static StringParser getInstance()
	{
		if(instance == null)
		{
			instance = new StringParser();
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
		// Blank values never get here when called through parse, which skips them.
		return value;
	}
}
