/*
 * Parses #-separated prefix|suffix|side|name entries into a NamedDepthMap, one NamedDepthEntry per
 * entry keyed by name plus side. For example, "1|2|A|X" is stored under "XA" with ask prefix "1"
 * and ask suffix "2".
 */
package app.trade;

import java.util.List;
import app.model.NamedDepthEntry;
import app.model.NamedDepthMap;

/**
 * Parses #-separated prefix|suffix|side|name entries. Each entry is stored under its name followed by its side.
 * 
 */
public class NamedValueParser extends AbstractParser
{
	
	private static NamedValueParser instance;
	
	private NamedValueParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return NamedValueParser
	 */
	public static NamedValueParser getInstance()
	{
		if(instance == null)
		{
			instance = new NamedValueParser();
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
		String[] parts = value.split("#");
		NamedDepthMap indics = new NamedDepthMap();
		
		for(int i = 0; i < parts.length; i ++)
		{
			NamedDepthEntry sym = new NamedDepthEntry();
			String[] entries = parts[i].split("\\|");
			
			// Each entry needs at least four pipe fields. Fewer throws, and AbstractParser.parse
			// then skips the whole value.
			String name = entries[3];
			sym.setName(name);
			
			String bidask = entries[2];
			String prefix = entries[0];
			String suffix = entries[1];
			
			indics.put(name+bidask, sym);
			
			if(bidask.equals("A"))
			{
				sym.setAskPrefix(prefix);
				sym.setAskSuffix(suffix);
			}
			else if(bidask.endsWith("B"))
			{
				sym.setBidPrefix(prefix);
				sym.setBidSuffix(suffix);
			}
		}

		return indics;
	}
}
