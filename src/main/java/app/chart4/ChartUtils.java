/*
 * Static helpers for drawing chart series on an Android Canvas: they build preset Paint and
 * gradient objects, compute and widen numeric value ranges, measure text through one shared Rect,
 * and turn data lists into line and filled paths. Each data value reaches the screen through a
 * CoordinateMapper. A LinearScale can serve as that mapper, with its domain taken from
 * computeRange or extendRange and padded by ensureMinSpan, and its range set to the pixel span.
 * TimeSegments maps HHMM clock times onto a unit axis that skips the gap between sessions, and
 * SeriesBuffer holds parallel int key and value arrays.
 */
package app.chart4;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ChartUtils {
    /**
     * Shared scratch Rect for textHeight and textWidth; each locks on it so two concurrent
     * measurements cannot overwrite each other's bounds before they are read.
     */
    static Rect sTextBounds = new Rect();

    /**
     * Adjusts range in place: a NaN lower bound resets it to [0, 1]; otherwise a span below the
     * minimum widens both ends by that minimum. The minimum is minSpan[0] only when exactly one
     * value is passed, else 0.001. Example: [5, 5] with no minSpan becomes [4.999, 5.001].
     */
    public static boolean ensureMinSpan(double range[], double... minSpan) {
        if (Double.isNaN(range[0])) {
            range[0] = 0;
            range[1] = 1;
            return true;
        }
        double minimum = minSpan != null && minSpan.length == 1 ? minSpan[0] : 0.001;
        double span = range[1] - range[0];
        if (span < minimum) {
            range[0] = range[0] - minimum;
            range[1] = range[1] + minimum;
            return true;
        }
        return true;
    }

    public static Paint newFillPaint(int color, boolean antialias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        // Stroke width is one unit scaled by AppHelper.getFontScale() and AppHelper.density; with
        // FILL_AND_STROKE the stroke also grows the filled shape by half that width on each side.
        paint.setStrokeWidth(1 * AppHelper.getFontScale() * AppHelper.density);
        return paint;
    }

    public static GradientDrawable newGradientDrawable(int[] colors) {
        // Colors run top to bottom. No bounds are set here, so the caller must give the drawable
        // bounds before drawing it, for example when it is passed as the fillPaint of
        // drawSeriesWithBase.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    public static Paint newStrokePaint(int color, boolean antialias, PathEffect effect, boolean scaleStroke) {
        Paint paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // With scaleStroke false the width is a fixed 1 pixel; otherwise it uses the same density
        // and font-scale product as the other paints.
        float strokeWidth = scaleStroke ? AppHelper.density * (1 * AppHelper.getFontScale()) : 1.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(effect);
        return paint;
    }

    public static Paint newTextPaint(int color, boolean antialias, float textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(1 * AppHelper.getFontScale() * AppHelper.density);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Same as drawSeriesWithBase with no horizontal shift.
     */
    public static <X, Y> void drawSeries(Canvas canvas, 
                                         CoordinateMapper<X> xMapper, List<? extends X> xData, 
                                         CoordinateMapper<Y> yMapper, List<? extends Y> yData, 
                                         int[] range, Paint linePaint, Object fillPaint, float zeroY) {
        drawSeriesWithBase(canvas, xMapper, xData, yMapper, yData, range, linePaint, fillPaint, zeroY, 0.0f);
    }

    /**
     * Draws the points range[0] through range[1] inclusive: a filled area between the series and
     * the horizontal baseline zeroY, then the series line on top. xOffset shifts every x after
     * mapping. fillPaint may be a Drawable, drawn clipped to the area, or a Paint; any other
     * value, null included, draws no fill. With range[0] equal to range[1] only a vertical bar
     * from the point to zeroY is drawn; with range[1] below range[0] nothing is drawn.
     */
    public static <X, Y> void drawSeriesWithBase(Canvas canvas, 
                                               CoordinateMapper<X> xMapper, List<? extends X> xData, 
                                               CoordinateMapper<Y> yMapper, List<? extends Y> yData, 
                                               int[] range, Paint linePaint, Object fillPaint, float zeroY, float xOffset) {
        int startIdx = range[0];
        int endIdx = range[1];
        if (endIdx > startIdx) {
            Path linePath = new Path();  // Line path without fill boundary
            Path fillPath = new Path();  // Fill path with boundary to bottom
            
            // Start paths at first point; x keeps the last mapped x position
            float x = xMapper.map(xData.get(range[0])) + xOffset;
            float startY = yMapper.map(yData.get(range[0]));
            // The fill outline starts on the baseline and rises to the first point, so closing it
            // later encloses the area under the curve.
            fillPath.moveTo(x, zeroY);
            fillPath.lineTo(x, startY);
            linePath.moveTo(x, startY);
            
            if (linePaint != null) {
                // Build both paths with all data points
                for (int i = range[0] + 1; i <= range[1]; i++) {
                    // Indices past the end of either list are skipped, so a range reaching beyond
                    // the data still draws the points that exist.
                    if (xData.size() > i && yData.size() > i) {
                        try {
                            x = xMapper.map(xData.get(i)) + xOffset;
                            float y = yMapper.map(yData.get(i));
                            fillPath.lineTo(x, y);
                            linePath.lineTo(x, y);
                        } catch (Exception e) {
                            // A point whose lookup or mapping throws is left out, and both paths
                            // join its neighbours directly.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Build only fill path
                for (int i = range[0] + 1; i <= range[1]; i++) {
                    // An index beyond the lists throws inside this try, so that point is skipped
                    // the same way.
                    try {
                        x = xMapper.map(xData.get(i)) + xOffset;
                        float y = yMapper.map(yData.get(i));
                        fillPath.lineTo(x, y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // Close fill path to bottom
            fillPath.lineTo(x, zeroY);
            fillPath.close();

            // Draw fill using fillPath
            if (fillPaint instanceof Drawable) {
                // Saving before the clip and restoring to that count keeps the clip from limiting
                // later drawing on the same canvas.
                int saveCount = canvas.save();
                canvas.clipPath(fillPath);
                ((Drawable) fillPaint).draw(canvas);
                canvas.restoreToCount(saveCount);
            } else if (fillPaint instanceof Paint) {
                canvas.drawPath(fillPath, (Paint) fillPaint);
            }
            
            // Draw line using linePath (without fill boundary)
            if (linePaint != null) {
                canvas.drawPath(linePath, linePaint);
            }
        } else if (startIdx == endIdx && yData != null && startIdx >= 0 && yData.size() > startIdx) {
            try {
                float x = xMapper.map(xData.get(startIdx)) + xOffset;
                float y = yMapper.map(yData.get(startIdx));
                if (linePaint != null) {
                    // linePaint belongs to the caller, so its stroke width is raised to 4 only for
                    // this bar and then put back.
                    float originalWidth = linePaint.getStrokeWidth();
                    linePaint.setStrokeWidth(4.0f);
                    canvas.drawLine(x, y, x, zeroY, linePaint);
                    linePaint.setStrokeWidth(originalWidth);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the points range[0] through range[1] as separate segments with one paint, with no fill
     * and no x offset. When a point throws, prevX and prevY keep the last good point, so the next
     * segment spans the gap. Nothing is drawn unless range[1] exceeds range[0].
     */
    public static <X, Y> void drawLineSeries(Canvas canvas, 
                                            CoordinateMapper<X> xMapper, List<? extends X> xData, 
                                            CoordinateMapper<Y> yMapper, List<? extends Y> yData, 
                                            int[] range, Paint paint) {
        if (range[1] > range[0]) {
            float prevX = xMapper.map(xData.get(range[0]));
            float prevY = yMapper.map(yData.get(range[0]));

            for (int i = range[0] + 1; i <= range[1]; i++) {
                try {
                    float currX = xMapper.map(xData.get(i));
                    float currY = yMapper.map(yData.get(i));
                    
                    canvas.drawLine(prevX, prevY, currX, currY, paint);
                    
                    prevX = currX;
                    prevY = currY;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Widens range in place to include value and returns the same array; a NaN lower bound marks
     * it empty, so the first value sets both ends. Example: [2, 5] with 7 becomes [2, 7].
     */
    public static double[] extendRange(double[] range, double value) {
        if (!Double.isNaN(range[0])) {
            range[0] = Math.min(range[0], value);
            range[1] = Math.max(range[1], value);
        } else {
            range[0] = value;
            range[1] = value;
        }
        return range;
    }

    /**
     * Folds data[startIdx..endIdx] into range, creating a [NaN, NaN] pair when range is null.
     * endIdx is capped at the last index and null or NaN entries are ignored, so if nothing usable
     * is found the bounds stay as passed in. Example: [3, null, 8, NaN, 1] over 0..10 gives [1,
     * 8].
     */
    public static double[] computeRange(int startIdx, int endIdx, List<? extends Number> data, double[] range) {
        if (range == null) {
            range = new double[]{Double.NaN, Double.NaN};
        }
        if (data == null || data.isEmpty()) {
            return range;
        }
        int maxIdx = Math.min(endIdx, data.size() - 1);
        for (int i = startIdx; i <= maxIdx; i++) {
            Number value = data.get(i);
            if (value != null && !Double.isNaN(value.doubleValue())) {
                if (Double.isNaN(range[0])) {
                    range[0] = value.doubleValue();
                } else {
                    range[0] = Math.min(range[0], value.doubleValue());
                }
                if (Double.isNaN(range[1])) {
                    range[1] = value.doubleValue();
                } else {
                    range[1] = Math.max(range[1], value.doubleValue());
                }
            }
        }
        return range;
    }

    public static int textHeight(Paint paint, String text) {
        synchronized (sTextBounds) {
            // Null or empty text is replaced so getTextBounds always receives a non-null string of
            // length zero or more.
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            paint.getTextBounds(text, 0, text.length(), sTextBounds);
            return sTextBounds.height();
        }
    }

    public static int textWidth(Paint paint, String text) {
        synchronized (sTextBounds) {
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            paint.getTextBounds(text, 0, text.length(), sTextBounds);
            // This is the width of the tight glyph bounds, which can differ from the advance width
            // that Paint.measureText reports.
            return sTextBounds.width();
        }
    }

    /**
     * Linear mapping between a data domain and a pixel range. slope stores domain units per pixel,
     * so map divides by it and inverseMap multiplies. Example: domain [0, 100] and range [0, 200]
     * give slope 0.5; map(50) = 0 + 50 / 0.5 = 100 and inverseMap(100) = 0 + 100 * 0.5 = 50. A
     * range given high-to-low, as for a downward y axis, makes slope negative.
     */
    public static class LinearScale implements CoordinateMapper<Number> {
        protected double[] domain = new double[2];
        protected float[] range = new float[2];
        protected double slope;

        /**
         * The domain defaults to [0, 1]; slope is only computed by setRange or setDomain, so one
         * of them must run before map or inverseMap.
         */
        public LinearScale() {
            domain[0] = 0;
            domain[1] = 1;
        }

        protected void updateSlope() {
            // Equal range ends would divide by zero, so slope becomes NaN and every map result is
            // NaN until the range is set again.
            if (range[1] != range[0]) {
                slope = (domain[1] - domain[0]) / (double) (range[1] - range[0]);
            } else {
                slope = Double.NaN;
            }
        }

        public float[] getRange() {
            // Returns copies, so callers cannot change the scale without going through the setters
            // that keep slope in step.
            return range.clone();
        }

        public double[] getDomain() {
            return domain.clone();
        }

        public void setRange(float min, float max) {
            range[0] = min;
            range[1] = max;
            updateSlope();
        }

        public void setDomain(double min, double max) {
            domain[0] = min;
            domain[1] = max;
            updateSlope();
        }

        @Override
        public float map(Number x) {
            return (float) (range[0] + (x.doubleValue() - domain[0]) / slope);
        }

        public Number inverseMap(float y) {
            return domain[0] + (y - range[0]) * slope;
        }
    }

    /**
     * Turns one data value into a pixel coordinate along one axis for the drawing methods.
     */
    public interface CoordinateMapper<T> {
        float map(T x);
    }

    /**
     * Parallel int arrays of keys and values indexed by position, plus two standalone ints; the
     * arrays are sized once in the constructor, and an index outside them throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class SeriesBuffer {
        private int[] keys;
        private int[] values;
        private int capacity;
        private int firstValue;
        private int lastValue;

        public SeriesBuffer(int capacity) {
            this.keys = new int[capacity];
            this.values = new int[capacity];
            this.capacity = capacity;
        }

        public int valueAt(int index) {
            return this.values[index];
        }

        public int getCapacity() {
            return this.capacity;
        }

        public int getFirstValue(int index) {
            return this.firstValue;
        }

        public int getLastValue(int index) {
            return this.lastValue;
        }

        public void setValue(int index, int value) {
            this.values[index] = value;
        }

        public void setFirstValue(int value) {
            this.firstValue = value;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public void setLastValue(int value) {
            this.lastValue = value;
        }

        public void setKey(int index, int value) {
            this.keys[index] = value;
        }

        public int keyAt(int index) {
            return this.keys[index];
        }
    }

    /**
     * Maps clock times written as HHMM integers onto a continuous axis of fixed-minute units that
     * covers one or two sessions and drops the time between them. setRanges must run before
     * positionOf or total, since both read ranges and cumulative.
     */
    public static class TimeSegments {
        private int[][] ranges;
        private int[] cumulative;
        private int minutesPerUnit = 5;

        /**
         * Example: 930 becomes 9 * 60 + 30 = 570 minutes.
         */
        public static int toMinutes(int timeInt) {
            return (timeInt / 100) * 60 + (timeInt % 100);
        }

        /**
         * Lists the whole hours to label across the sessions, each pair an HHMM start and end.
         * Example: {{930, 1130}, {1300, 1500}} gives [10, 11, 13, 14, 15]: the first session skips
         * 9 because it starts at 9:30, and 13 comes from the check below because the previous
         * session ended off the hour.
         */
        public static ArrayList<Integer> collectHours(int[][] sessions) {
            ArrayList<Integer> hoursList = new ArrayList<>();
            int prevEnd = 0;
            for (int i = 0; i < sessions.length; i++) {
                int start = sessions[i][0];
                int startHour = start / 100;
                int endHour = sessions[i][1] / 100;
                
                // prevEnd starts at 0, so this branch never fires for the first session.
                if (start % 100 == 0 && prevEnd % 100 != 0) {
                    hoursList.add(startHour);
                }
                
                // The first session includes its start hour when it begins on a whole hour
                int hr = (i == 0 && startHour * 100 == sessions[i][0]) ? startHour : startHour + 1;
                for (; hr <= endHour; hr++) {
                    // The contains check keeps each hour once when sessions overlap or touch.
                    if (!hoursList.contains(hr)) {
                        hoursList.add(hr);
                    }
                }
                
                prevEnd = sessions[i][1];
            }
            return hoursList;
        }

        /**
         * Integer division drops a partial unit: 7 minutes at 5 per unit is 1.
         */
        protected int unitsBetween(int start, int end) {
            return (end - start) / minutesPerUnit;
        }

        public int total() {
            return cumulative[cumulative.length - 1];
        }

        /**
         * Converts an HHMM time to units from the start of the first range, adding the units of
         * all earlier ranges. With setRanges(5, 930, 1130, 1300, 1500), cumulative is [24, 48]:
         * 1000 maps to 6, 1400 to 24 + 12 = 36, the break time 1200 to 24, 930 to 0 and 1600 to
         * 48.
         */
        public int positionOf(int time) {
            int minutes = toMinutes(time);
            int pos = 0;
            int idx = findRangeIndex(minutes);
            
            if (idx < 0) {
                // A negative index encodes how many ranges lie before the time, so the position is
                // the end of the last of them, or 0 if none.
                int offset = -idx - 1;
                if (offset > 0) {
                    pos = cumulative[offset - 1];
                }
            } else if (idx > 0) {
                pos = cumulative[idx - 1] + unitsBetween(ranges[idx][0], minutes);
            } else {
                pos = unitsBetween(ranges[idx][0], minutes);
            }
            return pos;
        }

        /**
         * Returns i when minutes falls in (start, end] of range i, or -i - 1 when it is at or
         * before the start of range i; a time exactly on a start counts as before that range,
         * which gives the same position. Past all ranges it returns -ranges.length - 1.
         */
        protected int findRangeIndex(int minutes) {
            for (int i = 0; i < ranges.length; i++) {
                if (minutes > ranges[i][0] && minutes <= ranges[i][1]) {
                    return i;
                }
                if (minutes <= ranges[i][0]) {
                    return -i - 1;
                }
            }
            return -ranges.length - 1;
        }

        public void setRanges(int minutesInUnit, int start1, int end1, int start2, int end2) {
            minutesPerUnit = minutesInUnit;
            
            // Touching sessions are merged into one range, e.g. 930-1130 and 1130-1500 become the
            // single range 570-900 minutes.
            if (end1 == start2) {
                ranges = new int[][]{{toMinutes(start1), toMinutes(end2)}};
            } else {
                ranges = new int[][]{{toMinutes(start1), toMinutes(end1)}, {toMinutes(start2), toMinutes(end2)}};
            }
            
            // cumulative[i] is the unit count of ranges 0 through i, so the last entry is what
            // total() returns.
            cumulative = new int[ranges.length];
            cumulative[0] = unitsBetween(ranges[0][0], ranges[0][1]);
            
            for (int i = 1; i < cumulative.length; i++) {
                cumulative[i] = cumulative[i - 1] + unitsBetween(ranges[i][0], ranges[i][1]);
            }
        }
    }
}
