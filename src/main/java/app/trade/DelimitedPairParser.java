/*
 * Splits each raw value into a PairValue at its first pipe only, so "a|b|c" gives first "a" and
 * second "b|c". A value with no pipe returns a PairValue whose setters were never called.
 */
package app.trade;

import java.util.List;
import app.model.PairValue;

/**
 * Splits a value at its first pipe into a pair.
 *
 */
public class DelimitedPairParser extends AbstractParser
{
	
	private static DelimitedPairParser instance;
	
	private DelimitedPairParser()
	{
		
	}
	
	public static DelimitedPairParser getInstance()
	{
		if(instance == null)
		{
			instance = new DelimitedPairParser();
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
		PairValue pair = new PairValue();
		int pipeIndex = value.indexOf("|");
		
		if(pipeIndex != -1)
		{
			String one = value.substring(0, pipeIndex);
			// Later pipes stay in the second part.
			String two = value.substring(pipeIndex + 1, value.length());
			
			pair.setFirst(one);
			pair.setSecond(two);
		}
		
		return pair;
	}
}
