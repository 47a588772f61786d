/*
 * Computes Williams' %R and, when enabled, its simple moving average from a price series for
 * charting. values() reads width, height and the enable flag from settings and rebuilds the "Will"
 * output group with labels showing those numbers. It then fills results from
 * TechnicalIndicators.williamsR. It returns null when settings or the series is missing or when
 * the highs and lows differ in length; the second line is null when the average is disabled.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;

import settings.WidthHeightFlagSettings;

public class WilliamsSmaProvider extends IndicatorBase{

	public WidthHeightFlagSettings settings;
	private ArrayList<Double>[] results = new ArrayList[2];
	private String[] labels = new String[]{"Will","WSma"};
	public WilliamsSmaProvider(WidthHeightFlagSettings settings){
		 this.settings = settings;
	}
	@Override
	public IndicatorOutputs getOutputs() {
		return settings;
	}
	@Override
	public String[] getLabels() {
		String[] l = settings.getLabels();
		// Non-empty labels from settings also replace the defaults for later calls.
		if(l != null && l.length > 0)
		labels = l;
		return labels;
	}
	@Override
	public ArrayList[] values() {
		if(settings != null && series != null && series.getHighs() != null && series.getLows() != null && series.getHighs().size() == series.getLows().size()){
			int width=settings.getWidth();
			int height=settings.getHeight();
			boolean onceSMA = settings.getEnabled();
			settings.removeGroup("Will");
			settings.addOutput("Will", settings.getWidth()+" Williams' %R:","Will");
			settings.addOutput("Will", height+"-SMA:","WSma");
			final List<Double> high=series.getHighs();
			final List<Double> low=series.getLows();
			final List<Double> close=series.getCloses();
			boolean isSuccess = false;
			ArrayList<Double> arrUpper=new ArrayList<Double>();
			ArrayList<Double> arrLower=new ArrayList<Double>();
			if (TechnicalIndicators.williamsR(high, low, close, arrUpper,arrLower, width, height, onceSMA))
			isSuccess = true;
			// If williamsR fails, results keeps the arrays from the previous successful call.
			if(isSuccess){
				results[0] = arrUpper;
				if(settings.getEnabled()){
					results[1] = arrLower;
				}else{
					results[1] = null;
				}
			}
		}else{
			return null;
		}
		return results;
	}
}
