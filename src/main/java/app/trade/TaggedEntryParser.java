/*
 * Parses #-separated depth entries into a DepthSlots keyed by level, one DepthEntry per valid
 * entry. Each call returns a fresh set, and nothing is cached. The kind set by parse picks the
 * format: code 241 goes to parseAlternate with amount|size|side|level entries, and any other code
 * uses combined|side|level.
 */
package app.trade;

import app.symbol.groups.VolumeFormatter;
import java.util.List;
import app.model.DepthEntry;
import app.model.DepthSlots;

/**
 * Parses #-separated depth entries into slots keyed by level.
 *
 */
public class TaggedEntryParser extends AbstractParser
{

	private static TaggedEntryParser instance;

	private TaggedEntryParser()
	{

	}
	
	/**
	 * Returns an instance of self.
	 * @return TaggedEntryParser
	 */
	public static TaggedEntryParser getInstance()
	{
		if (instance == null)
		{
			instance = new TaggedEntryParser();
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

		// Code 241 uses the four-field format.
		if (kind.equals("241"))
		{
			return parseAlternate(value);
		}

		String[] entries = value.split("#");
		DepthSlots result = new DepthSlots();

		for (int i = 0; i < entries.length; i++)
		{

			String[] entryValues = entries[i].split("\\|");

			// Entries without exactly three fields are skipped, and so are entries whose level is
			// blank.
			if (entryValues.length == 3)
			{

				DepthEntry entry = new DepthEntry();

				String dataPoint = entryValues[2];

				if (dataPoint != null)
				{
					dataPoint = dataPoint.trim();
					if (!dataPoint.equals(""))
					{

						String pipeValue = entryValues[0];

						String quote = "";
						String number = "";

						// The last three characters are split off from the rest.
						if (pipeValue != null && !pipeValue.trim().equals(""))
						{
							// The last three characters of the combined field become the size and
							// the rest becomes the price, so "10125050" gives price "10125" and
							// size "050". A non-blank field shorter than three characters throws,
							// and AbstractParser.parse then skips the whole value.
							number = pipeValue.substring(0, pipeValue.length() - 3);
							quote = pipeValue.substring(pipeValue.length() - 3);
						}

						String type = entryValues[1].trim();

						if (type.equals("B"))
						{
							entry.setBidSize(quote);
							entry.setBidPrice(number);
						}
						else if (type.equals("A"))
						{
							entry.setAskSize(quote);
							entry.setAskPrice(number);
						}

						// The trimmed level is parsed.
						Integer index = (Integer.parseInt(dataPoint));
						entry.setLevel(index);
						result.putEntry(index, entry);
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Parses entries of the form amount|size|side|level.
	 * @param value
	 * @return DepthSlots
	 */
	public Object parseAlternate(String value)
	{

		String[] entries = value.split("#");
		DepthSlots result = new DepthSlots();

		for (int i = 0; i < entries.length; i++)
		{

			String[] entryValues = entries[i].split("\\|");

			// Only entries with exactly four fields are used. Amount and size are passed through
			// VolumeFormatter before they are stored.
			if (entryValues.length == 4)
			{

				DepthEntry entry = new DepthEntry();

				String levelValue = entryValues[3];
				if (levelValue != null && !levelValue.trim().equals(""))
				{

					String accumulatedDollars = entryValues[0];
					String size = entryValues[1];
					String type = entryValues[2].trim();

					if (type.equals("B"))
					{

						entry.setBidSize(VolumeFormatter.formatVolumeText(size));
						entry.setBidPrice(VolumeFormatter.formatAmountText(accumulatedDollars));
					}
					else if (type.equals("A"))
					{
						entry.setAskSize(VolumeFormatter.formatVolumeText(size));
						entry.setAskPrice(VolumeFormatter.formatAmountText(accumulatedDollars));
					}

					// The level is checked trimmed but parsed without trimming here.
					// Integer.parseInt rejects surrounding spaces, so a padded level throws and,
					// through AbstractParser.parse, the whole value is skipped.
					Integer index = (Integer.parseInt(entryValues[3]));
					entry.setLevel(index);
					result.putEntry(index, entry);
				}
			}
		}

		return result;
	}

}
