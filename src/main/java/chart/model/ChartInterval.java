/*
 * Pairs each bar period with a Calendar field and a count. From these it derives the time pattern,
 * the formatter and a truncator that snaps any time to the start of its bar. fromCode turns feed
 * period codes into these constants. Each constant also holds a default zone, set through
 * setTimeZone, which getDateFormat and truncator use when given null. Because that zone lives on
 * an enum constant, it is shared by every user of that interval.
 */
package chart.model;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A chart's bar period. The HK feed names them I1..I60 and I100/I101/I102 (day, week, month;
 * I103..I105 for index charts), the US feed 1I..60I, 1D, 1W and 1M (UsCoreHelper.getPeriodCode).
 */
public enum ChartInterval {
    MIN_1(1, Calendar.MINUTE), MIN_3(3, Calendar.MINUTE), MIN_5(5, Calendar.MINUTE),
    MIN_15(15, Calendar.MINUTE), MIN_30(30, Calendar.MINUTE), MIN_60(60, Calendar.MINUTE),
    DAY(1, Calendar.DATE), WEEK(1, Calendar.WEEK_OF_YEAR), MONTH(1, Calendar.MONTH);

    /** Cuts a time down to the start of the bar that holds it. */
    public interface Truncator {
        long truncate(long time);
    }

    private final int count;
    private final int unit;
    private TimeZoneType timeZone = TimeZoneType.defaultZone();

    ChartInterval(int count, int unit) {
        this.count = count;
        this.unit = unit;
    }

    public boolean isIntraday() {
        return unit == Calendar.MINUTE;
    }

    /** The intervals shorter than an hour. */
    public boolean isMinuteInterval() {
        return isIntraday() && count < 60;
    }

    /** Bars that group several base bars are keyed by their period start. */
    public boolean usesGroupTime() {
        // For example MIN_5, MIN_60, WEEK and MONTH use group time, while MIN_1 and DAY do not.
        return this != MIN_1 && this != DAY;
    }

    public String getPattern() {
        return isIntraday() ? "yyyyMMddHHmm" : "yyyyMMdd";
    }

    /** The zone used when getDateFormat is given none. */
    public void setTimeZone(TimeZoneType timeZone) {
        // A null zone is ignored and the current default kept.
        if (timeZone != null) this.timeZone = timeZone;
    }

    public DateFormat getDateFormat(TimeZoneType zone) {
        return (zone == null ? timeZone : zone).getFormatter(getPattern());
    }

    public Truncator truncator(final TimeZoneType zone) {
        return new Truncator() {
            @Override
            public long truncate(long time) {
                // The zone is read on every call, so a later setTimeZone changes what an existing
                // truncator built with a null zone returns.
                Calendar cal = Calendar.getInstance((zone == null ? timeZone : zone).getTimeZone());
                cal.setTimeInMillis(time);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                if (isIntraday()) {
                    int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                    // Rounds the minutes since midnight down to a multiple of count. For example
                    // MIN_15 at 10:37 is 637 minutes; 637 % 15 = 7, giving 630, which is 10:30.
                    // MIN_60 at the same time gives 10:00.
                    minutes -= minutes % count;
                    cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
                    cal.set(Calendar.MINUTE, minutes % 60);
                    return cal.getTimeInMillis();
                }
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                // The week start is the Calendar's first day of week, taken from the default
                // locale. The day moves within the current week, and DAY only falls through to
                // midnight.
                if (unit == Calendar.WEEK_OF_YEAR) cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                else if (unit == Calendar.MONTH) cal.set(Calendar.DAY_OF_MONTH, 1);
                return cal.getTimeInMillis();
            }
        };
    }

    /** The interval a HK (I5, I5S, I100NS...) or US (5I, 1D...) period code names, or null. */
    public static ChartInterval fromCode(String code) {
        if (code == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^I(\\d+)").matcher(code);
        if (m.find()) {
            int n = Integer.parseInt(m.group(1));
            if (n == 100 || n == 103) return DAY;
            if (n == 101 || n == 104) return WEEK;
            if (n == 102 || n == 105) return MONTH;
            return minutes(n);
        }
        // The US form must be only digits and one unit letter. The count matters only for I, so 2D
        // still gives DAY. A digit run beyond the int range makes parseInt throw
        // NumberFormatException.
        m = java.util.regex.Pattern.compile("^(\\d+)([IDWM])$").matcher(code);
        if (!m.find()) return null;
        switch (m.group(2)) {
            case "I": return minutes(Integer.parseInt(m.group(1)));
            case "D": return DAY;
            case "W": return WEEK;
            default: return MONTH;
        }
    }

    private static ChartInterval minutes(int n) {
        for (ChartInterval interval : values()) {
            // For example n = 60 finds MIN_60; a count with no intraday constant, such as 2,
            // returns null.
            if (interval.isIntraday() && interval.count == n) return interval;
        }
        return null;
    }
}
