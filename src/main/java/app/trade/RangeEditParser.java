/*
 * Applies #-separated side|level or side|level|columns edits to ask (A) and bid (B) column ranges.
 * A static map keyed by source holds one LabelSet per source that gathers every edit applied so
 * far. Each call also returns a new LabelSet with only this value's edits, plus ask and bid levels
 * copied from the cached set.
 */
package app.trade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.model.LabelPair;
import app.model.LabelSet;

/**
 * Parses edits of the ask and bid column ranges. A per-source cache keeps the combined state, while the returned set holds only the current edits.
 * A column list of -1 removes the level instead.
 */

public class RangeEditParser extends AbstractParser
{
	
	private static RangeEditParser instance;
	/**
	 * Shared by all calls and only written by this class, so a source's state carries over from
	 * one parse to the next.
	 */
	private static Map<String, LabelSet> cache = new HashMap<String, LabelSet>();
	
	private RangeEditParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return RangeEditParser
	 */
	public static RangeEditParser getInstance()
	{
		if(instance == null)
		{
			instance = new RangeEditParser();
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
		
		String[] editedRanges = value.split("#");
		LabelSet cachedGroup = cache.get(source);
		LabelSet editGroup = new LabelSet();
		
		if(cachedGroup == null)
		{
			cachedGroup = new LabelSet();
			cache.put(source, cachedGroup);
		}
		
		for(int i = 0; i < editedRanges.length; i++)
		{
			String range =  editedRanges[i];
			String[] rangeSplit = range.split("\\|");

			// Entries with other field counts are skipped. With two fields, columns stays null,
			// and null is what setAskColumns or setBidColumns receives.
			if(rangeSplit.length == 2 || rangeSplit.length == 3)
			{
				
				String bidAsk = rangeSplit[0];
				String[] columns = null;
				
				if(rangeSplit.length == 3)
				{
					 columns = rangeSplit[2].split(",");
				}
				Integer minValue = (Integer.parseInt(rangeSplit[1]));
				
				LabelPair minGroup = cachedGroup.getPair(minValue);
				
				if(minGroup == null)
				{
					minGroup = new LabelPair();
				}
				
				// The levels are copied from the cache before this entry is applied. A trim leaves
				// them as copied, and a column edit then sets both sets to the entry's level.
				editGroup.setAskLevel(cachedGroup.getAskLevel());
				editGroup.setBidLevel(cachedGroup.getBidLevel());

				
				if(bidAsk.equals("A"))
				{
			
						if(columns != null && columns.length == 1 && columns[0].equals("-1"))
						{
							// For example, "A|5|-1" calls trimAsk(4) on both the cached and the
							// returned set, and no pair is stored.
							cachedGroup.trimAsk(minValue - 1);
							editGroup.trimAsk(minValue - 1);
						}
						else
						{
							minGroup.setAskColumns(columns);
							cachedGroup.setAskLevel(minValue);
							editGroup.setAskLevel(minValue);
							
							minGroup.setLevel(minValue);
							
							cachedGroup.putPair(minValue, minGroup);
							editGroup.putPair(minValue, minGroup);
						}

					
					
				}
				else if(bidAsk.equals("B"))
				{
	
						if(columns != null && columns.length == 1 && columns[0].equals("-1"))
						{
							cachedGroup.trimBid(minValue - 1);
							editGroup.trimBid(minValue - 1);
						}
						else
						{
							minGroup.setBidColumns(columns);
							cachedGroup.setBidLevel(minValue);
							editGroup.setBidLevel(minValue);

							minGroup.setLevel(minValue);
						
							cachedGroup.putPair(minValue, minGroup);
							editGroup.putPair(minValue, minGroup);
						}
					
					
					
				}

			}	
		}
	
		return editGroup;
	}
}
