/*
 * Overrides parse so no per-entry loop runs. Only the first raw entry's value is read, split at
 * every pipe and stored in a PipeFields, so "1|2|3" gives three values.
 */
package app.trade;

import java.util.List;
import app.model.PipeFields;
import app.model.RawEntries;

/**
 * Splits the first raw entry at its pipes into a PipeFields.
 *
 */
public class PipeListParser extends AbstractParser
{
	
	private static PipeListParser instance;
	
	private PipeListParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return PipeListParser
	 */
	public static PipeListParser getInstance()
	{
		if(instance == null)
		{
			instance = new PipeListParser();
		}
		return instance;
	}
	
	
	@Override
	public Object parse(String source, String kind,  Object data)
	{
		
		if (data == null)
			return null;
	
		String pipeString = ((RawEntries)data).getEntry(0).getValue();
		
		// A blank first value returns null. The other entries and the source and code arguments
		// are not used, and parseItem is never reached.
		if(pipeString.trim().equals(""))
		{
			return null;
		}
		
		String[] pipeSplit = pipeString.split("\\|");
		PipeFields quad = new PipeFields();
		quad.setValues(pipeSplit);
		
		
		return quad;
	}
	
	
	@Override
	public Object parseList(List values)
	{
		return null;
	}
	
	
	@Override
	public Object parseItem(String value)
	{
		return null;
	}
	
	
}
