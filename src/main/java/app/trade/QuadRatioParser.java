/*
 * Turns four numbers into six ratios on a BrokerQueue, each rounded with PercentMath.round. Two of
 * them show how two pair sums split the total; the other four show how each number splits its own
 * pair sum. parseItem reads the numbers from a pipe-separated value and pairs the second with the
 * fourth and the first with the third. computeQuad takes the numbers as arguments and pairs the
 * first with the second and the third with the fourth. Each division is guarded, so a zero
 * denominator leaves that ratio at 0.
 */
package app.trade;

import java.util.List;
import app.symbol.groups.PercentMath;
import app.model.BrokerQueue;

/**
 * Parses four values into the ratios of two pair sums to the total and of each value to its pair sum.
 *
 */
public class QuadRatioParser extends AbstractParser
{
	
	private static QuadRatioParser instance;
	
	
	private QuadRatioParser()
	{
		
	}
	/**
	 * Returns an instance of self.
	 * @return QuadRatioParser
	 */
	public static QuadRatioParser getInstance()
	{
		if(instance == null)
		{
			instance = new QuadRatioParser();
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
		
		String[] allItems = value.split("\\|");
		BrokerQueue obj = new BrokerQueue();
		// Only exactly four fields fill the object; any other count returns an empty BrokerQueue.
		// A non-numeric field throws NumberFormatException.
		if(allItems.length == 4)
		{
			double ask = Double.parseDouble(allItems[0]);
			double bid = Double.parseDouble(allItems[1]);
			double sell = Double.parseDouble(allItems[2]);
			double put =  Double.parseDouble(allItems[3]);
			
			// Compute the ratios
			double total = bid + ask + put + sell;
			// Example "1|2|3|4": total 10, calls 2+4=6, puts 1+3=4. That gives first total 0.6 and
			// second total 0.4, first lead 2/6 and first trail 4/6, and second lead 1/4 and second
			// trail 3/4, all before rounding.
			double calls = bid + put;
			double puts = ask + sell;
			
			double itemAskRatio = 0;
			double itemBidRatio = 0;
			
			double callSellRatio = 0;
			double callPutRatio = 0;
			
			double askCallRatio = 0;
			double putSellRatio = 0;
			
			if(total != 0)
			{
				itemAskRatio = calls/total;
				itemBidRatio = puts/total;
			}
			// Round the values
			double itemAskRatioClean = PercentMath.round(itemAskRatio);
			double itemDownRatioClean = PercentMath.round(itemBidRatio);
			
			if(calls != 0)
			{
				callSellRatio = bid/calls;
				callPutRatio = put/calls;
			}
			// Round the values
			double callSellRatioClean = PercentMath.round(callSellRatio);
			double callPutRatioClean = PercentMath.round(callPutRatio);
			
			if(puts != 0)
			{
				askCallRatio = ask/puts;
				putSellRatio = sell/puts;
			}
			// Round the values
			double askCallRatioClean = PercentMath.round(askCallRatio);
			double putSellRatioClean = PercentMath.round(putSellRatio);
			
			// Populate the fields in the object
			obj.setFirstTotalRatio(itemAskRatioClean);
			obj.setSecondTotalRatio(itemDownRatioClean);
			obj.setFirstLeadRatio(callSellRatioClean);
			obj.setSecondLeadRatio(askCallRatioClean);
			obj.setFirstTrailRatio(callPutRatioClean);
			obj.setSecondTrailRatio(putSellRatioClean);
			
		}
			
		
		return obj;
	}
	
	/**
	 * Example (1, 2, 3, 4): the first pair sum is 1+2=3 and the second is 4+3=7, out of a total of
	 * 10. That gives first total 0.3 and second total 0.7, first lead 1/3 and first trail 2/3, and
	 * second lead 3/7 and second trail 4/7, all before rounding.
	 */
	public BrokerQueue computeQuad(double ask, double bid, double sell, double put)
	{
		BrokerQueue obj = new BrokerQueue();

			// Compute the ratios
			double total = ask + sell + bid + put;
			double puts = ask + bid;
			double calls =  put + sell ;
			
		
			
			double itemAskRatio = 0;
			double itemBidRatio = 0;
			
			double callSellRatio = 0;
			double callPutRatio = 0;
			
			double askCallRatio = 0;
			double putSellRatio = 0;
			
			if(total != 0)
			{
				itemAskRatio = puts/total;
				itemBidRatio = calls/total;
			}
			// Round the values
			double itemAskRatioClean = PercentMath.round(itemAskRatio);
			double itemDownRatioClean = PercentMath.round(itemBidRatio);
			
			
			if(calls != 0)
			{
				callSellRatio = put/calls;
				callPutRatio = sell/calls;
			}
			// Round the values
			double callSellRatioClean = PercentMath.round(callSellRatio);
			double callPutRatioClean = PercentMath.round(callPutRatio);
			
			if(puts != 0)
			{
				askCallRatio = ask/puts;
				putSellRatio = bid/puts;
			}
			// Round the values
			double askCallRatioClean = PercentMath.round(askCallRatio);
			double putSellRatioClean = PercentMath.round(putSellRatio);
			
			obj.setFirstTotalRatio(itemAskRatioClean);
			obj.setSecondTotalRatio(itemDownRatioClean);
			obj.setSecondLeadRatio(callPutRatioClean);
			obj.setFirstLeadRatio(askCallRatioClean);
			obj.setSecondTrailRatio(callSellRatioClean);
			obj.setFirstTrailRatio(putSellRatioClean);

		return obj;
	}
}
