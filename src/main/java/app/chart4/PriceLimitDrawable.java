/*
 * Draws a horizontal band chart of how far an underlying value sits from a lower and an upper
 * limit. layoutBar splits the width into four equal gaps: the left gap shows percent below the
 * lower limit, the middle two show the limit band, and the right gap shows percent above the upper
 * limit. It also maps a 0..2 vertical level to pixels. On each draw, drawBarAndLabels draws the
 * axes and a dashed step line. When limits and nominal are all set, it also draws a coloured
 * marker, a guide line and a boxed label with the value and its percent distance.
 */
package app.chart4;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.StringIds;

/**
 * A Drawable whose setters only store values; nothing is recomputed until the next draw.
 */
public class PriceLimitDrawable extends Drawable{
	private Paint fillPaint;
	public ChartUtils.SeriesBuffer scale;
	public ChartUtils.LinearScale valueScale;
	/**
	 * Maps the price band from lower to upper limit onto the two middle gaps; its domain is reset
	 * on every draw.
	 */
	public ChartUtils.LinearScale levelScale;
	public ChartUtils.LinearScale barScale;
	/**
	 * Vertical scale with domain 0..2; levels 0.25, 1 and 1.25 place the step line and label box.
	 */
	public ChartUtils.LinearScale priceScale;
	private Paint dashPaint;
	private Paint textPaint;
	private int textSize = 12;
	private int smallTextSize = 9;
	private int textColor;
	private int fillColor;
	private int markerColor;
	private int downColor;
	private int neutralColor;
	private int upColor;
	/**
	 * The limit values use NaN to mean unset; drawing of the marker and labels is skipped until
	 * the needed ones are present.
	 */
	public static int DEFAULT_SIZE = 120;
	private int decimals = 2;
	Rect bounds;
	private boolean layoutEnabled = true;
	private Double upperLimit = Double.NaN;
	private Double lowerLimit = Double.NaN;
	private Double underlyingNominal = Double.NaN;
	private Double changePercent = Double.NaN;
	private boolean autoPercent = true;
	private boolean atLimit;
	/**
	 * Pixels kept free on the right of the bar, excluded from the four gaps.
	 */
	int padding = 50;
	int gapWidth;

