/*
 * Draws a single-series bar chart with date labels along the bottom, a centered legend swatch, six
 * horizontal grid lines and abbreviated value labels on the left. setData stores reversed copies
 * of the value strings and date labels and marks the data dirty. setBounds flags a layout change
 * when the new bounds differ from those cached at the last layout. Each draw lays out the plot
 * area if the bounds changed, rebuilds the numeric series if data is dirty, fits the value axis
 * from zero up, then paints axes and labels before the bars. Theme colors and text sizes are read
 * from the current activity at construction, so one must be current then.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.chart4.ChartUtils;
import app.calendar.CalendarMenuFragment;
import app.resources.ResIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Layout state is kept in the shared axisX buffer: its first and last values are the plot's left
 * and right pixel edges, key 0 is the top and value 0 the bar baseline, and both scales map into
 * that rectangle.
 */
public class PriceChartDrawable extends Drawable {
    /**
     * Copy of the bounds taken at the last layout; setBounds compares against it to decide whether
     * layoutAxes must run again. It is null until the first layout, so the first setBounds always
     * flags a change.
     */
    Rect bounds;
    boolean boundsChanged;
    private boolean dataDirty;
    private final int indexMain;
    private final int indexSecondary;
    private final int indexThird;
    private final int indexFourth;
    /**
     * Holds the position of every label, 0 to n-1, rebuilt by loadData.
     */
    private List<Integer> indexes;
    private DecimalFormat axisDecimalFormat;
    private List<String> xLabels;
    private List<String> yLabels;
    private Paint gridPaint;
    double[] range;
    /**
     * Single slot for the parsed values; it is null when no labels are set, which makes drawBars
     * return without drawing.
     */
    private List<Double>[] series;
    private Paint barPaint;
    private String barStr;
    private Paint fillPaint;
    private Paint strokePaint;
    private String volStr;
    private Paint labelPaint;
    public ChartUtils.LinearScale xScale;
    /**
     * Both value scales get the same pixel range, but only index 0 receives a domain and is used
     * for mapping.
     */
    public ChartUtils.LinearScale[] yScales;
    public ChartUtils.SeriesBuffer axisX;

