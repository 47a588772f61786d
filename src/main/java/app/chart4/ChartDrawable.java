/*
 * Draws an intraday price line chart into a Drawable: time labels become horizontal positions,
 * closing prices are scaled vertically, and the plot has dashed hour and price grid lines plus an
 * optional reference-price line. Setters only store inputs and raise flags. On the next draw,
 * drawContent re-lays the plot area if the bounds moved and re-reads the series if the data
 * changed. It then fits the price range and draws the grid, series and reference line in that
 * order. The session times from setConfig fix both the hour grid and the horizontal domain.
 */
package app.chart4;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.chart.MarketUtil;
import app.chart.indicator3.ChartDataUtil;
import app.chart.indicator3.PriceSeries;
import app.resources.AttrIds;
import model.TimeRange;

/**
 * A Drawable that owns all its scales and paints and recomputes price labels on every draw.
 */
public class ChartDrawable extends Drawable {

	private DecimalFormat formatter;
	private String code;
	
	/**
	 * Price step used to snap the vertical range outside the US-stock branch; null means it must
	 * be looked up again.
	 */
	private Double unit=null;
	private double refPrice = Double.NaN;
	private String lastValueText;
	
	/**
	 * Plot rectangle: first and last values are left and right, key 0 and value 0 are top and
	 * bottom.
	 */
	public ChartUtils.SeriesBuffer plotArea;
	/**
	 * Despite its name, this maps session positions to horizontal pixels.
	 */
	public ChartUtils.LinearScale yScale;
	public ChartUtils.LinearScale[] yScales;
	private ChartUtils.TimeSegments indexScale;
	private Paint bgPaint;
	private Paint thickLinePaint;
	private Paint dashPaint;
	private Paint refPaint;
	private Paint textPaint;	
	private Paint fillPaint;
	private List<Integer> xLabels;
	Rect bounds;

	private GradientDrawable fillGradient;

	/**
	 * Four price labels, bottom to top, filled by computeRange and read by drawGridAndLabels.
	 */
	double[] yLabels;
	private List<Integer> gridSteps;

	private PriceSeries dataSource;
	private List<? extends Number> values;

	private boolean dataChanged;
	boolean boundsChanged;
	private TimeRange config;
	
