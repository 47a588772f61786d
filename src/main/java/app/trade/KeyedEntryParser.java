/*
 * Parses #-separated depth entries of at least four pipe fields: field 1 is the price, field 2 the
 * side (B or A), field 3 the level, and an optional field 4 the order count. Each entry is stored
 * twice. One copy goes into a DepthSlots kept in the field map that DataStoreHolder.obtain returns
 * for the current source, under the current kind. The other goes into a fresh DepthSlots, which
 * holds only this call's entries and is returned. Both source and kind are the fields that parse
 * sets before calling parseItem.
 */
package app.trade;

import app.store.DataStoreHolder;
import java.util.List;
import app.model.DepthEntry;
import app.model.DepthSlots;

/**
 * Parses #-separated depth entries by level. Each entry is stored in a per-source cache as well as in the returned set.
 *
 */
public class KeyedEntryParser extends AbstractParser
{
	
	private static KeyedEntryParser instance;
	
	private KeyedEntryParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return KeyedEntryParser
	 */
	public static KeyedEntryParser getInstance()
	{
		if(instance == null)
		{
			instance = new KeyedEntryParser();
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
		String[] entries = value.split("#");
		DepthSlots cachedEntries = null;
		
		// The cache is found by source and then kind, so later calls for the same pair add to one
		// DepthSlots. A missing one is created and stored before any entry is added.
		cachedEntries = (DepthSlots) DataStoreHolder.obtain(source).getFieldMap().get(kind);
		
		if (cachedEntries == null)
		{
			cachedEntries = new DepthSlots();
			DataStoreHolder.obtain(source).getFieldMap().put(kind, cachedEntries);
		}
		
		DepthSlots entriesMerge = new DepthSlots();

		for (int i = 0; i < entries.length; i++)
		{
			
			String[] entryValues = entries[i].split("\\|");

			if (entryValues.length >= 4)
			{
				DepthEntry entry = new DepthEntry();
				
				String levelValue = entryValues[3];
				
				if (levelValue != null)
				{
					levelValue = levelValue.trim();
					if (!levelValue.equals(""))
					{
						String quote = entryValues[1];
						String type = entryValues[2].trim();
						String totalNumberOfOrders = "";
						
						if (entryValues.length == 5)
						{
							totalNumberOfOrders = entryValues[4];
						}
						
						if (type.equals("B"))
						{
							entry.setBidPrice(quote);
							entry.setBidOrders(totalNumberOfOrders);
						}
						else if (type.equals("A"))
						{
							entry.setAskPrice(quote);
							entry.setAskOrders(totalNumberOfOrders);
						}
						
						// The trimmed level field is parsed as the slot index.
						Integer index = (Integer.parseInt(levelValue));
						entry.setLevel(index);
						cachedEntries.putEntry(index, entry);
						entriesMerge.putEntry(index, entry);
					}
				}
			}
		}
		
		return entriesMerge;
	}
}
