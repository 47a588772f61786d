/*
 * Draws a two-panel intraday chart on an Android Canvas: an upper panel with a primary and a
 * comparison line sharing one vertical scale, and a lower panel of bars showing their difference
 * at each time slot. setRanges configures the HHMM-to-slot mapper, the x domain, the session hour
 * marks and the slot intervals, and setData relies on all of them when it turns each entry's
 * trailing four-digit name into a slot and builds the difference list. draw lays out the panels
 * again after the bounds change, fits the y scales to the data and paints frame, grid, lines and
 * bars. In date mode the comparison line becomes a flat line at the number parsed from the
 * reference text.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;

import app.chart4.ChartUtils;
import app.chart.indicator3.PriceSeries;
import model.TimeRange;
import app.resources.AttrIds;
import app.resources.StringIds;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeChartDrawable extends Drawable {
    /**
     * Per-panel rectangle: index 0 is the upper line panel and index 1 the lower bar panel; keyAt
     * is the top, valueAt the bottom, and getFirstValue and getLastValue give the left and right
     * edges, as drawFrame reads them.
     */
    protected ChartUtils.SeriesBuffer axisLayout;
    /**
     * Copy of the drawable bounds taken by updateLayout; setBounds compares against it to decide
     * whether a new layout is needed.
     */
    Rect bounds;
    private Paint textPaint;
    private Paint barPaint, primaryLinePaint, secondaryLinePaint, axisPaint, gridPaint;
    /**
     * Index 0 maps prices in the upper panel, index 1 maps differences in the lower panel; their
     * domains are set on each draw.
     */
    public ChartUtils.LinearScale[] yScales;
    /**
     * Maps slot positions produced by timeMapper to x pixels; setRanges sets its domain to 0
     * through the mapper's total.
     */
    public ChartUtils.LinearScale xScale;
    int textColor;
    int positiveColor;
    int negativeColor;
    int gridColor;
    private DecimalFormat numberFormat;
    boolean boundsChanged;
    /**
     * Turns HHMM times into slot positions; configured in setRanges and used by setData and by the
     * hour marks in drawGrid and drawSeries.
     */
    private ChartUtils.TimeSegments timeMapper;
    /**
     * Slot position of each primary entry, parallel by index to values.
     */
    private List<Integer> timeKeys;
    /**
     * Slot position of each comparison entry, parallel by index to compareValues.
     */
    private List<Integer> compareTimeKeys;
    /**
     * Slot positions that fall inside valueRanges, parallel by index to diffValues.
     */
    private List<Integer> crossIndices;
    /**
     * Whole hours for the vertical session marks; values of 24 or more are printed after
     * subtracting 24.
     */
    private List<Integer> sessionHours;
    /**
     * Session intervals as slot positions once setRanges converts them; isInRange treats each pair
     * as excluding its start and including its end.
     */
    private int[][] valueRanges;
    private List<? extends Number> values, compareValues, diffValues;
    private TimeRange rangeCurrent, rangeCompare;
    private boolean useDates = false;
    /**
     * Drawn just above the lower panel; its text height also sets the gap between the panels in
     * updateLayout.
     */
    private String axisLabel = AppHelper.appContext.getResources().getString(StringIds.difference_title);
    private String referenceText;
    private final int modeNone, modeSingle, modeDouble, modeTriple;
    /**
     * Number of dashed horizontal lines inside the upper panel; with 2 the panel is split into
     * three equal cells.
     */
    int gridRows;
    boolean dataLoaded;

    /**
     * The theme colors are read from AppHelper.currentActivity here, so an activity has to be
     * current when the drawable is built.
     */
    public TimeChartDrawable() {
        modeNone = 0;
        modeSingle = 1;
        modeDouble = 2;
        modeTriple = 2;
        gridRows = 2;
        dataLoaded = false;
        initPaints();
    }

    /**
     * Example: with the pair {10, 40}, key 10 is rejected, 11 and 40 are accepted. A null
     * valueRanges accepts nothing.
     */
    private boolean isInRange(int key) {
        if (valueRanges != null)
            for (int i = 0; i < valueRanges.length; i++) {
                int[] pair = valueRanges[i];
                if (key > pair[0] && key <= pair[1]) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Returns the later of the two parsed times when start is true and the earlier when it is
     * false, e.g. "930" and "1000" give 1000 and 930. A -1 from either parse is returned at once,
     * the current value being checked first.
     */
    private int pickTime(String current, String compare, boolean start) {
        int currentTime = MarketUtil.parseIntOrDefault(current);
        int compareTime = MarketUtil.parseIntOrDefault(compare);
        if (currentTime == -1) return currentTime;
        if (compareTime == -1) return compareTime;
        if (start) return currentTime > compareTime ? currentTime : compareTime;
        return currentTime < compareTime ? currentTime : compareTime;
    }

    @Override
    public void draw(Canvas canvas) {
        // Layout must be refreshed before the size check, since bounds is only replaced by
        // updateLayout.
        if (boundsChanged)
            updateLayout();
        if (bounds.width() <= 0 || bounds.height() <= 0)
            return;
        drawFrame(canvas);
        int[] valueIndices = computeIndexBounds(values);
        int[] compareIndices = computeIndexBounds(compareValues);
        // The primary range is passed as the last argument when the comparison range is computed,
        // and only that second result sets the upper y domain.
        double[] valueRange = ChartUtils.computeRange(valueIndices[0], valueIndices[1], values, null);
        double[] compareRange = ChartUtils.computeRange(compareIndices[0], compareIndices[1], compareValues, valueRange);
        if (compareRange != null) {
            // Both ends missing gives 0 to 1; one end missing gives a band of 10% of the other
            // end, e.g. a max of 20 gives a min of 18; otherwise the range is widened by 5% of its
            // span on each side, so 10..20 becomes 9.5..20.5.
            if (Double.isNaN(compareRange[0]) && Double.isNaN(compareRange[1])) {
                compareRange[0] = 0.0;
                compareRange[1] = 1.0;
            } else if (Double.isNaN(compareRange[0])) {
                compareRange[0] = compareRange[1] - 0.1 * Math.abs(compareRange[1]);
            } else if (Double.isNaN(compareRange[1])) {
                compareRange[1] = compareRange[0] + 0.1 * Math.abs(compareRange[0]);
            } else {
                double padding = Math.abs(compareRange[1] - compareRange[0]) * 0.05;
                compareRange[0] -= padding;
                compareRange[1] += padding;
            }
        } else {
            compareRange = new double[]{0.0, 1.0};
        }
        // The domain must be set before drawGrid, whose labels come from inverse-mapping pixel
        // rows through this scale; yScales[1] gets its domain inside drawSeries.
        yScales[0].setDomain(compareRange[0], compareRange[1]);
        drawGrid(canvas);
        drawSeries(canvas, valueIndices, compareIndices);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Outlines both panels with the dashed grid paint and puts the label 2 pixels above the lower
     * panel, in the gap between the two.
     */
    private void drawFrame(Canvas canvas) {
        canvas.drawRect(axisLayout.getFirstValue(0), axisLayout.keyAt(0), axisLayout.getLastValue(0), axisLayout.valueAt(0), gridPaint);
        canvas.drawRect(axisLayout.getFirstValue(1), axisLayout.keyAt(1), axisLayout.getLastValue(1), axisLayout.valueAt(1), gridPaint);
        canvas.drawText(axisLabel, axisLayout.getFirstValue(1), axisLayout.keyAt(1) - 2, textPaint);
    }

    /**
     * Example: an upper panel from y 2 to 302 with gridRows 2 gives cellHeight 100, lines at 102
     * and 202, each labelled at the right edge plus 4 with the value read back from yScales[0].
     */
    private void drawGrid(Canvas canvas) {
        int divisions = this.gridRows + 1;
        Number baseline = 0;
        float cellHeight = (axisLayout.valueAt(0) - axisLayout.keyAt(0)) / (float) divisions;
        // A fixed sample string gives one text height, used to center tick labels on their lines
        // and to push the top label inside the panel.
        float labelHeight = ChartUtils.textHeight(textPaint, "234.900");

        float labelX = 0.0F;
        for (int i = 0; i < this.gridRows; i++) {
            float startX = axisLayout.getFirstValue(0);
            float startY = axisLayout.keyAt(0) + cellHeight * (float) (i + 1);
            float endX = axisLayout.getLastValue(0);

            Path p = new Path();
            p.moveTo(startX, startY);
            p.lineTo(endX, startY);
            canvas.drawPath(p, gridPaint);

            Number tickValue = yScales[0].inverseMap(startY);
            // A null or NaN inverse-mapped value, for instance from an empty domain, is shown as
            // 0.
            if (tickValue == null || Double.isNaN(tickValue.doubleValue())) {
                tickValue = baseline;
            }
            String tickLabel = formatValue(tickValue);
            labelX = endX + 4.0F;
            canvas.drawText(tickLabel, labelX, startY + labelHeight / 2.0F, textPaint);
        }

        // labelX is only assigned inside the loop, so with gridRows 0 the top and bottom labels
        // are drawn at x 0.
        Number topValue = yScales[0].inverseMap(axisLayout.keyAt(0));
        if (topValue == null || Double.isNaN(topValue.doubleValue())) {
            topValue = baseline;
        }

        canvas.drawText(formatValue(topValue), labelX, axisLayout.keyAt(0) + labelHeight, textPaint);
        Number bottomValue = yScales[0].inverseMap(axisLayout.valueAt(0));
        if (bottomValue == null || Double.isNaN(bottomValue.doubleValue())) {
            bottomValue = baseline;
        }

        canvas.drawText(formatValue(bottomValue), labelX, axisLayout.valueAt(0), textPaint);

        // Middle of the lower panel, the zero line of the difference bars; drawSeries computes the
        // same row as bottomY.
        float midY = axisLayout.valueAt(1) - (axisLayout.valueAt(1) - axisLayout.keyAt(1)) / 2;
        canvas.drawLine(axisLayout.getFirstValue(1), midY, axisLayout.getLastValue(1), midY, axisPaint);
        if (sessionHours == null) {
            return;
        }
        for (int idx = 0; idx < sessionHours.size(); idx++) {
            int raw = sessionHours.get(idx);
            // The hour is multiplied by 100 to form an HHMM time for the mapper, e.g. hour 10
            // becomes 1000.
            int mapped = timeMapper.positionOf(raw * 100);
            float xPos = xScale.map(Integer.valueOf(mapped));
            float topAxisTop = axisLayout.keyAt(0);
            float topAxisBottom = axisLayout.valueAt(0);
            float bottomAxisTop = axisLayout.keyAt(1);
            float bottomAxisBottom = axisLayout.valueAt(1);

            // One path carries two separate segments so the mark crosses both panels but not the
            // gap between them.
            Path path = new Path();
            path.moveTo(xPos, topAxisTop);
            path.lineTo(xPos, topAxisBottom);
            path.moveTo(xPos, bottomAxisTop);
            path.lineTo(xPos, bottomAxisBottom);
            canvas.drawPath(path, gridPaint);

            // Hours past midnight from the merged overnight session are printed in 24-hour form,
            // e.g. 25 becomes "01".
            if (raw >= 24) {
                raw -= 24;
            }
            StringBuilder hourLabel = new StringBuilder().append(raw);
            hourLabel = new StringBuilder(hourLabel + "");
            if (hourLabel.length() == 1) {
                hourLabel.insert(0, "0");
            }

            float textWidth = ChartUtils.textWidth(textPaint, hourLabel.toString());
            // A mark at the left edge keeps its label starting at the line, a mark at the right
            // edge ends its label at the line, and any other mark centers it.
            if (xPos != axisLayout.getFirstValue(0)) {
                if (xPos != axisLayout.getLastValue(0)) {
                    textWidth /= 2.0F;
                }
                xPos = xPos - textWidth;
            }
            canvas.drawText(
                    hourLabel.toString(),
                    xPos,
                    topAxisBottom + ChartUtils.textHeight(textPaint, hourLabel.toString()) + 4.0F,
                    textPaint);
        }

    }

    /**
     * Without a format, numbers print with toString and a null prints as an empty string.
     */
    private String formatValue(Number value) {
        if (numberFormat == null) {
            return value == null ? "" : value.toString();
        }
        Double boxed = value == null ? null : Double.valueOf(value.doubleValue());
        return numberFormat.format(boxed);
    }

    /**
     * With either range missing the other is returned unchanged; otherwise the result spans both,
     * e.g. 930/1130/1300/1500 and 900/1200/1330/1600 give 900/1200/1300/1600. A -1 from pickTime
     * is stored as the text "-1".
     */
    private TimeRange mergeRanges(TimeRange current, TimeRange compare) {
        if (current == null) {
            return compare;
        }
        if (compare == null) {
            return current;
        }

        TimeRange merged = new TimeRange();
        int openStart = pickTime(current.getOpenTime(), compare.getOpenTime(), false);
        int openEnd = pickTime(current.getMorningCloseTime(), compare.getMorningCloseTime(), true);
        int closeStart = pickTime(current.getAfternoonOpenTime(), compare.getAfternoonOpenTime(), false);
        int closeEnd = pickTime(current.getCloseTime(), compare.getCloseTime(), true);

        merged.setOpenTime("" + openStart);
        merged.setMorningCloseTime("" + openEnd);
        merged.setAfternoonOpenTime("" + closeStart);
        merged.setCloseTime("" + closeEnd);
        return merged;
    }

    /**
     * Returns HHMM intervals; setRanges converts them to slot positions afterwards. A missing
     * current range gives null, so isInRange accepts no slot.
     */
    private int[][] buildValueRanges(TimeRange current, TimeRange compare) {
        if (current == null) {
            return null;
        }

        // The current range is used alone when there is no comparison range or it opens after the
        // comparison closes; this is the complement of the merge condition in setRanges.
        if (compare == null || MarketUtil.parseIntOrDefault(current.getOpenTime()) > MarketUtil.parseIntOrDefault(compare.getCloseTime())) {
            int openStart = MarketUtil.parseIntOrDefault(current.getOpenTime());
            int closeEnd = MarketUtil.parseIntOrDefault(current.getCloseTime());
            // Equal morning close and afternoon open mean no midday break, so a single interval
            // covers the whole session.
            if (java.util.Objects.equals(current.getMorningCloseTime(), current.getAfternoonOpenTime())) {
                return new int[][]{{openStart, closeEnd}};
            }

            int sessionSplit = MarketUtil.parseIntOrDefault(current.getMorningCloseTime());
            int sessionResume = MarketUtil.parseIntOrDefault(current.getAfternoonOpenTime());
            return new int[][]{{openStart, sessionSplit}, {sessionResume, closeEnd}};
        }

        // Same earliest-open, latest-close choice as mergeRanges, again collapsing to one interval
        // when the merged break has no length.
        int minOpen = pickTime(current.getOpenTime(), compare.getOpenTime(), false);
        int maxOpen = pickTime(current.getMorningCloseTime(), compare.getMorningCloseTime(), true);
        int minClose = pickTime(current.getAfternoonOpenTime(), compare.getAfternoonOpenTime(), false);
        int maxClose = pickTime(current.getCloseTime(), compare.getCloseTime(), true);
        if (maxOpen == minClose) {
            return new int[][]{{minOpen, maxClose}};
        }

        return new int[][]{{minOpen, maxOpen}, {minClose, maxClose}};
    }

    /**
     * Returns the first and last index to draw. With a series the bounds start as 0 and size minus
     * 1, e.g. 100 entries in a 0..240 domain give {0, 99}; with null they start one step outside
     * the domain and are clamped back to {0, 240}. An empty series gives an end below the start.
     */
    private int[] computeIndexBounds(List<? extends Number> series) {
        double[] domain = xScale.getDomain();
        int lower = (int) (domain[0] - 1.0);
        int upper = (int) (domain[1] + 1.5);
        if (series != null) {
            lower = 0;
            upper = series.size() - 1;
        }
        // Calculate the visible range based on the domain
        int minVisible = (int) Math.round(domain[0]);
        int maxVisible = (int) Math.round(domain[1]);
        // Clamp bounds so we only iterate indices that are visible
        int start = Math.max(lower, minVisible);
        int end = Math.min(upper, maxVisible);
        return new int[]{start, end};
    }

    /**
     * Also creates the layout, scales, mapper and key lists that every other method uses; sizes
     * are scaled by font scale and screen density, and each color falls back to a fixed default
     * when the theme lacks the attribute.
     */
    private void initPaints() {
        axisLayout = new ChartUtils.SeriesBuffer(2);
        timeMapper = new ChartUtils.TimeSegments();
        xScale = new ChartUtils.LinearScale();
        yScales = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale(), new ChartUtils.LinearScale()};
        timeKeys = new ArrayList<>();
        compareTimeKeys = new ArrayList<>();
        crossIndices = new ArrayList<>();
        TypedArray colors = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                AttrIds.positive_color, AttrIds.negative_color, AttrIds.text_color, AttrIds.grid_color});
        positiveColor = colors.getColor(0, Color.BLUE);
        negativeColor = colors.getColor(1, Color.RED);
        textColor = colors.getColor(2, Color.BLACK);
        gridColor = colors.getColor(3, Color.GRAY);
        // The TypedArray is recycled only after all four colors are read from it.
        colors.recycle();
        textPaint = ChartUtils.newTextPaint(textColor, true, 11.5F * AppHelper.getFontScale() * AppHelper.density);
        textPaint.setStrokeWidth(1.7f * AppHelper.getFontScale() * AppHelper.density);
        gridPaint = ChartUtils.newStrokePaint(gridColor, false, new DashPathEffect(new float[]{8.0F, 8.0F, 8.0F, 8.0F}, 1.0F), false);
        gridPaint.setStrokeWidth(1.0f * AppHelper.getFontScale() * AppHelper.density);
        axisPaint = ChartUtils.newFillPaint(textColor, true);
        secondaryLinePaint = ChartUtils.newFillPaint(negativeColor, true);
        secondaryLinePaint.setStrokeWidth(1.5f * AppHelper.getFontScale() * AppHelper.density);
        // The comparison line is drawn with this paint and the primary line with
        // secondaryLinePaint.
        primaryLinePaint = ChartUtils.newFillPaint(positiveColor, true);
        primaryLinePaint.setStrokeWidth(1.5f * AppHelper.getFontScale() * AppHelper.density);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Empty text or the word "null" gives NaN; any other non-numeric text makes Double.valueOf
     * throw NumberFormatException.
     */
    public double getReferenceValue() {
        if (TextUtils.isEmpty(referenceText) || referenceText.equals("null")) {
            return Double.NaN;
        }
        return Double.valueOf(referenceText);
    }

    /**
     * Used by setData to tell whether a slot lies before any later data point of a series.
     */
    private boolean hasValueAbove(List<Integer> keys, int referenceKey) {
        for (int i = 0, size = keys.size(); i < size; i++) {
            int key = keys.get(i);
            if (key > referenceKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with height 400 and a label text height of 12: legendHeight is 28, the upper panel
     * runs from 2 to (400 - 28 - 4) / 3 * 2 = 245, the lower panel from 273 to 398.
     */
    private void updateLayout() {
        bounds = copyBounds();
        axisLayout.setKey(0, 2);
        axisLayout.setFirstValue(2);
        // The right edge stops short of the full width by MarketUtil.getSampleWidth(), leaving
        // room for value labels drawn at the right edge plus 4.
        axisLayout.setLastValue((int) (bounds.width() - MarketUtil.getSampleWidth()));

        int height = bounds.height();
        int legendHeight = (ChartUtils.textHeight(textPaint, axisLabel) + 2) * 2;

        axisLayout.setValue(0, (int) ((height - legendHeight - 4) / 3.0F * 2.0F));
        axisLayout.setKey(1, axisLayout.valueAt(0) + legendHeight);
        axisLayout.setValue(1, height - 2);
        xScale.setRange(axisLayout.getFirstValue(0), axisLayout.getLastValue(0));
        // Ranges run bottom to top so larger values land higher in each panel.
        yScales[0].setRange(axisLayout.valueAt(0), axisLayout.keyAt(0));
        yScales[1].setRange(axisLayout.valueAt(1), axisLayout.keyAt(1));
    }

    private void drawSeries(Canvas canvas, int[] valueIndices, int[] compareIndices) {
        // In date mode the reference value is drawn as a horizontal line across the upper panel
        // scale instead of the comparison series.
        if (useDates) {
            float refY = yScales[0].map(getReferenceValue());
            canvas.drawLine(axisLayout.getFirstValue(1), refY, axisLayout.getLastValue(1), refY, primaryLinePaint);
        } else if (compareTimeKeys != null && compareValues != null) {
            ChartUtils.drawLineSeries(canvas, xScale, compareTimeKeys, yScales[0], compareValues, compareIndices, primaryLinePaint);
        }
        if (timeKeys != null && values != null) {
            ChartUtils.drawLineSeries(canvas, xScale, timeKeys, yScales[0], values, valueIndices, secondaryLinePaint);
        }
        int bottomY = (int) (axisLayout.valueAt(1) - (axisLayout.valueAt(1) - axisLayout.keyAt(1)) / 2.0F);
        double[] barDomain = {-1.0, 1.0};
        // The bar domain is made symmetric around zero so the zero line sits at the panel middle:
        // -3..5 becomes -5..5 and -8..2 becomes -8..8; one missing end mirrors the other, and no
        // range at all gives -1..1.
        if (crossIndices != null && diffValues != null) {
            int start = crossIndices.size();
            int[] diffIndices = computeIndexBounds(diffValues);
            barDomain = ChartUtils.computeRange(diffIndices[0], diffIndices[1], diffValues, null);
            if (barDomain == null) {
                barDomain = new double[]{-1.0, 1.0};
            } else if (Double.isNaN(barDomain[0]) && Double.isNaN(barDomain[1])) {
                barDomain[0] = -1.0;
                barDomain[1] = 1.0;
            } else if (Double.isNaN(barDomain[0])) {
                barDomain[0] = -Math.abs(barDomain[1]);
                barDomain[1] = Math.abs(barDomain[1]);
            } else if (Double.isNaN(barDomain[1])) {
                barDomain[1] = Math.abs(barDomain[0]);
                barDomain[0] = -Math.abs(barDomain[0]);
            } else if (Math.abs(barDomain[0]) > Math.abs(barDomain[1])) {
                barDomain[1] = Math.abs(barDomain[0]);
                barDomain[0] = -Math.abs(barDomain[0]);
            } else {
                barDomain[1] = Math.abs(barDomain[1]);
                barDomain[0] = -Math.abs(barDomain[1]);
            }
            int barWidth = 0;
            // Half bar width is one twenty-fourth of the pixel distance between the first two hour
            // marks, e.g. 60 pixels apart gives 2; with fewer than two hour marks it is 0.
            if (sessionHours != null && sessionHours.size() >= 2) {
                float startX = xScale.map(timeMapper.positionOf(sessionHours.get(0) * 100));
                float endX = xScale.map(timeMapper.positionOf(sessionHours.get(1) * 100));
                barWidth = (int) (Math.abs(endX - startX) / 24.0F);
            }
            yScales[1].setDomain(barDomain[0], barDomain[1]);
            // crossIndices and diffValues are filled in step by setData, so index i of one matches
            // index i of the other; the cast needs Double elements.
            for (int i = 0; i < start; i++) {
                int x = (int) xScale.map(crossIndices.get(i));
                double diff = (Double) diffValues.get(i);
                int y = (int) yScales[1].map(diff);
                Rect rect = new Rect();
                // Positive bars rise from the zero line and negative bars hang below it; a zero or
                // NaN difference leaves the Rect empty.
                if (diff > 0.0) {
                    barPaint.setColor(positiveColor);
                    rect.set(x - barWidth, y, x + barWidth, bottomY);
                } else if (diff < 0.0) {
                    barPaint.setColor(negativeColor);
                    rect.set(x - barWidth, bottomY, x + barWidth, y);
                }
                canvas.drawRect(rect, barPaint);
            }
        }
        // Labels the bar panel with its top, zero and bottom values, which read 1, 0 and -1 when
        // there is no difference data.
        canvas.drawText(formatValue(barDomain[1]), axisLayout.getLastValue(1) + 4, axisLayout.keyAt(1), textPaint);
        canvas.drawText(formatValue(0), axisLayout.getLastValue(1) + 4, bottomY, textPaint);
        canvas.drawText(formatValue(barDomain[0]), axisLayout.getLastValue(1) + 4, axisLayout.valueAt(1), textPaint);
    }

    /**
     * Works on clones of both series so the name rewriting below edits copies; a failed clone
     * leaves that series null and it is treated as absent. setRanges has to have run first for the
     * slot lookups and the x domain.
     */
    public void setData(PriceSeries primaryClone, PriceSeries compareClone) {
        timeKeys.clear();
        compareTimeKeys.clear();
        crossIndices.clear();
        values = null;
        compareValues = null;

        PriceSeries primary = null;
        PriceSeries secondary = null;
        try {
            if (primaryClone != null) {
                primary = primaryClone.clone();
            }
            if (compareClone != null) {
                secondary = compareClone.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (primary != null && primary.size() > 0) {
            List<String> primaryNames;
            primaryNames = primary.getNames();
            if (useDates) {
                // Trace for a stamp ending 0130: six hours back gives the previous day's stamp
                // ending 1930, and adding 600 to that number gives one ending 2530.
                DateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

                // Stamps up to 06:00 belong to the previous day's session, as hours 24 and later
                for (int i = 0; i < primaryNames.size(); i++) {
                    String stamp = primaryNames.get(i);
                    if (stamp.length() > 4 && TextUtils.isDigitsOnly(stamp)) {
                        int hour = Integer.valueOf(stamp.substring(stamp.length() - 4, stamp.length()));
                        if (hour <= 600) {
                            try {
                                java.util.Date parsed = new SimpleDateFormat("yyyyMMddHHmm").parse(stamp);
                                primaryNames.set(i, "" + (Long.valueOf(format.format(new Date(parsed.getTime() - 6 * 3600L * 1000)))
                                        + 10 * 60));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                primary.setNames(primaryNames);
                // When the final two names differ in their first eight characters, the final entry
                // is removed from the series.
                if (primaryNames.size() > 1) {
                    String last = primaryNames.get(primaryNames.size() - 2);
                    String second_last = primaryNames.get(primaryNames.size() - 1);
                    if (second_last.length() > 8 && last.length() > 8) {
                        if (!last.substring(0, 8).equals(second_last.substring(0, 8)))
                            primary.removeEntry(primaryNames.size() - 1);
                    }
                }
            }
            // The last four characters of each name are read as HHMM, e.g. one ending 0945 maps
            // through the slot for 945; names with non-digits there make parseInt throw.
            int count = primary.size();
            for (int i = 0; i < count; i++) {
                String name1 = primaryNames.get(i);
                int time1 = Integer.parseInt(name1.substring(name1.length() - 4));
                int idx1 = timeMapper.positionOf(time1);
                timeKeys.add(idx1);
            }
            values = primary.getCloses();
        }
        // The x domain was set by setRanges, so its span bounds the slot walk below.
        double[] xDomain = xScale.getDomain();
        if (useDates) {
            // The flat reference series shares the primary keys; a NaN reference leaves no
            // comparison series, and the comparison input is ignored in date mode.
            double referenceValue = getReferenceValue();
            if (!Double.isNaN(referenceValue)) {
                List<Double> synthetic = new ArrayList<>();
                for (int i = 0; i < timeKeys.size(); i++) {
                    synthetic.add(referenceValue);
                }
                compareTimeKeys.addAll(timeKeys);
                compareValues = synthetic;
            }
        } else if (secondary != null && secondary.size() > 0) {
            List<String> secondaryNames = secondary.getNames();
            int count2 = secondary.size();
            for (int i = 0; i < count2; i++) {
                String name2 = secondaryNames.get(i);
                int time2 = Integer.parseInt(name2.substring(name2.length() - 4));
                int idx2 = timeMapper.positionOf(time2);
                compareTimeKeys.add(idx2);
            }
            compareValues = secondary.getCloses();
        }
        // Walks slots 1 through the domain span, keeping only those inside valueRanges; the
        // running last values start at -3.0, meaning none seen yet, and are carried forward across
        // slots that lack data.
        List<Double> diffs = new ArrayList<>();
        if (xScale != null) {
            int domainSpan = (int) (xDomain[1] - xDomain[0]);
            double lastPrimary = -3.0;
            double lastSecondary = -3.0;
            double diffValue = 0.0;
            for (int i = 0; i < domainSpan; i++) {
                int xIndex = i + 1;
                if (!isInRange(xIndex)) {
                    continue;
                }
                // Each slot appears once in the walk, so crossIndices and diffs grow together and
                // stay parallel.
                if (!crossIndices.contains(xIndex)) {
                    crossIndices.add(xIndex);
                }
                int primaryIndex = timeKeys.indexOf(xIndex);
                int secondaryIndex = compareTimeKeys.indexOf(xIndex);
                boolean hasPrimary = primaryIndex >= 0;
                boolean hasSecondary = secondaryIndex >= 0;
                // Example: slot 10 has primary 5.0 and comparison 4.0, giving 1.0; slot 11 has
                // only comparison 4.5, giving 5.0 - 4.5 = 0.5; slot 12 has neither but later data
                // exists, so 0.5 repeats.
                if (hasPrimary && hasSecondary) {
                    lastPrimary = (Double) values.get(primaryIndex);
                    lastSecondary = (Double) compareValues.get(secondaryIndex);
                    diffValue = lastPrimary - lastSecondary;
                } else if (!hasPrimary && hasSecondary) {
                    lastSecondary = (Double) compareValues.get(secondaryIndex);
                    if (lastPrimary != -3.0 && lastPrimary != 0.0) {
                        diffValue = lastPrimary - lastSecondary;
                    } else {
                        diffValue = 0.0;
                    }
                } else if (hasPrimary && !hasSecondary) {
                    lastPrimary = (Double) values.get(primaryIndex);
                    // Before any comparison value is seen, outside date mode the reference value
                    // stands in and is remembered as the last comparison value; in date mode the
                    // difference is 0.
                    if (lastSecondary == -3.0) {
                        if (!useDates) {
                            lastSecondary = getReferenceValue();
                            diffValue = lastPrimary - lastSecondary;
                        } else {
                            diffValue = 0.0;
                        }
                    } else if (lastSecondary != 0.0) {
                        diffValue = lastPrimary - lastSecondary;
                    } else {
                        diffValue = 0.0;
                    }
                } else if (lastPrimary == -3.0 || lastSecondary == -3.0 || (!hasValueAbove(timeKeys, xIndex) && !hasValueAbove(compareTimeKeys, xIndex))) {
                    diffValue = 0.0;
                } else if (lastPrimary == 0.0 || lastSecondary == 0.0) {
                    diffValue = 0.0;
                } else {
                    diffValue = lastPrimary - lastSecondary;
                }

                diffs.add(diffValue);
            }
            diffValues = diffs;
        }
        dataLoaded = true;
    }

    /**
     * Passing null returns formatValue to plain toString output.
     */
    public void setNumberFormat(DecimalFormat format) {
        numberFormat = format;
    }

    /**
     * Read by setRanges and setData, so it must be set before either is called to take effect.
     */
    public void setUseDates(boolean enabled) {
        useDates = enabled;
    }

    /**
     * Read when setData builds the date-mode line or the start-of-day fallback, and again on each
     * draw.
     */
    public void setReferenceText(String text) {
        referenceText = text;
    }

    public void setRanges(TimeRange primary, TimeRange secondary) {
        rangeCurrent = primary;
        rangeCompare = secondary;
        // These defaults stay only when no range is chosen below, e.g. both ranges null, or date
        // mode with no primary range.
        int openStart = 930, openEnd = 1200, closeStart = 1300, closeEnd = 1600;
        // Merged ranges are used only outside date mode, and only when the two ranges overlap or
        // touch or one of them is missing. Otherwise the primary range is used on its own.
        if (!useDates && (secondary == null || primary == null || MarketUtil.parseIntOrDefault(primary.getOpenTime()) <= MarketUtil.parseIntOrDefault(secondary.getCloseTime()))) {
            TimeRange merged = mergeRanges(primary, secondary);
            if (merged != null) {
                openStart = MarketUtil.parseIntOrDefault(merged.getOpenTime());
                openEnd = MarketUtil.parseIntOrDefault(merged.getMorningCloseTime());
                closeStart = MarketUtil.parseIntOrDefault(merged.getAfternoonOpenTime());
                closeEnd = MarketUtil.parseIntOrDefault(merged.getCloseTime());
            }
        } else if (primary != null) {
            openStart = MarketUtil.parseIntOrDefault(primary.getOpenTime());
            openEnd = MarketUtil.parseIntOrDefault(primary.getMorningCloseTime());
            closeStart = MarketUtil.parseIntOrDefault(primary.getAfternoonOpenTime());
            closeEnd = MarketUtil.parseIntOrDefault(primary.getCloseTime());
        }

        // The mapper must be set before the positionOf conversions below and before setData looks
        // up slot positions.
        timeMapper.setRanges(5, openStart, openEnd, closeStart, closeEnd);
        int[][] rangePairs;
        // Equal morning close and afternoon open, e.g. 930/1130/1130/1500, give one continuous
        // session for the hour marks.
        if (openEnd == closeStart) {
            rangePairs = new int[][]{{openStart, closeEnd}};
        } else {
            rangePairs = new int[][]{{openStart, openEnd}, {closeStart, closeEnd}};
        }
        sessionHours = ChartUtils.TimeSegments.collectHours(rangePairs);

        xScale.setDomain(0.0, timeMapper.total());
        // Intervals are rewritten in place from HHMM to slot positions so isInRange can compare
        // them directly with slot keys.
        valueRanges = buildValueRanges(primary, secondary);
        if (valueRanges != null) {
            for (int[] pair : valueRanges) {
                for (int i = 0; i < pair.length; i++) {
                    pair[i] = timeMapper.positionOf(pair[i]);
                }
            }
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // bounds is null until the first layout, so the first call flags a change; later calls
        // flag one only when the new bounds differ from the last copy.
        boundsChanged = !getBounds().equals(bounds);
    }

}