	public ChartDrawable(){
		unit=null;
		yLabels=new double[4];
		refPrice = Double.NaN;
		(plotArea = new ChartUtils.SeriesBuffer(1)).setCapacity(1);
		yScale = new ChartUtils.LinearScale();
		yScales=new ChartUtils.LinearScale[]{new ChartUtils.LinearScale()};
		initPaints();
		indexScale = new ChartUtils.TimeSegments();
		formatter = new DecimalFormat("0.000");
		// Must run after indexScale and yScale exist, because it sets their ranges and domain.
		setConfig(null);
		xLabels = new ArrayList<Integer>(75);
	}
	/**
	 * Finds the vertical price domain and the four label values for the visible index range,
	 * including refPrice so the reference line stays on screen.
	 */
	private void computeRange(Canvas c, int[] range){
		double[] y_range = ChartUtils.computeRange(range[0], range[1], values, null);
		double interval;
		if(ChartDataUtil.isUsStock(code)){
			if(!Double.isNaN(refPrice))
                ChartUtils.extendRange(y_range, refPrice);
			// If ensureMinSpan reports failure, the span is widened by 10% below and above, so
			// 1.00..2.00 becomes 0.90..2.10.
			if(!ChartUtils.ensureMinSpan(y_range, 0.001)){
				double hl=y_range[1]-y_range[0];
				y_range[0]-=hl*0.1;
				y_range[1]=y_range[0]+hl*1.2;
			}
			interval=(y_range[1]-y_range[0]) / 4;

		}else{
			// With no prices and no reference price, fall back to a 0..3 unit range with one unit
			// per step.
			if(Double.isNaN(y_range[0]) && Double.isNaN(y_range[1]) && Double.isNaN(refPrice)){
				unit = DataLoadScreen.getMinSpread();
				y_range[0] = 0;
				y_range[1] = unit * 3;
				interval=unit;
			}else{
				if(unit==null){
					unit= DataLoadScreen.getMinSpread();
				}
				if(!Double.isNaN(refPrice))
					ChartUtils.extendRange(y_range, refPrice);
				// snap the range to whole spread units and split it into three equal steps
				y_range[0] = Math.floor(y_range[0] / unit ) *unit;
				y_range[1] = Math.ceil(y_range[1] / unit)*unit;
				int tick_count = (int) ((y_range[1]- y_range[0]) / unit + 0.5 );
				// A flat series snaps to zero width; the bottom moves down one unit, so the range
				// becomes three units, one per step.
				if (tick_count==0) {
					y_range[0] = y_range[0]-unit;
					tick_count = (int) ((y_range[1]-y_range[0]) / unit + 0.5);
				}else{
					int mod=(int)Math.ceil(tick_count%3);
					if(mod==0){
						y_range[0] = y_range[0];
					}else if(mod==1){
						y_range[0] = y_range[0]-unit;
					}else {
						y_range[0] = y_range[0];
					}
				}

				// Rounds the unit count up to a multiple of three so each of the three label steps
				// is a whole number of units.
				int unitInterval=(int)Math.ceil(tick_count/3.0)*3;
				y_range[1] = y_range[0]+unitInterval*unit;
				interval = unit*unitInterval/3.0;
			}
		}
		yScales[0].setDomain(y_range[0], y_range[1]);
		yLabels[0] = y_range[0];
		yLabels[1] = y_range[0]+interval;
		yLabels[2] = y_range[0]+interval*2;
		yLabels[3] = y_range[0]+interval*3;
	}
	/**
	 * Fills the plot background and draws a dashed vertical line with an hour label for each
	 * session hour. It then draws four evenly spaced dashed price lines labelled at the right
	 * edge.
	 */
	private void drawGridAndLabels(Canvas c){
		
		int text_height = ChartUtils.textHeight(textPaint, "12");
		float y = plotArea.valueAt(0)+text_height+2;
		
		for(int i = 0; i < plotArea.getCapacity(); ++i)
			c.drawRect(plotArea.getFirstValue(i), plotArea.keyAt(i),
				plotArea.getLastValue(i), plotArea.valueAt(i), fillPaint);
		
		
		for(int i = 0; i < gridSteps.size(); ++i) {
			int hour = gridSteps.get(i);
			// Hours are multiplied by 100 to match the HHMM form used by indexScale, so 10 becomes
			// 1000.
			float x = yScale.map(indexScale.positionOf(hour*100));
			for(int s = 0; s < plotArea.getCapacity(); ++s) {
				c.drawLine(x, plotArea.keyAt(s), x, plotArea.valueAt(s), dashPaint);
			}
			String label = String.valueOf(hour);
			// Centres the label on its line but never lets it start left of x 0.
			float x2 = Math.max(0, x - ChartUtils.textWidth(textPaint, label)/2);
			c.drawText(label, x2, y, textPaint);
		}
		ChartUtils.LinearScale scaleInfo = yScales[0];
		float[] range = scaleInfo.getRange();
		double[] yRange = scaleInfo.getDomain();
		// The vertical range runs from bottom to top, so this is positive, and the four lines
		// split it into three equal gaps.
		float y_interval = (range[0] - range[1])/3;
		for(int y1 = 0; y1 < 4; ++y1) {
			y = range[0] - y1*y_interval;
			c.drawLine(plotArea.getFirstValue(0), y, plotArea.getLastValue(0), y, dashPaint);
			if(Double.isNaN(yLabels[y1])) {
				yLabels[y1] = 0;
			}
			String s;
			// Very large prices are shown with no decimals so they fit the label column reserved
			// in layoutBounds.
			if(yLabels[y1] > 100000) {
				s = StringUtil.formatFixed4(yLabels[y1], 0);
			} else {
				s = formatter.format(yLabels[y1]);
			}
			c.drawText(s, plotArea.getLastValue(0)+2, Math.min(plotArea.valueAt(0), y+text_height/2), textPaint);
		}
	}
	private void drawReferenceLine(Canvas c) {
		if(!Double.isNaN(refPrice)) {
			float y = yScales[0].map(refPrice);
			c.drawLine(plotArea.getFirstValue(0), y, plotArea.getLastValue(0), y, refPaint);
		}
	}
	/**
	 * Sizes the gradient to the plot rectangle and passes the bottom edge as the baseline, so the
	 * area under the line can be filled down to it.
	 */
	private void drawSeries(Canvas c, int[] valueRange){
		if(values!=null){
			int baseline = plotArea.valueAt(0);
			fillGradient.setBounds(plotArea.getFirstValue(0),
					plotArea.keyAt(0), plotArea.getLastValue(0), plotArea.valueAt(0));
			ChartUtils.drawSeries(
				c, yScale, xLabels, yScales[0], values,
				valueRange, thickLinePaint,
				fillGradient,
				baseline);
			
		}
	}