	public PriceLimitDrawable() {
		(scale = new ChartUtils.SeriesBuffer(1)).setCapacity(1);
		valueScale = new ChartUtils.LinearScale();
		levelScale = new ChartUtils.LinearScale();
		barScale = new ChartUtils.LinearScale();
		priceScale = new ChartUtils.LinearScale();
		initPaints();
	}
	/**
	 * Draws the vertical and horizontal axis arrows, then the step line and its two level labels,
	 * then, if data is present, the marker, guide line and value box.
	 */
	private void drawBarAndLabels(Canvas c) {

		int left = (int)scale.getFirstValue(0);
		int right = (int)scale.getLastValue(0);
		int top = (int)scale.keyAt(0);
		int btn = (int)scale.valueAt(0);

		fillPaint.setColor(fillColor);
		Path topIndicator = new Path();
		// Vertical axis with an arrowhead at the top, running up from level 0 along the left edge.
		topIndicator.moveTo(left, priceScale.map(0));
		topIndicator.lineTo(left, top + 5);
		topIndicator.lineTo(left - 5, top + 5);
		topIndicator.lineTo(left, top);
		topIndicator.lineTo(left + 5, top+5);
		topIndicator.lineTo(left, top + 5);
		topIndicator.close();
		c.drawPath(topIndicator, fillPaint);

		Path btmIndicator = new Path();
		// y pixel of level 0, shared by the horizontal axis, its right arrowhead and the marker
		// triangle.
		int xid = (int)priceScale.map(0);
		btmIndicator.moveTo(left, xid);
		btmIndicator.lineTo(right-5, xid);
		btmIndicator.lineTo(right-5, xid-5);
		btmIndicator.lineTo(right, xid);
		btmIndicator.lineTo(right-5, xid+5);
		btmIndicator.lineTo(right-5, xid);
		btmIndicator.close();
		c.drawPath(btmIndicator, fillPaint);

		Path indLines = new Path();
		float y = priceScale.map(0.25);
		float y0 = priceScale.map(1);
		float x1 = levelScale.getRange()[0];
		float x2 = levelScale.getRange()[1];
		// Dashed step line: level 0.25 outside the limit band and level 1 between the two limit
		// positions.
		indLines.moveTo(left, y);
		indLines.lineTo(x1, y);
		indLines.lineTo(x1, y0);
		indLines.lineTo(x2, y0);
		indLines.lineTo(x2, y);
		indLines.lineTo(right-padding, y);


		//drawLine
		c.drawPath(indLines, dashPaint);

		textPaint.setColor(textColor);
		c.drawText("0.25",left-ChartUtils.textWidth(textPaint,"0.25 ")-4,
				y+ChartUtils.textHeight(textPaint,"0.25")/2,textPaint);
		c.drawText("1",left-ChartUtils.textWidth(textPaint,"5 ")-4,
				y0+ChartUtils.textHeight(textPaint,"1")/2,textPaint);

		// Needs nominal and both limits; an explicit percent is also needed only when autoPercent
		// is off.
		boolean hasData = !Double.isNaN(underlyingNominal) && !Double.isNaN(upperLimit)&&!Double.isNaN(lowerLimit) &&
				(autoPercent || !Double.isNaN(changePercent));
		if(hasData){
			if(autoPercent){
				changePercent=0.0;
				// Percent is the distance outside the band relative to the nominal. Example:
				// nominal 95 and lower 100 give (95-100)/95*100 = -5.26; any value inside the band
				// gives 0.
				if(underlyingNominal<lowerLimit){
					changePercent = (underlyingNominal-lowerLimit)/underlyingNominal*100;
				}else if(underlyingNominal>upperLimit){
					changePercent = (underlyingNominal-upperLimit)/underlyingNominal*100;
				}
			}
			atLimit = changePercent == 0;
			String lowStr = StringUtil.formatFixed4(lowerLimit, decimals);
			c.drawText(lowStr,x1-ChartUtils.textWidth(textPaint,lowStr)/2,btn-6, textPaint);
			String upStr = StringUtil.formatFixed4(upperLimit, decimals);
			c.drawText(upStr,x2-ChartUtils.textWidth(textPaint,upStr)/2,btn-6, textPaint);
			// Colour rule: neutral inside the band, upColor within 5% outside it, downColor beyond
			// that.
			boolean nearLimit = Math.abs(changePercent)<=5;
			int markerColor;
			if(atLimit){
				markerColor=neutralColor;
			}else if(nearLimit){
				markerColor = upColor;
			}else{
				markerColor=downColor;
			}

			fillPaint.setColor(markerColor);

			float tx = levelScale.map(underlyingNominal);
			if(!atLimit){
				if(changePercent<0){
					// Below the band the marker sits in the left gap, whose domain runs 6..0, so a
					// larger distance goes further left; distances are capped at 5.
					tx= valueScale.map(Math.min(Math.abs(changePercent),5));
				}else if(changePercent>0){
					// Above the band, values over 5 become 6.2, beyond the gap's 0..6 domain, so
					// the marker goes past that gap's right end.
					double apercnet = changePercent>5 ? 6.2:changePercent;
					tx= barScale.map(Math.abs(apercnet));
				}
			}

			// Beyond 5% a short dash is drawn at level 0.25 in the middle of the left or right
			// gap, using the themed marker colour field rather than the status colour.
			if(!nearLimit && !Double.isNaN(underlyingNominal) && !Double.isNaN(changePercent)){
				Paint dPaint = ChartUtils.newStrokePaint(this.markerColor, false, new DashPathEffect(new float[]{6,8}, 1), true);
				int ax = gapWidth/4;
				Path dValue = new Path();
				if(changePercent<0){
					dValue.moveTo(left+gapWidth/2-ax/2,y);
					dValue.lineTo(left+gapWidth/2+ax/2,y);
				}else if(changePercent>0){
					dValue.moveTo(left+gapWidth*3+gapWidth/2-ax/2,y);
					dValue.lineTo(left+gapWidth*3+gapWidth/2+ax/2,y);
				}
				c.drawPath(dValue,dPaint);
			}

			//drawTriangle +底
			Path triangle = new Path();
			// Downward triangle with its tip on the level-0 axis at the marker position, followed
			// by a dashed guide up to level 1.25.
			triangle.moveTo(tx-5, xid-5);
			triangle.lineTo(tx+5, xid-5);
			triangle.lineTo(tx, xid);
			triangle.close();
			c.drawPath(triangle,fillPaint);
			triangle.reset();
			float txBtn = priceScale.map(1.25);
			Paint ligPaint = ChartUtils.newStrokePaint(markerColor, false, new DashPathEffect(new float[]{4,4}, 1), true);
			triangle.moveTo(tx,xid);
			triangle.lineTo(tx,txBtn);
			c.drawPath(triangle,ligPaint);
			textPaint.setTextSize(smallTextSize);

			String percent;
			if(!atLimit){
				String percentTxt = AppHelper.getString2(StringIds.limitDistancePercent);
				// English puts the number before the localized text; other languages put it after.
				if(SettingHelper.checkLan(SettingHelper.ENG)){
					percent = StringUtil.formatFixed4(changePercent, 2) + "%"+percentTxt;
				}else{
					percent = percentTxt+ StringUtil.formatFixed4(changePercent, 2) + "%";
				}

			}else{
				percent = AppHelper.getString2(StringIds.withinLimitRange);
			}
			// The percent line is measured at the small size and the value at the normal size,
			// because each is drawn at that size.
			int pwidth = ChartUtils.textWidth(textPaint, percent);
			int pheight = ChartUtils.textHeight(textPaint, percent);
			textPaint.setTextSize(textSize);
			textPaint.setStrokeWidth(AppHelper.getFontScale() * 2 * AppHelper.density);
			int underlyingWidth = ChartUtils.textWidth(textPaint, StringUtil.formatFixed4(underlyingNominal, decimals));
			int underlyingHeight = ChartUtils.textHeight(textPaint, underlyingNominal+"");
			// Box height fits both lines plus 25 px of spacing; width fits the wider line plus 30
			// px.
			int txLi = pheight+underlyingHeight+25;
			int rectWidth = Math.max(underlyingWidth,pwidth)+30;
			float txRi=0;
			// keep the label box inside the bar
			if(tx-rectWidth/2f<left+5){
				txRi=left+5;
				tx = txRi+rectWidth/2f;
			}
			if(tx+rectWidth/2f>right-5){
				txRi=right -5;
				tx = txRi-rectWidth/2;
			}

			Rect rect = new Rect();
			rect.left = (int) (tx-rectWidth/2f);
			rect.right = (int) (tx+rectWidth/2f);
			rect.top = (int)(txBtn-txLi);
			rect.bottom=(int)txBtn;
			// A box of zero width is not drawn.
			if(rect.left != rect.right) {
				c.drawRect(rect, fillPaint);
			}

			textPaint.setColor(Color.WHITE);
			c.drawText(StringUtil.formatFixed4(underlyingNominal, decimals), tx-(float)underlyingWidth/2f, txBtn-pheight-15, textPaint);
			textPaint.setTextSize(smallTextSize);
			textPaint.setStrokeWidth(AppHelper.getFontScale() * 1 * AppHelper.density);
			c.drawText(percent, tx-(float)pwidth/2f, txBtn-10, textPaint);
			// Restores the normal text size so the next draw's axis labels start from it.
			textPaint.setTextSize(textSize);
		}



	}
	/**
	 * Lays out the bar below a left margin as wide as "0.2 5" for level labels. Example: a 400 px
	 * span after padding gives 100 px gaps, so the limit band covers left+100..left+300.
	 */
	private void layoutBar(Canvas c) {
		bounds = copyBounds();
		scale.setCapacity(1);
		scale.setFirstValue(bounds.left + ChartUtils.textWidth(textPaint, "0.2 5"));
		scale.setLastValue(bounds.right-4);

		scale.setKey(0, bounds.top+4);
		scale.setValue(0, bounds.bottom);
		// Bottom edge minus two text lines and 6 px is level 0, and the top is level 2, so higher
		// levels draw higher.
		priceScale.setRange(scale.valueAt(0)-ChartUtils.textHeight(textPaint,"12")*2-6, scale.keyAt(0));
		priceScale.setDomain(0,2);
		int width = Math.abs(scale.getFirstValue(0)-(scale.getLastValue(0)-padding));
		gapWidth = (int)(width/4f);
		int left = scale.getFirstValue(0);
		levelScale.setRange(left+gapWidth ,left+gapWidth*3);
		valueScale.setRange(left ,left+gapWidth);
		valueScale.setDomain(6,0);
		barScale.setRange(left+gapWidth*3 ,left+gapWidth*4);
		barScale.setDomain(0,6);
	}
	/**
	 * Clears every value so the next draw shows only the axes and step line, and turns percent
	 * computation back on.
	 */
	public void reset(){
		upperLimit = Double.NaN;
		lowerLimit = Double.NaN;
		underlyingNominal = Double.NaN;
		changePercent = Double.NaN;
		atLimit = false;
		autoPercent = true;
	}
	public void initPaints() {
		int[] attrs={
				AttrIds.limitTextColor,
				AttrIds.limitFillColor,
				AttrIds.limitLineColor,
				AttrIds.limitMarkerColor,
				AttrIds.limitDownColor
		};
		// Indices passed to getColor follow the order of attrs, read with idx++; the array is
		// recycled once all five are read.
		TypedArray sa= AppHelper.currentActivity.obtainStyledAttributes(attrs);
		int idx=0;
		textColor = sa.getColor(idx++, Color.BLACK);
		fillColor =sa.getColor(idx++, Color.GRAY);
		int lineColor=sa.getColor(idx++, Color.GREEN);
		markerColor=sa.getColor(idx++, Color.BLACK);
		downColor = sa.getColor(idx++, Color.BLACK);
		sa.recycle();
		neutralColor = AppHelper.resolveColor(ColorIds.limitNeutral);
		upColor = AppHelper.resolveColor(ColorIds.limitUp);

		// Sizes are scaled by font scale and density, replacing the field defaults of 12 and 9.
		textSize = (int)(12*AppHelper.getFontScale()*AppHelper.density);
		smallTextSize = (int)(9*AppHelper.getFontScale()*AppHelper.density);
		dashPaint = ChartUtils.newStrokePaint(lineColor,true,null,true);
		textPaint = ChartUtils.newTextPaint(textColor, true, textSize);
		fillPaint=ChartUtils.newFillPaint(fillColor,true);
	}
	@Override
	public void draw(Canvas canvas) {
		if(layoutEnabled)
			layoutBar(canvas);
		// Skips drawing when the laid-out bounds are empty.
		if(bounds.width() <= 0 || bounds.height() <= 0) return;
		levelScale.setDomain(lowerLimit,upperLimit);
		drawBarAndLabels(canvas);

	}
	public void setDecimals(int decimals){
		this.decimals=decimals;
	}
	public void setLowerLimit(Double lowerLimit) {
		Log.i("chart","setLowerLimtPrice  "+lowerLimit);
		this.lowerLimit = lowerLimit;
	}
	
	public void setAutoPercent(boolean autoPercent) {
		this.autoPercent = autoPercent;
	}
	@Override
	public int getOpacity() {
		return 0;
	}
	@Override
	public void setAlpha(int alpha) {}
	public void setChangePercent(Double changePercent){
		this.changePercent=changePercent;
	}
	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		
	}
	public void setUnderlyingNominal(Double underlyingNominal) {
		Log.i("chart","setUnderlyNominal  "+underlyingNominal);
		this.underlyingNominal = underlyingNominal;
	}
	public void setUpperLimit(Double upperLimit) {
		Log.i("chart","setUpLimitPrice  "+upperLimit);
		this.upperLimit = upperLimit;
	}
}
