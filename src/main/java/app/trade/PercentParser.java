/*
 * Removes every percent sign from a value and parses the rest as a Double, so "12.5%" yields 12.5.
 * Text that is not a number throws, and AbstractParser.parse then skips that entry.
 */
package app.trade;

import java.util.List;

/**
 * Parses percentage values.
 *
 */
public class PercentParser extends AbstractParser
{
	
	private static PercentParser instance;
	
	
	private PercentParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return PercentParser
	 */
	public static PercentParser getInstance()
	{
		if(instance == null)
		{
			instance = new PercentParser();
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
		
		
		if(value != null && value.contains("%"))
		{
			value = value.replace("%", "");
		}
		
		
		return Double.parseDouble(value);
	}
}
