package app.trade;

import java.util.List;
import app.model.OptionSide;
import app.model.RawEntries;
import app.model.RawEntry;
import app.model.OptionStrikes;

/**
 * Parses call (C) and put (P) values per strike. A value is either a $-separated list of type, strike and value entries,
 * or a single value whose type and strike are taken from the source code after the underscore.
 */
public class DollarRateParser extends AbstractParser
{
	
	private static DollarRateParser instance;
	
	boolean dollarFormat;
	
	private DollarRateParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return DollarRateParser
	 */
	public static DollarRateParser getInstance()
	{
		if(instance == null)
		{
			instance = new DollarRateParser();
		}
		return instance;
	}
	
	
	@Override
	public Object parse(String source, String kind,  Object data)
	{
		this.kind = kind;
		this.source = source;
		
		
		Object result = null;
		
		if (data == null)
			return null;

		List<RawEntry> entries = ((RawEntries)data).getEntries();
		 
		for(int i = 0; i < entries.size(); i ++)
		{
			RawEntry entry = entries.get(i);
			String value = entry.getValue();
			tag = entry.getTag();
			// The format flag is taken from each entry before parseItem reads it.
			dollarFormat = entry.isDollarFormat();
			
			if (!value.trim().equals(""))
			{
				// Unlike the base parse, exceptions are not caught and only the last non-blank
				// result is returned.
				result = parseItem(value);
			}
		}
		
		return result;
	}
	
	
	@Override
	public Object parseList(List values)
	{
		return null;
	}
	
	
	@Override
	public Object parseItem(String value)
	{
	
		if(value.trim().equals(""))
	{
		return null;
	}
		String pre = "";
	
			// The prefix is computed from sources longer than fourteen characters containing a dot
			// and an underscore, and is not used afterwards.
			if(source.length() > 14)
			{
				
				if( source.indexOf(".") != -1)
				{
					
					if( source.indexOf("_") != -1)
					{
						pre = source.substring(0, source.indexOf("_") + 1);
					}
				
				}
		
			}
			
		// A new group is built on every call, so values are not kept between calls.
		OptionStrikes cachedGroup = new OptionStrikes();
		OptionStrikes editGroup = new OptionStrikes();	
		
		
		if(dollarFormat)
		{
			
			// Each $-separated entry has the form type letter, strike, colon, value, e.g.
			// "C100:2.5".
			String[] columns = value.split("\\$");
			
			for(int i = 0; i < columns.length; i++)
			{	
				String next = columns[i];
				String type = next.substring(0,1);
				// Drop the type letter
				next = next.substring(1, next.length());
				String[] values = next.split(":");
				
				// Strike of the call or put
				Double index = Double.valueOf(values[0]);
				
				OptionSide side  = cachedGroup.getSide(index);
				OptionSide sideEdit  = new OptionSide();
				
				if(side == null)
				{
					side = new OptionSide();
					cachedGroup.putSide(index, side);
				}
				
				
				// Entries without exactly one colon are recorded with an empty side and no edit.
				if(values.length == 2)
				{
					// This is the value for either call or put
					String dollarValue = values[1];
					
					
					if(type.equals("C"))
					{
						side.setCallValue(dollarValue);
						sideEdit.setCallValue(dollarValue);
					}	
					else if(type.equals("P"))
					{
						side.setPutValue(dollarValue);
						sideEdit.setPutValue(dollarValue);
					}
					
					editGroup.updateSide(index, sideEdit);	
					
				}
			}
		}
		else
		{
			// Without the $ format, the type and strike are read from the source code after the underscore.
			String[] splitValue = source.split("_");
			
			// The source must contain an underscore followed by at least one character, otherwise
			// this throws.
			String type = splitValue[1].substring(0,1);

			// The strike follows the type letter.
			String indexString = splitValue[1];
			// The text after the type letter must be numeric, e.g. "C100" gives strike 100.0.
			Double index = Double.valueOf(indexString.substring(1, indexString.length()));
			
			
			OptionSide side  = cachedGroup.getSide(index);
			
			if(side == null)
			{
				side = new OptionSide();
				cachedGroup.putSide(index, side);
			}
			
			OptionSide sideEdit  = new OptionSide();
			
			if(type.equals("C"))
			{
				side.setCallValue(value);
				sideEdit.setCallValue(value);
			}	
			else if(type.equals("P"))
			{
				side.setPutValue(value);
				sideEdit.setPutValue(value);
			}
			
			editGroup.updateSide(index, sideEdit);	
			
		}
	
		
		return editGroup;
	}
	
	
}
