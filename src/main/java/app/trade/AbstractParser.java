package app.trade;

import app.chart.MarketUtil;
import java.util.ArrayList;
import java.util.List;
import app.model.RawEntries;
import app.model.RawEntry;

/**
 * Abstract class for parsing data. This class will separate each data object in the input into an object and then will call the corresponding parse methods accordingly to handle 
 * each of those objects.
 *
 */
public abstract class AbstractParser implements Parser
{

	protected String tag;
	protected String kind;
	protected String source;
	

	@Override
	public synchronized Object parse(String source, String code, Object data)
	{

		// Decided before the null check, so index codes still get null, not an empty list, for
		// null data.
		boolean isIndexCode = MarketUtil.isIndexCode(code);
	
		Object result = null;
		List resultCollection = null;
		boolean collectResults = false;

		// Index codes collect every parsed result into a list.
		if (isIndexCode)
		{
			collectResults = true;
			resultCollection = new ArrayList();
		}
		
	
		// Stored in fields so parseItem can read the code, source and tag of the current call;
		// parse is synchronized because these fields are shared.
		kind = code;
		this.source = source;
		
		if (data == null)
			return null;
		
	
	
		// A list is handed to parseList as a whole.
		if (data instanceof List)
		{

			List values = (List) data;
			result = parseList( values);
			if (collectResults &&  resultCollection != null)
				resultCollection.add(result);
		}
	
		// Otherwise each raw entry is parsed on its own; failing entries are skipped.
		else
		{
		
			// Any data that is not a List is cast to RawEntries, so another type throws
			// ClassCastException.
			List<RawEntry> entries = ((RawEntries)data).getEntries();
			 
			for(int i = 0; i < entries.size(); i ++)
			{
				RawEntry entry = entries.get(i);
				String value = entry.getValue();
				tag = entry.getTag();
			
				// Blank values are never passed to parseItem and leave the previous result in
				// place.
				if (!value.trim().equals(""))
				{
					try
					{
					
						result = parseItem(value);
					
						// Results are collected only for index codes; other codes keep just the
						// last successful result.
						if (collectResults &&  resultCollection != null)
							resultCollection.add(result);
						
					}catch(Exception e){}
					
				}
			}
		}
	
	
		// For index codes an empty list is returned when every entry was blank or failed.
		if (collectResults)
		{
			return resultCollection;
		}
		else
		{
			return result;
		}
		
		
	}


	public abstract Object parseList(List<String> values);


	public abstract Object parseItem(String value);

	
}
