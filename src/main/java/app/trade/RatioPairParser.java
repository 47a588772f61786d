package app.trade;

import java.util.List;
import app.symbol.groups.PercentMath;
import app.model.RangeValue;

/**
 * Parses an up|down pair into the ratios of each value to their total.
 *
 */
public class RatioPairParser extends AbstractParser
{
	
	private static RatioPairParser instance;
	
	
	private RatioPairParser()
	{
		
	}
	
	/**
	 * Returns an instance of self.
	 * @return RatioPairParser
	 */
	public static RatioPairParser getInstance()
	{
		// Lazy creation without locking; concurrent first calls may build two instances.
		if(instance == null)
		{
			instance = new RatioPairParser();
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
		RangeValue obj = new RangeValue();
		
		String[] allItems = value.split("\\|");
		
		// Values without exactly two fields return an empty RangeValue.
		if( allItems.length == 2)
		{

			// The second field is the up value and the first the down value, e.g. "30|10" gives up
			// 30, down 10.
			double itemUp = Double.parseDouble(allItems[1]);
			double itemDown = Double.parseDouble(allItems[0]);
			
			// Compute the ratios
			double total = itemUp + itemDown;
			
			// Both ratios stay 0 when the total is zero, avoiding division by zero.
			double itemUpRatio = 0;
			double itemDownRatio = 0;
			
			if(total != 0)
			{
				// For up 30 and down 10 the total is 40, so the up ratio is 0.75 and the down
				// ratio 0.25 before rounding.
				itemUpRatio = itemUp/total;
				itemDownRatio = itemDown/total;
			}
			
			// Round the values
			double itemUpRatioClean = PercentMath.round(itemUpRatio);
			double itemDownRatioClean = PercentMath.round(itemDownRatio);
			
			// Populate the fields in the object
			obj.setUpRatio(itemUpRatioClean);
			obj.setDownRatio(itemDownRatioClean);

		}
			
		
		return obj;
	}
}
