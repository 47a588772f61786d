package app.trade;

import java.util.List;
import app.model.ActionList;

/**
 * Parses #-separated four-field entries, adding the first field as a bid (B) or ask (A) action.
 */
public class ActionListParser extends AbstractParser
{
	
	private static ActionListParser instance;
	
	String defaultCode = "535";
	
	/**
	 * Returns an instance of self.
	 * @return ActionListParser
	 */
	public static ActionListParser getInstance()
	{
		// Lazy creation without locking; this class also has a public default constructor.
		if(instance == null)
		{
			instance = new ActionListParser();
		}
		return instance;
	}
	
	
	@Override
	public Object parseList(List<String> values)
	{
		return null;
	}
	
	
	@Override
	public Object parseItem(String value)
	{
		ActionList actions = new ActionList();
		String[] actionPairs = value.split("#");
		
		for(int i = 0; i < actionPairs.length; i ++)
		{
			String[] fields = actionPairs[i].split("\\|");
			
			// Only entries with exactly four fields count; the third field, trimmed, selects the
			// side.
			if(fields.length == 4)
			{
				if("B".equals(fields[2].trim()))
				{
					actions.addBid(fields[0]);
				}
				else if("A".equals(fields[2].trim()))
				{
					actions.addAsk(fields[0]);
				}
			}
		}
		
		return actions;
	}
}