	/**
	 * Rebuilds the horizontal positions and close values from the data source and resets the price
	 * step so computeRange looks it up again.
	 */
	private void refreshData() {
		xLabels.clear();
		values = null;
		lastValueText = null;
		unit=null;
		if(dataSource != null && dataSource.size() > 0) {
			List<String> labels = dataSource.getNames();
			int label_count = dataSource.size();
			for(int i = 0; i < label_count; ++i) {
				String label = labels.get(i);
				// Each name must end in four HHMM digits, such as a suffix of 0931 giving 931; a
				// shorter or non-numeric name throws.
				xLabels.add(indexScale.positionOf(Integer.parseInt(label.substring(label.length()-4))));
			}
			
			values = dataSource.getCloses();
		}
		if(values!=null && values.size()>0){
			String s=String.valueOf(values.get(values.size()-1));
			lastValueText=s;
			// The price step is looked up from the last close, formatted as text.
			unit= DataLoadScreen.getSpreadFor(code, s);
		}
	}
	/**
	 * Lays out the plot inside the bounds: the right side is kept for price labels as wide as
	 * "0000.000" and the bottom for one line of hour labels.
	 */
	private void layoutBounds(Canvas c) {
		bounds = copyBounds();
		plotArea.setCapacity(1);
		plotArea.setFirstValue(bounds.left + 4);
		plotArea.setLastValue(bounds.right-ChartUtils.textWidth(textPaint, "0000.000"));
		plotArea.setKey(0, bounds.top + 4);
		plotArea.setValue(0, bounds.bottom - ChartUtils.textHeight(textPaint,"12")-6);
		int containHeight=(plotArea.valueAt(0)-plotArea.keyAt(0));
		// Bottom maps to the low end so higher prices draw higher. Both ends are inset by a
		// twentieth of the height, 10 px for a 200 px plot, to keep the line off the edges.
		yScales[0].setRange(plotArea.valueAt(0)-containHeight/20.0F, plotArea.keyAt(0)+containHeight/20.0F);
		yScale.setRange(plotArea.getFirstValue(0), plotArea.getLastValue(0));
	}
	protected void drawContent(Canvas c){
		if(boundsChanged) layoutBounds(c);
		int width = bounds.width();
		int height = bounds.height();
		if(width <= 0 || height <= 0) return;
		if(dataChanged) refreshData();
		double[] x_range = yScale.getDomain();
		// Without data, the index range is the horizontal domain widened by one slot each side;
		// with data it is the whole series.
		int[] valueIndexRange = {
				(int)(x_range[0]-1),(int)(x_range[1]+1.5)
		};
		if(this.values != null) {
			valueIndexRange[0] = 0;
			valueIndexRange[1] = this.values.size()-1;
		}
		// The range used for price fitting is the overlap of the series indices and the rounded
		// horizontal domain.
		computeRange(c, new int[] {
				Math.max(valueIndexRange[0], (int)Math.round(x_range[0])),
				Math.min(valueIndexRange[1], (int)Math.round(x_range[1]))
		});
		drawGridAndLabels(c);
		drawSeries(c,valueIndexRange);
		drawReferenceLine(c);
	}
	@Override
	public void draw(Canvas canvas) {
		drawContent(canvas);
	}
	public PriceSeries getDataSource(){
		return dataSource;
	}
	public void initPaints() {

		int[] attrs = {
				AttrIds.chartBackgroundColor,
				AttrIds.chartPlotBackgroundColor,
				AttrIds.chartLineColor,
				AttrIds.chartRefLineColor,
				AttrIds.chartGridColor,
				AttrIds.chartTextColor,
				AttrIds.chartGradientStartColor,
				AttrIds.chartGradientEndColor
		};
		// Indices passed to getColor follow the order of attrs; white is the default for any
		// unresolved colour.
		TypedArray sa = AppHelper.currentActivity.obtainStyledAttributes(attrs);
		bgPaint = ChartUtils.newFillPaint(sa.getColor(0, Color.WHITE),false);
		thickLinePaint = ChartUtils.newStrokePaint(sa.getColor(2, Color.WHITE), true, null, false);
		thickLinePaint.setStrokeWidth(4);
		dashPaint = ChartUtils.newStrokePaint(sa.getColor(4, Color.WHITE), false, new DashPathEffect(new float[]{5,2}, 1), false);
		dashPaint.setStrokeWidth(1);
		refPaint = ChartUtils.newStrokePaint(sa.getColor(3, Color.WHITE), true, null, false);
		refPaint.setStrokeWidth(2);
		fillGradient = ChartUtils.newGradientDrawable(
				new int[] {sa.getColor(6,Color.WHITE), sa.getColor(7,Color.WHITE)});
		fillGradient.setAlpha(180);
		textPaint = ChartUtils.newTextPaint(sa.getColor(5, Color.WHITE),
			true, 9*AppHelper.getFontScale()*AppHelper.density);
		fillPaint=ChartUtils.newStrokePaint(sa.getColor(1, Color.WHITE), false, null,false);
		// The styled array must be recycled once every colour has been read.
		sa.recycle();
	}
	@Override
	public int getOpacity() {
		return 0;
	}
	
