/*
 * Binds each market to a time zone id and builds date formatters in that zone. fromCode picks the
 * zone through ChartDataUtil.isUsStock, and a null code falls to HONG_KONG like any non-US code.
 * getFormatter fixes Locale.US, so formatted digits and names do not follow the device locale.
 * getTimeZone looks the zone up again on every call.
 */
package chart.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.chart.indicator3.ChartDataUtil;

/** The market time zone a chart's times are read and shown in: New York for US codes, Hong Kong for the rest. */
public enum TimeZoneType {
    HONG_KONG("Asia/Hong_Kong"),
    NEW_YORK("America/New_York");

    private final String zoneId;

    TimeZoneType(String zoneId) {
        this.zoneId = zoneId;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(zoneId);
    }

    public static TimeZoneType defaultZone() {
        return HONG_KONG;
    }

    public static TimeZoneType fromCode(String code) {
        return code != null && ChartDataUtil.isUsStock(code) ? NEW_YORK : HONG_KONG;
    }

    /** A new formatter (formatters are not thread safe) for the pattern in this zone. */
    public DateFormat getFormatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(getTimeZone());
        return format;
    }
}
