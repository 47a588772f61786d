/*
 * Draws an intraday price chart into the drawable's bounds: dashed hour gridlines, the
 * closing-price line with a gradient fill beneath it, and an optional horizontal marker line.
 * setRange turns the trading session into time segments and hour ticks, setChartData marks the
 * series for rebuilding, and setBounds marks a layout pass when the bounds move. On draw,
 * drawChart lays out the axes if needed, turns each point's HHmm name into a horizontal position,
 * fits the vertical scale to the values and the marker, then paints the grid, the series and the
 * marker in that order. Theme colors are read through AppHelper.currentActivity in the
 * constructor.
 */
package app.home;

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

import app.chart.MarketUtil;
import app.chart.indicator3.PriceSeries;
import app.chart4.ChartUtils;
import app.resources.AttrIds;
import model.TimeRange;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartDrawable extends Drawable {

    private int gridColor = Color.LTGRAY;
    private int borderColor = Color.GRAY;
    private TimeRange range;
    private PriceSeries chartData;
    private List<? extends Number> values;
    /**
     * NaN means no marker; updateYScale and drawMarkerLine both skip it, and setMarker resets to
     * NaN before parsing.
     */
    private double markerValue = Double.NaN;
    /**
     * Inset in pixels that layoutAxes applies unevenly: the full amount on the left and right, a
     * third at the top and 1.2 times at the bottom.
     */
    private int padding = 10;

    // Components
    Rect plotBounds;
    private Paint linePaint;
    private Paint dashedPaint;
    private Paint primaryPaint;
    private Paint gridPaint;
    private Paint markerPaint;
    private GradientDrawable fillDrawable;
    // Scales
    public ChartUtils.SeriesBuffer xAxis;
    public ChartUtils.LinearScale viewport;
    public ChartUtils.LinearScale[] yScales;
    private ChartUtils.TimeSegments scale;

    // States
    boolean boundsChanged;
    private boolean dataChanged;
    // Data
    private List<Integer> gridValues;
    private List<Integer> tickPositions;

    double[] tempRange = new double[4];


    public ChartDrawable() {
        super();

        // One plot band: its first and last values are the left and right edges, and key and value
        // at index 0 are the top and bottom, as set in layoutAxes.
        xAxis = new ChartUtils.SeriesBuffer(1);
        xAxis.setCapacity(1);
        viewport = new ChartUtils.LinearScale();
        yScales = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale()};

        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(
                new int[]{AttrIds.chartBaseColor, AttrIds.chartGridColor, AttrIds.chartLineColor, AttrIds.chartMarkerColor, AttrIds.chartExtraColor});
        // Attribute index 0 feeds the border, the grid, linePaint and both gradient stops, so the
        // fill is a single flat color at alpha 100.
        borderColor = gridColor = a.getColor(0, Color.WHITE);
        linePaint = ChartUtils.newFillPaint(gridColor, false);
        primaryPaint = ChartUtils.newStrokePaint(a.getColor(2, Color.WHITE), true, null, false);
        primaryPaint.setStrokeWidth(4);
        dashedPaint = ChartUtils.newStrokePaint(a.getColor(1, Color.WHITE), false, new DashPathEffect(new float[]{5f, 2f}, 1f), false);
        dashedPaint.setStrokeWidth(3);
        markerPaint = ChartUtils.newStrokePaint(a.getColor(3, Color.WHITE), true, null, false);
        markerPaint.setStrokeWidth(4);
        fillDrawable = ChartUtils.newGradientDrawable(new int[]{a.getColor(0, Color.WHITE), a.getColor(0, Color.WHITE)});
        fillDrawable.setAlpha(100);
        gridPaint = ChartUtils.newStrokePaint(a.getColor(1, Color.WHITE), false, null, false);
        gridPaint.setStrokeWidth(3);
        scale = new ChartUtils.TimeSegments();
        // Installs the default session before any range is given; it must run after scale is
        // created because setRange calls scale.setRanges.
        setRange(null);


        tickPositions = new ArrayList<>(75);
        a.recycle();
    }

    private void updateYScale(Canvas g, int[] indexRange) {
        int start = indexRange[0];
        int end = indexRange[1];
        double[] bounds = ChartUtils.computeRange(start, end, values, null);
        if (!Double.isNaN(markerValue)) {
            ChartUtils.extendRange(bounds, markerValue);
        }
        // When ensureMinSpan returns false the span is widened by 10% on each side, so 100..110
        // (span 10) becomes 99..111: the lower bound moves first and the upper is measured from
        // it.
        if (!ChartUtils.ensureMinSpan(bounds)) {
            double span = bounds[1] - bounds[0];
            bounds[0] -= span * 0.1;
            bounds[1] = bounds[0] + span * 1.2;
        }

        yScales[0].setDomain(bounds[0], bounds[1]);
    }

    private void drawGrid(Canvas g) {
        xAxis.valueAt(0);
        for (int i = 0; i < xAxis.getCapacity(); i++) {
            g.drawRect(xAxis.getFirstValue(i), xAxis.keyAt(i), xAxis.getLastValue(i), xAxis.valueAt(i), gridPaint);
        }

        for (int i = 0; i < gridValues.size(); i++) {
            int hourTick = gridValues.get(i);
            // Multiplying by 100 puts the hour into the same HHmm form that rebuildData passes to
            // positionOf, so 10 becomes 1000.
            float localX = viewport.map(scale.positionOf(hourTick * 100));
            for (int j = 0; j < xAxis.getCapacity(); j++) {
                g.drawLine(localX, xAxis.keyAt(j), localX, xAxis.valueAt(j), dashedPaint);
            }
        }
        // Two dashed horizontal lines at one and two thirds of the band height.
        float step = (xAxis.valueAt(0) - xAxis.keyAt(0)) / 3.0f;
        for (int i = 0, bands = 2; i < bands; i++) {
            float y = (i + 1) * step;
            g.drawLine(xAxis.getFirstValue(0), y, xAxis.getLastValue(0), y, dashedPaint);
        }

    }

    private void drawMarkerLine(Canvas g) {
        if (!Double.isNaN(markerValue)) {
            float y = yScales[0].map(markerValue);
            g.drawLine(xAxis.getFirstValue(0), y, xAxis.getLastValue(0), y, markerPaint);
        }
    }

    private void drawValues(Canvas g, int[] indexRange) {
        if (values != null) {
            int wholeAxisY = xAxis.valueAt(0);
            // The gradient covers the whole band; drawSeries also gets the band bottom as the base
            // the fill reaches down to.
            fillDrawable.setBounds(xAxis.getFirstValue(0), xAxis.keyAt(0), xAxis.getLastValue(0), xAxis.valueAt(0));
            ChartUtils.drawSeries(g, viewport, tickPositions, yScales[0], values, indexRange, primaryPaint, fillDrawable, wholeAxisY);
        }
    }

    /**
     * Rebuilds the horizontal positions and the close values from chartData; with no data or an
     * empty series, values stays null and drawValues draws nothing.
     */
    private void rebuildData() {
        tickPositions.clear();
        values = null;

        if (chartData != null && chartData.size() > 0) {
            List<String> names = chartData.getNames();
            int total = chartData.size();
            for (int i = 0; i < total; i++) {
                String name = names.get(i);
                // the last four characters hold the time as HHmm
                int hhmm = Integer.parseInt(name.substring(name.length() - 4));
                int offset = scale.positionOf(hhmm);
                tickPositions.add(offset);
            }
            values = chartData.getCloses();
        }
    }

    /**
     * With bounds 0,0,300,100 the band runs from x 10 to 290 and y 3 to 88; the vertical scale
     * maps from 83.75 up to 7.25, a 5% margin of the 85-pixel body at each end, with larger values
     * placed higher.
     */
    private void layoutAxes(Canvas g) {
        plotBounds = copyBounds();
        xAxis.setCapacity(1);
        xAxis.setFirstValue(plotBounds.left + padding);
        xAxis.setLastValue(plotBounds.right - padding);
        xAxis.setKey(0, (int) (plotBounds.top + padding / 3f));
        xAxis.setValue(0, (int) (plotBounds.bottom - padding * 1.2f));
        int bodyHeight = xAxis.valueAt(0) - xAxis.keyAt(0);
        yScales[0].setRange(xAxis.valueAt(0) - bodyHeight / 20.0f, xAxis.keyAt(0) + bodyHeight / 20.0f);
        viewport.setRange(xAxis.getFirstValue(0), xAxis.getLastValue(0));
    }

    protected void drawChart(Canvas g) {
        if (boundsChanged) {
            layoutAxes(g);
        }
        // Nothing is drawn into empty bounds.
        if (plotBounds.width() <= 0 || plotBounds.height() <= 0) {
            return;
        }
        if (dataChanged) {
            rebuildData();
        }
        double[] viewRange = viewport.getDomain();
        // The viewport domain plus a margin is used only when there is no series; with a series
        // the whole index range is drawn.
        int[] indexRange = new int[]{(int) (viewRange[0] - 1), (int) (viewRange[1] + 1.5)};
        if (values != null) {
            indexRange[0] = 0;
            indexRange[1] = values.size() - 1;
        }

        // The vertical scale is fitted only over indexes that fall both inside the series and
        // inside the rounded viewport domain.
        updateYScale(g, new int[]{Math.max(indexRange[0], (int) Math.round(viewRange[0])),
                Math.min(indexRange[1], (int) Math.round(viewRange[1]))});
        // Grid first so the series paints over it, and the marker last so it stays visible on top.
        drawGrid(g);
        drawValues(g, indexRange);
        drawMarkerLine(g);
    }

    @Override
    public void draw(Canvas canvas) {
        drawChart(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // plotBounds holds the copy taken at the last layout, so setting identical bounds again
        // does not force a new layout.
        boundsChanged = !getBounds().equals(plotBounds);
    }


    public void setChartData(PriceSeries chartData) {
        this.chartData = chartData;
        dataChanged = true;
    }

    public PriceSeries getChartData() {
        return this.chartData;
    }


    public double getMarkerValue() {
        return this.markerValue;
    }

    /**
     * Parses a marker text into markerValue: commas are removed, so "1,234.5" becomes 1234.5. With
     * a "|", the number before it is used only when "|" plus the text after the first "|" equals
     * AppHelper.zeroMarker; otherwise the value stays NaN. A text that is only commas becomes
     * empty after stripping and gives 0.
     */
    public void setMarker(String marker) {
        markerValue = Double.NaN;
        if (!TextUtils.isEmpty(marker)) {
            if (marker.contains(",")) {
                marker = marker.replace(",", "");
            }
            if (marker.contains("|")) {
                String zero = "|" + marker.split("\\|", -1)[1];
                if (AppHelper.zeroMarker.equals(zero))
                    markerValue = StringUtil.parseDoubleSafe(marker.split("\\|")[0]);

            } else if (!marker.equals(""))
                markerValue = StringUtil.parseDoubleSafe(marker);
            else
                markerValue = 0;

        }
    }

    /**
     * Session times are HHmm integers; the defaults describe 09:30 to 12:00 and 13:00 to 16:00.
     */
    public void setRange(TimeRange range) {
        this.range = range;
        int morningStart = 930;
        int morningEnd = 1200;
        int afternoonStart = 1300;
        int afternoonEnd = 1600;
        if (range != null) {
            morningStart = MarketUtil.parseIntOrDefault(range.getOpenTime());
            morningEnd = MarketUtil.parseIntOrDefault(range.getMorningCloseTime());
            afternoonStart = MarketUtil.parseIntOrDefault(range.getAfternoonOpenTime());
            afternoonEnd = MarketUtil.parseIntOrDefault(range.getCloseTime());
        }
        scale.setRanges(5, morningStart, morningEnd, afternoonStart, afternoonEnd);

        List<Integer> hourTicks;
        // With no break between the two halves, hour ticks are collected over one continuous span
        // instead of two.
        if (morningEnd == afternoonStart) {
            hourTicks = ChartUtils.TimeSegments.collectHours(new int[][]{{morningStart, afternoonEnd}});
        } else {
            hourTicks = ChartUtils.TimeSegments.collectHours(new int[][]{{morningStart, morningEnd}, {afternoonStart, afternoonEnd}});
        }
        gridValues = hourTicks;
        // The horizontal domain covers every position in the session, so each segment maps across
        // the full plot width.
        viewport.setDomain(0, scale.total());
    }
}