	public void setDataSource(PriceSeries source) {
		dataSource = source;
		dataChanged = true;
	}
	public void setCode(String code) {
		this.code=code;
		// Codes starting with SH. or SZ. use two decimals; all others use three.
		if(TextUtils.isEmpty(code) || !(code.startsWith("SH.")||code.startsWith("SZ."))){
			formatter = new DecimalFormat("0.000");
		}else{
			formatter = new DecimalFormat("0.00");
		}
	}
	/**
	 * Parses the reference price and picks a label pattern, replacing the formatter set by
	 * setCode.
	 */
	public void setRefPrice(String ref){
		String pattern =  TextUtils.isEmpty(code) || !(code.startsWith("SH.")||code.startsWith("SZ.")) ? "0.000" : "0.00";
		refPrice = Double.NaN;
		if(!TextUtils.isEmpty(ref)){
			// Thousands separators are removed first, so "1,234.5" parses as 1234.5, and a lone
			// "," becomes empty and gives 0.
			if(ref.contains(",")){
				ref= ref.replace(",", "");
			}
			if(ref.contains("|")){
				String post = "|"+ref.split("\\|")[1];
				// A value with a "|" suffix is used only when that suffix equals
				// AppHelper.zeroMarker; then the prefix is parsed and labels show no decimals. Any
				// other suffix leaves refPrice as NaN.
				if(AppHelper.zeroMarker.equals(post)){
					ref=ref.split("\\|")[0];
					refPrice=Double.parseDouble(ref);
					pattern="0";
				}
			}else{
				if(!ref.equals("")){
					refPrice = Double.parseDouble(ref);
				}else{
					refPrice = 0;
				}
			}
		}
		// The price step is derived from the reference price only when none is set and the code is
		// empty.
		if(!Double.isNaN(refPrice)&& unit==null){
			if(TextUtils.isEmpty(code)){
				unit= DataLoadScreen.getSpreadFor(code,""+refPrice);
			}
		}
		formatter = new DecimalFormat(pattern);
	}
	public void setConfig(TimeRange config) {
		this.config = config;
		int am0, am1, pm0, pm1;
		if(config != null) {
			am0 = MarketUtil.parseIntOrDefault(config.getOpenTime());
			am1 = MarketUtil.parseIntOrDefault(config.getMorningCloseTime());
			pm0 = MarketUtil.parseIntOrDefault(config.getAfternoonOpenTime());
			pm1 = MarketUtil.parseIntOrDefault(config.getCloseTime());
		} else {
			am0 = 930;
			am1 = 1200;
			pm0 = 1300;
			pm1 = 1600;
		}
		indexScale.setRanges(5, am0, am1, pm0, pm1);
		// When the morning close equals the afternoon open, the session is treated as one
		// continuous range, so no hour grid line is split across a break.
		int[][] ranges = am1 == pm0 ? new int[][]
		{{am0, pm1}} :
		new int[][] {{am0, am1}, {pm0, pm1}};
		gridSteps = ChartUtils.TimeSegments.collectHours(ranges);
		// Positions from indexScale run from 0 to its total, so this domain spans the whole
		// session horizontally.
		yScale.setDomain(0, indexScale.total());
	}
	
	@Override
	public void setAlpha(int arg0) {}
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Compares against the copy taken at the last layout, so the next draw re-lays the plot
		// only if the bounds really moved.
		boundsChanged = !getBounds().equals(bounds);
	}
	
	@Override
	public void setColorFilter(ColorFilter filter) {}
}