    public PriceChartDrawable(int barColorFlag) {
        super();
        this.indexMain = 0;
        this.indexSecondary = 1;
        this.indexThird = 2;
        this.indexFourth = 3;
        this.xLabels = new ArrayList<>();
        this.yLabels = new ArrayList<>();
        this.range = new double[6];
        TypedArray a = AppHelper.currentActivity.obtainStyledAttributes(new int[]{
                ResIds.AttrIds.chartAxisTextColor,
                ResIds.AttrIds.chartBarColorPrimary,
                ResIds.AttrIds.chartBarColorSecondary,
                ResIds.AttrIds.chartBarColorTertiary,
                ResIds.AttrIds.chartValueTextColor,
                ResIds.AttrIds.chartLegendTextColor,
                ResIds.AttrIds.chartGridLineColor
                
        });
        int colorIndicatorLabel = a.getColor(0, Color.WHITE);
        int colorBar1 = a.getColor(1, Color.WHITE);
        int colorBar2 = a.getColor(2, Color.WHITE);
        int colorBar3 = a.getColor(3, Color.WHITE);
        int colorTextValue = a.getColor(4, Color.WHITE);
        int colorIndicatorPrice = a.getColor(5, Color.WHITE);
        int colorGridLine = a.getColor(6, Color.WHITE);
        a.recycle();
        this.axisX = new ChartUtils.SeriesBuffer(1);
        this.axisX.setCapacity(1);
        this.xScale = new ChartUtils.LinearScale();
        this.yScales = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale(), new ChartUtils.LinearScale()};
        this.series = new ArrayList[1];
        this.gridPaint = ChartUtils.newFillPaint(colorGridLine, false);
        this.labelPaint = ChartUtils.newTextPaint(colorIndicatorLabel, true, AppHelper.getFontScale() * 11.5f * AppHelper.density);
        this.fillPaint = ChartUtils.newTextPaint(colorIndicatorPrice, true, AppHelper.getFontScale() * 14 * AppHelper.density);
        // Locale.ROOT keeps '.' as the decimal separator so the formatted text parses back as a
        // number in any locale; the round trip rounds grid values to three decimals.
        this.axisDecimalFormat = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        this.indexes = new ArrayList(75);
        this.barPaint = new Paint();
        this.barPaint.setAntiAlias(true);
        this.barPaint.setTextSize(AppHelper.getFontScale() * 11.5f * AppHelper.density);
        // Flag 0 selects the primary bar color, 2 the secondary, 1 or 3 the tertiary; any other
        // value leaves barPaint at Paint's default color. barPaint also draws the legend swatch
        // and the value-axis labels.
        if (barColorFlag == 0) {
            this.barPaint.setColor(colorBar1);
        } else if (barColorFlag == 2) {
            this.barPaint.setColor(colorBar2);
        } else if (barColorFlag == 1 || barColorFlag == 3) {
            this.barPaint.setColor(colorBar3);
        }
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setTextSize(AppHelper.getFontScale() * 11.5f * AppHelper.density);
        this.strokePaint.setColor(colorTextValue);
        this.volStr = AppHelper.getString2(ResIds.StringIds.volumeLabel);
        this.barStr = AppHelper.getString2(ResIds.StringIds.priceLabel);
    }

    private void updateSeriesRange(Canvas canvas, int[] range) {
        // Receives the clamped index window from drawChart; element 1 of the result becomes the
        // top of the value domain, and the bottom is fixed at zero so bars grow up from the
        // baseline.
        double[] seriesRange = ChartUtils.computeRange(range[0], range[1], this.series[0], null);
        this.yScales[0].setDomain(0, seriesRange[1]);
    }

    private void drawAxes(Canvas canvas) {
        int h = ChartUtils.textHeight(labelPaint, "27/01");
        // Date labels sit one text height plus 2 px below the bar baseline.
        float yAxis = this.axisX.valueAt(0) + h + 2;

        float x;
        for (int i = 0; i < xLabels.size(); i++) {
            // Only every third label is drawn (indexes 0, 3, 6, ...), centered under its bar and
            // clamped so it never starts left of x = 0.
            if (i % 3 == 0) {
                String label = this.xLabels.get(i);
                x = xScale.map(Integer.valueOf(i));
                canvas.drawText(label, Math.max(0, x - ChartUtils.textWidth(labelPaint, label) / 2), yAxis, labelPaint);
            }
        }

        int volHeight = ChartUtils.textHeight(fillPaint, volStr);
        int l = ChartUtils.textWidth(fillPaint, volStr);

        float y = 0;
        // The legend baseline sits below the date row by the legend text height plus 3.3 scaled
        // dp.
        y = yAxis + volHeight + AppHelper.getFontScale() * 3.3F * AppHelper.density;
        float legendWidth = AppHelper.getFontScale() * 10 * AppHelper.density;
        AppHelper.getFontScale();
        CalendarMenuFragment provider = AppHelper.dataProvider;
        float gap = AppHelper.getFontScale() * 4 * AppHelper.density;
        AppHelper.getFontScale();
        CalendarMenuFragment sameProvider = AppHelper.dataProvider;
        // Centers swatch plus text by halving the width left after the text, the 10 dp swatch and
        // another 10 dp; the swatch spans from 8 dp above the legend baseline to 3 dp above it.
        x = bounds.left + (bounds.width() - l - legendWidth - AppHelper.getFontScale() * 10 * AppHelper.density) / 2;
        canvas.drawRect(x, y - gap - AppHelper.getFontScale() * 4 * AppHelper.density, x + legendWidth, y - AppHelper.getFontScale() * 3 * AppHelper.density, this.barPaint);
        canvas.drawText(volStr, x + (legendWidth + 2), y, fillPaint);
        float[] yRange = this.yScales[0].getRange();
        double[] yDomain = this.yScales[0].getDomain();
        // yRange[0] is the baseline and yRange[1] the top, so the pixel step is positive and lines
        // climb upward while values step up from the domain's bottom of 0. Example: domain 0 to
        // 1000 gives grid labels for 0, 200, 400, 600, 800 and 1000.
        float everyY = (yRange[0] - yRange[1]) / 5;
        double everyD = (yDomain[1] - yDomain[0]) / 5;
        for (int i = 0; i < 6; i++) {
            y = yRange[0] - i * everyY;
            canvas.drawLine(this.axisX.getFirstValue(0), y, this.axisX.getLastValue(0), y, this.gridPaint);
            double d = i * everyD;
            // Grid lines are always drawn; their value labels appear only once data has been set.
            if (yLabels.size() > 0) {
                String axisGetStringForValue;
                // English uses abbreviated units, other languages Chinese-style units, both with
                // two decimals.
                if (SettingHelper.checkLan(SettingHelper.ENG)) {
                    axisGetStringForValue = StringUtil.formatAbbreviatedUnits(StringUtil.parseDoubleSafe(this.axisDecimalFormat.format(d)), 2);
                } else {
                    axisGetStringForValue = StringUtil.formatChineseUnits(StringUtil.parseDoubleSafe(this.axisDecimalFormat.format(d)), 2);
                }
                // Right-aligned 5 px left of the plot edge; y + h/2 roughly centers the text on
                // its line, and the min keeps the bottom label from dropping below the baseline.
                canvas.drawText(axisGetStringForValue, this.axisX.getFirstValue(0) - 5 - ChartUtils.textWidth(this.barPaint, axisGetStringForValue), Math.min(this.axisX.valueAt(0)
                        , y + h / 2), this.barPaint);
            }
        }
    }

    private void drawBars(Canvas canvas, int[] range) {
        if (this.series[0] == null) {
            return;
        }

        float x1;
        float y;
        int baseline = this.axisX.valueAt(0);
        float barWidth;
        for (int i = 0; i < this.series[0].size(); i++) {
            x1 = xScale.map(Integer.valueOf(i));
            y = this.yScales[0].map(this.series[0].get(i));
            // Half-width is 20% of the pixel step between adjacent indexes minus 1, so a bar fills
            // about 40% of its slot. Example: a 51 px step gives a half-width of 10 and a 20 px
            // bar; the max keeps it non-negative when the step is under 1 px.
            barWidth = Math.max(0, this.xScale.map(Integer.valueOf(1)) - this.xScale.map(Integer.valueOf(0)) - 1);
            barWidth *= 0.2f;
            // Each bar runs from its mapped value down to the baseline, so a value of 0 yields a
            // zero-height rect.
            canvas.drawRect(x1 - barWidth, y, x1 + barWidth, baseline, this.barPaint);
        }

    }

    private void loadData() {
        // Rebuilds from the reversed lists: index list, x domain and parsed values.
        this.indexes.clear();
        this.series[0] = null;
        this.xScale.setDomain(0, 1);
        if (this.xLabels != null && xLabels.size() > 0) {
            // Domain -1 to n leaves one empty slot at each end. Example: 5 labels give domain
            // -1..5, so bars sit at 0..4 with a full slot of margin on both sides.
            this.xScale.setDomain(-1, xLabels.size());
            for (int i = 0; i < this.xLabels.size(); i++) {
                this.indexes.add(i);
            }
            this.series[0] = new ArrayList();
            Double d;
            // Values come from yLabels, so its length, not that of xLabels, sets how many bars are
            // drawn.
            for (String v : this.yLabels) {
                d = StringUtil.parseDoubleSafe(v);
                this.series[0].add(d);
            }
        }
    }

    private void layoutAxes(Canvas canvas) {
        // copyBounds returns a new Rect, so later setBounds calls do not alter this cached copy.
        this.bounds = this.copyBounds();
        this.axisX.setCapacity(1);
        // The left margin leaves room for a value label as wide as "0000.000" plus 4 px; the right
        // margin is the width of "0000".
        this.axisX.setFirstValue(this.bounds.left + 4 + ChartUtils.textWidth(this.barPaint, "0000.000"));
        this.axisX.setLastValue(this.bounds.right - ChartUtils.textWidth(this.barPaint, "0000"));
        this.axisX.setKey(0, this.bounds.top + 4);
        // The baseline is the bottom minus the date row height, the legend text height and two 10
        // px gaps.
        this.axisX.setValue(0, this.bounds.bottom - ChartUtils.textHeight(labelPaint, "27/01") - 10 - (ChartUtils.textHeight(fillPaint, volStr) + 10));
        int barHeight = this.axisX.valueAt(0) - this.axisX.keyAt(0);
        // The value scale maps onto the baseline down to the top plus 1/20 of the plot height, so
        // the largest value stops 5% below the top. Example: top 4 and baseline 404 give the pixel
        // range 404 to 24.
        this.yScales[0].setRange(this.axisX.valueAt(0), this.axisX.keyAt(0) + barHeight / 20f);
        this.yScales[1].setRange(this.axisX.valueAt(0), this.axisX.keyAt(0) + barHeight / 20f);
        this.xScale.setRange(this.axisX.getFirstValue(0), this.axisX.getLastValue(0));
    }

    protected void drawChart(Canvas canvas) {
        // Layout must come before the size check, since bounds is only assigned by layoutAxes.
        if (this.boundsChanged) {
            this.layoutAxes(canvas);
        }
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        if (this.dataDirty) {
            this.loadData();
        }

        double[] minMax = this.xScale.getDomain();
        // Without data the window comes from the default 0..1 domain: (int)(0 - 1.0) = -1 and
        // (int)(1 + 1.5) = 2, clamped to 0..1 below. With data it becomes the full index range
        // 0..size-1.
        int[] range = new int[]{(int) (minMax[0] - 1.0), (int) (minMax[1] + 1.5)};
        List<Double> series = this.series[0];
        if (series != null) {
            range[0] = 0;
            range[1] = series.size() - 1;
        }
        // Clamps to the rounded x domain; with 5 values the domain -1..5 leaves the window 0..4
        // unchanged.
        this.updateSeriesRange(canvas, new int[]{Math.max(range[0], (int) Math.round(minMax[0])), Math.min(range[1], (int) Math.round(minMax[1]))});
        // Axes are drawn first so the bars paint over the grid lines.
        this.drawAxes(canvas);
        this.drawBars(canvas, range);
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawChart(canvas);
    }

    public void setData(List<String> yLabels, List<String> xLabels) {
        // Copies both lists so later changes by the caller have no effect, then reverses them so
        // the first given entry ends up at the right end; parsing waits for the next draw.
        this.yLabels.clear();
        this.xLabels.clear();
        this.yLabels.addAll(yLabels);
        this.xLabels.addAll(xLabels);
        Collections.reverse(this.yLabels);
        Collections.reverse(this.xLabels);
        this.dataDirty = true;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Compared after super.setBounds so getBounds already holds the new values.
        this.boundsChanged = !getBounds().equals(this.bounds);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
