/*
 * Static helpers for a market-data UI: region-specific calendars and date formats, lenient parsing
 * that logs failures and returns a sentinel, CSV line splitting, and number formatting as fixed
 * decimals, percents, K/M/B, Chinese ten-thousand and hundred-million units, or file sizes.
 * Fixed-scale output goes through formatDecimalSigned's BigDecimal.setScale, while unit formats
 * use the HALF_UP DecimalFormat from createDecimalFormat. Language-dependent entry points pick
 * English or Chinese units by SettingHelper.checkLan(SettingHelper.ENG). splitCsvLine drives
 * parseQuotedField and parseUnquotedField, each of which appends one field to the shared result
 * list and returns where the next field starts.
 */
package com.talrotia.library.android.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.log.Logger;
import app.resources.ResIds;

import com.talrotia.library.external.utils.SettingHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StringUtil {

    /*<-- Date calendar for particular locale and time-zone -->*/
    @Keep
    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        // Region 0 selects Locale.CHINA with a fixed GMT+08:00 offset.
        return getSimpleDateFormat(pattern, 0);
    }

    @Keep
    public static Calendar getCalendar(){
        return getCalendar(0);
    }

    /**
     * Region 1 gives Locale.US in America/New_York, which follows daylight saving; region 2 gives
     * Locale.US in GMT; any other value, 0 included, falls back to Locale.CHINA at GMT+08:00.
     */
    @Keep
    public static Calendar getCalendar(int regionHKUS){
        Locale locale = Locale.CHINA;
        String timezone = "GMT+08:00";

        if(regionHKUS == 1){//US
            locale = Locale.US;
            timezone = "America/New_York";
        }else if(regionHKUS == 2){//UK
            locale = Locale.US;
            timezone = "GMT";
        }
        return Calendar.getInstance(TimeZone.getTimeZone(timezone),locale);
    }

    /**
     * Same region mapping as getCalendar(int). A new SimpleDateFormat is returned on every call,
     * so callers never share one; an invalid pattern makes the constructor throw
     * IllegalArgumentException.
     */
    @Keep
    public static SimpleDateFormat getSimpleDateFormat(String pattern, int regionHKUS) {
        Locale locale = Locale.CHINA;
        String timezone = "GMT+08:00";

        if(regionHKUS == 1){//US
            locale = Locale.US;
            timezone = "America/New_York";
        }else if(regionHKUS == 2){//UK
            locale = Locale.US;
            timezone = "GMT";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        return sdf;
    }
    /*<-- Date calendar for particular locale and time-zone -->*/

    private static DecimalFormat createDecimalFormat(int decimalPlaces) {
        // Builds "0" plus "." and decimalPlaces zeros, e.g. 2 → "0.00"; zero or negative gives "0"
        // with no fraction. HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.5 with "0"
        // formats as "3", not "2".
        StringBuilder pattern = new StringBuilder("0");
        if (decimalPlaces > 0) {
            pattern.append(".");
            for (int i = 0; i < decimalPlaces; i++) {
                pattern.append("0");
            }
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df;
    }

    /**
     * True for null, "", whitespace-only text and the literal "null" in any case;
     * TextUtils.isEmpty handles null first, so trim() never sees it.
     */
    public static boolean isBlankOrNull(String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        } else {
            return ("null".equalsIgnoreCase(text)) || ("".equals(text.trim()));
        }
    }

    /**
     * The pattern allows an optional sign followed by any mix of digits and dots, so "-", "." and
     * "1.2.3" also return true; a later parse can still throw.
     */
    public static boolean isNumeric(String text) {
        if ((text == null) || (text.equals("")))
            return false;
        return Pattern.compile("^[-\\+]?[.\\d]*$").matcher(text).matches();
    }

    /**
     * Any failure, including null input, is passed to Logger.d and returns -1, which cannot be
     * told apart from a real -1; formatRounded depends on this sentinel.
     */
    public static double parseDoubleSafe(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            Logger.d(e);
        }
        return -1;
    }

    public static double parseDoubleOrDefault(String s, double defaultValue) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            Logger.d(e);
        }
        return defaultValue;
    }

    /**
     * Parses object.toString(), so both Strings and Numbers are accepted; returns null for null or
     * unparsable input instead of a sentinel.
     */
    public static Double parseDoubleOrNull(Object object) {
        if (object == null) {
            return null;
        }
        Double value = null;
        try {
            value = Double.parseDouble(object.toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return value;
    }

    public static float parseFloatSafe(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            Logger.d(e);
        }
        return -1;
    }

    public static double parseDouble(String s) {
        return parseDoubleSafe(s);
    }

    public static int parseInt(String text, int defaultValue) {
        return parseIntOrDefault(text, defaultValue);
    }

    public static String padZero(String input, int outputLength) {
        return padLeadingZeros(input, outputLength);
    }

    /**
     * Integer.parseInt rejects decimals and anything outside int range, so "1.5" and "3000000000"
     * both return -1.
     */
    public static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            Logger.d(e);
        }
        return -1;
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            Logger.d(e);
        }
        return defaultValue;
    }

    public static long parseLongSafe(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            Logger.d(e);
        }
        return -1;
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            Logger.d(e);
        }
        return defaultValue;
    }

    /**
     * Long.parseLong rejects a decimal point, so a Double such as 12.0 (toString "12.0") yields
     * null.
     */
    public static Long parseLongOrNull(Object object) {
        if (object == null)
            return null;
        Long value = null;
        try {
            value = Long.parseLong(object.toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return value;
    }


    /**
     * Skips only ' ' characters, not tabs; the returned index may equal text.length(), which
     * callers treat as end of line.
     */
    private static int skipSpaces(String text, int index) {
        if (index >= text.length())
            return index;
        char current;
        while (index < text.length() && (current = text.charAt(index)) == ' ')
            index++;
        return index;
    }


    /* Reads a quoted CSV field starting at index and returns the index of the next field */
    public static int parseQuotedField(List<String> result, String text, int index) {
        // index must point just past the opening quote, as splitCsvLine arranges. Scanning char
        // pairs, the field ends at a quote followed by a comma, and a doubled quote advances one
        // extra position so a single quote is kept. Trace for "a""b",c with index 1: append a,
        // skip one quote of the pair and append the other, append b, stop at the quote before the
        // comma, giving a"b; index += 2 steps over quote and comma to 'c'. If index is the last
        // character, an empty field is added and index is returned unchanged.
        StringBuffer field = new StringBuffer("");
        int len = text.length();
        int next = index + 1;
        if (next >= len) {
            result.add(field.toString());
            return index;
        }
        char char1 = text.charAt(index);
        char char2 = text.charAt(next);
        while (true) {
            if ((char1 == '"') && (char2 == ','))
                break;
            // a doubled quote stands for one quote character
            if ((char1 == '"') && (char2 == '"'))
                index++;
            field.append(char1);
            index++;
            char1 = text.charAt(index);
            next = index + 1;
            // Stops at the last character without appending it, so a closing quote at end of line
            // is dropped: "ab" yields ab, and index then moves past the end, ending splitCsvLine's
            // loop.
            if (next >= len)
                break;
            char2 = text.charAt(next);
        }
        result.add(field.toString());
        index += 2;
        return skipSpaces(text, index);
    }

    /**
     * Copies up to, but excluding, the next comma; the index++ afterwards steps over that comma.
     * Spaces after a comma are skipped, but spaces before it stay in the field, e.g. "ab ,c"
     * yields "ab " then "c".
     */
    private static int parseUnquotedField(List<String> result, String text, int index) {
        StringBuffer field = new StringBuffer("");
        int i = text.length();
        if (index >= i) {
            result.add(field.toString());
            return index;
        }
        char char1;
        while (index < i) {
            char1 = text.charAt(index);
            if (char1 == ',') {
                break;
            }
            field.append(char1);
            index++;
        }
        result.add(field.toString());
        index++;
        return skipSpaces(text, index);
    }

    /**
     * Space becomes U+3000 (12288); every other char below 0x7F is shifted by 65248 into the
     * full-width block, e.g. 'A' 0x41 → 0xFF21. Characters at or above 0x7F stay unchanged.
     */
    public static String toFullWidth(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == ' ') {
                chars[i] = (char) 12288;
            } else {
                if (ch < 0x007f) {
                    chars[i] = (char) (chars[i] + 65248);
                }
            }
        }
        return new String(chars);
    }

    /**
     * null gives "". Negative numbers recurse on their absolute value and prefix "-", so "###,###"
     * only ever sees non-negative input, e.g. -1234567 → "-1,234,567".
     */
    public static String formatWithCommas(Long number) {
        String s = "";
        if (number != null) {
            if (number >= 0)
                s = new DecimalFormat("###,###").format(number);
            else
                s = "-" + formatWithCommas(-number);
        }

        return s;
    }

    public static String formatAbbreviated(Double d, int decimalPlace, boolean isSZ, int szBoundary) {

        if (d == null || d.toString().equals("") || d.toString() == null) {
            return "";
        }
        // Values below the boundary (1,000,000, or szBoundary when isSZ) go to formatDecimalSigned
        // with mode 4, BigDecimal's ROUND_HALF_UP. At or above it the value is truncated to long,
        // and the unit is picked by magnitude, not by boundary. B pre-rounds to millions with
        // integer math: 1,234,567,890 → (1234567890+500000)/1000000 = 1235 → 1.235 → "1.235B" at 3
        // places. M pre-rounds to thousands: 2,345,678 → 2346 → "2.346M". K is reachable only when
        // szBoundary is under a million; anything under 1000 at or above the boundary reaches the
        // final "".
        if (d == 0) {
            return "0";
        }
        if (d > 0) {
            int boundary = 1000000;
            String unit = "";
            if (isSZ)
                boundary = szBoundary;
            if (d < boundary) {
                return formatDecimalSigned(d, decimalPlace, 4, false);
            } else {
                DecimalFormat df = createDecimalFormat(decimalPlace == 2 ? 2 : 3);
                long number = d.longValue();
                if (number >= 1000000000) {
                    unit = "B";
                    number = (number + 1000000 / 2) / 1000000;
                    return df.format(number / 1000.0) + unit;
                } else if (number >= 1000000) {
                    unit = "M";
                    number = (number + 1000 / 2) / 1000;
                    return df.format(number / 1000.0) + unit;
                } else if (number >= 1000) {
                    unit = "K";
                    return df.format(number / 1000.0) + unit;
                }
            }
        } else {
            // Negative input recurses on -d with a "-" prefix, so the boundary applies to the
            // absolute value.
            return "-" + formatAbbreviated(-d, decimalPlace, isSZ, szBoundary);
        }
        return "";
    }

    /**
     * At each field start, a leading quote is skipped and the quoted parser used; otherwise the
     * unquoted parser runs. Each returns the next field start. Empty text gives an empty array.
     * Example a, "b""c", → ["a", "b\"c", ""]: after "a" the space is skipped, the quoted field
     * stops at the quote-comma pair, and the trailing comma adds the last empty field.
     */
    public static String[] splitCsvLine(String text) {
        List<String> result = new ArrayList<String>();
        int itemCount = text.length();
        int i = 0;
        while (i < itemCount) {
            char char1 = text.charAt(i);
            boolean isQuoted = true;
            if ((itemCount <= 0) || ('"' != char1)) {
                isQuoted = false;
            } else {
                i++;
            }
            if (i < itemCount) {
                if (isQuoted) {
                    i = parseQuotedField(result, text, i);
                } else
                    i = parseUnquotedField(result, text, i);
            }
        }
        // The parsers stop at end of text, so a trailing comma would otherwise lose its empty
        // final field.
        if (itemCount > 0 && ',' == text.charAt(itemCount - 1)) {
            result.add("");
        }
        return result.toArray(new String[]{});
    }

    /**
     * Numeric comparison
     *
     * @param flag   true : compare -> isHigherThan, false : compare -> isLessThan
     * @param value  value to compare with the selected one
     * @param number number to compare
     */
    public static boolean compareNumeric(boolean flag, String value, String number) {
        // Equal values return false for both flags. Any parse failure, null included, prints the
        // stack trace and returns false, so false can also mean unparsable input.
        try {
            if (flag) {
                return Double.parseDouble(value) > Double.parseDouble(number);
            } else {
                return Double.parseDouble(value) < Double.parseDouble(number);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * English uses K/M/B from formatAbbreviatedUnits; every other language gets ten-thousand and
     * hundred-million units from formatChineseUnits.
     */
    public static String formatVolumeLocalized(Number number, int decimalPlace, boolean... showPlus) {
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return formatAbbreviatedUnits(number, decimalPlace, showPlus);
        }
        return formatChineseUnits(number, decimalPlace, showPlus);
    }

    /**
     * No percent sign and no brackets; leave4 becomes the plus-sign flag and rounding is HALF_UP.
     */
    public static String formatPercentPlain(Object value, int decimalDigit, boolean leave4) {
        return formatPercentWithOptions(value, decimalDigit, leave4, false, false);

    }

    /**
     * With a dot, "SH" or "SZ" before it picks a market label from AppHelper.getString2; any other
     * prefix leaves the label empty, so "HK.00700" gives " 00700". Without a dot the code is
     * zero-padded, e.g. "700" with 5 → "00700".
     */
    public static String formatStockCode(String stockCode, int length) {
        if (TextUtils.isEmpty(stockCode)) {
            return "";
        }

        String mainStr = "";
        int dotIndex = stockCode.indexOf(".");
        if (dotIndex >= 0) {
            String exc = stockCode.substring(0, dotIndex);
            if (exc.equals("SH")) {
                mainStr = AppHelper.getString2(ResIds.SH_MARKET);

            } else if (exc.equals("SZ")) {
                mainStr = AppHelper.getString2(ResIds.SZ_MARKET);
            }
            mainStr += " " + stockCode.substring(dotIndex + 1);

        } else {
            mainStr = padLeadingZeros(stockCode, length);
        }
        return mainStr;
    }

    /**
     * Refer to formatPercent(), this will control wether to add parentheses around the result
     *
     * @param value         any type of value of which will be processed by converting to String
     * @param decimalDigit  the number of decimal places
     * @param leave4        true: add a plus sign before positive values
     * @param isWithBracket true: add parentheses around the result
     * @param addRandCent   add percent sign after value
     */
    public static String formatPercentWithOptions(Object value, int decimalDigit, boolean leave4, boolean isWithBracket, boolean addRandCent) {
        // A blank result (null, "", "--", "--.000" or unparsable input) returns "" before the
        // percent sign or brackets are added. The percent is added before wrapping, e.g. 1.234, 2,
        // true, true, true → "+1.23" → "+1.23%" → "(+1.23%)".
        String s = formatDecimalWithSign(value, decimalDigit, leave4);
        if ("".equals(s)) {
            return "";
        }
        s = addRandCent ? s + "%" : s;
        return isWithBracket ? "(" + s + ")" : s;
    }

    /**
     * Format number type to decimal with trailing percent sign
     *
     * @param value        any type of value of which will be processed by converting to String
     * @param decimalDigit the number of decimal places
     * @param leave4       true: add a plus sign before positive values
     */
    public static String formatPercent(Object value, int decimalDigit, boolean leave4) {
        // Always bracketed: 1.5 with 2 digits and leave4 true gives "(+1.50%)".
        return formatPercentWithParens(value, decimalDigit, leave4, true);
    }

    /**
     * Refer to formatPercent(), this will control wether to add parentheses around the result
     *
     * @param value         any type of value of which will be processed by converting to String
     * @param decimalDigit  the number of decimal places
     * @param leave4        true: add a plus sign before positive values
     * @param isWithBracket true: add parentheses around the result
     */
    public static String formatPercentWithParens(Object value, int decimalDigit, boolean leave4, boolean isWithBracket) {
        String s = formatDecimalWithSign(value, decimalDigit, leave4);
        if ("".equals(s)) {
            return "";
        }
        s += "%";
        return isWithBracket ? "(" + s + ")" : s;
    }

    public static String padLeadingZeros(String input, int outputLength) {
        // null, "" and "-" give "". Text that Integer.valueOf rejects, such as "A123" or a value
        // beyond int range, comes back unchanged. Otherwise zeros are prepended until outputLength
        // is reached; longer input is left as is.
        if (input == null || input.equals("") || input.equals("-")) {
            return "";
        }
        try {
            int i = Integer.valueOf(input);
        } catch (NumberFormatException nfe) {
            return input;
        }
        String outputString = "";
        int inputLength = input.length();

        if (inputLength != 0) {
            for (int i = 0; i < outputLength - inputLength; i++) {
                input = "0" + input;
            }
            outputString = input;
        }
        return outputString;
    }

    public static Double parseAbbreviatedNumber(String number) {
        if (number == null) {
            return null;
        }

        // Commas are stripped first, so "1,234.5K" → 1234.5 × 1000 = 1234500.0. Only uppercase K,
        // M and B are recognised. A failed parse multiplies parseDoubleSafe's -1, e.g. "xK" →
        // -1000.0; null comes back only for null, empty or comma-only input.
        number = number.replaceAll(",", "");
        if (number.equals("")) {
            return null;
        }

        if (number.endsWith("K")) {
            return 1000 * parseDoubleSafe(number.substring(0, number.length() - 1));
        } else if (number.endsWith("M")) {
            return 1000000 * parseDoubleSafe(number.substring(0, number.length() - 1));
        } else if (number.endsWith("B")) {
            return 1000000000 * parseDoubleSafe(number.substring(0, number.length() - 1));
        }
        return parseDoubleSafe(number);
    }

    public static String formatFixed4(Object value, int decimalDigit) {
        // Mode 4 is BigDecimal.ROUND_HALF_UP; no plus sign is added.
        return formatDecimalSigned(value, decimalDigit, 4, false);
    }

    /**
     * Format number type to decimal with plus/minus sign
     *
     * @param value        any type of value of which will be processed by converting to String
     * @param decimalDigit the number of decimal places
     * @param roundingMode BigDecimal rounding mode
     * @param plusSign     true: add a plus sign before positive values
     */
    public static String formatDecimalSigned(Object value, int decimalDigit, int roundingMode, boolean plusSign) {
        // value.toString() is parsed, so Strings and Numbers both work; "", "--" and "--.000" are
        // treated as blanks. Any parse failure, such as "abc" or a Double NaN, prints the stack
        // trace and yields "". setScale pads or rounds, e.g. "2.345", 2, HALF_UP → "2.35" and "7"
        // → "7.00".
        String s = "";
        try {
            if (value == null || value.equals("") || value.equals("--.000") || value.equals("--")) {
                s = "";
            } else {
                BigDecimal amount = new BigDecimal(value.toString());
                s = amount.setScale(decimalDigit, roundingMode).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        // The plus sign only goes on values above zero, so "0.00" stays unsigned and negatives
        // keep BigDecimal's own "-".
        if (plusSign && !s.equals("") && Double.parseDouble(s) > 0)
            s = "+" + s;
        return s;
    }

    public static String formatDecimalWithSign(Object value, int decimalDigit, boolean flag) {
        return formatDecimalSigned(value, decimalDigit, 4, flag);
    }

    /**
     * null gives "". If parseDoubleSafe returns -1 (unparsable text, or a genuine -1), the text
     * comes back unformatted. With 3 digits, values above 999.999 drop to 2, e.g. 1234.5678 →
     * "1234.57".
     */
    public static String formatRounded(Object value, int decimalDigit) {
        if (value == null)
            return "";
        String s = value.toString();
        double d = parseDoubleSafe(s);
        if (d == -1) {
            return s;
        }

        int ii = decimalDigit;

        if (decimalDigit == 3 && d > 999.999) {
            ii = 2;
        }
        return formatFixed4(s, ii);
    }

    /* Handles formatting into billions */
    private static String formatBillions(Number number, int decimalPlace, boolean... showPlus) {
        // Always divides by one billion, whatever the size, e.g. 250,000,000 with 2 places →
        // "0.25B". With 0 places the double is rounded through BigDecimal HALF_UP, so 2.5e9 →
        // "3B". The plus sign is only applied when decimalPlace is not 0. Negative input recurses
        // without showPlus, and zero gives "0".
        if (number == null) {
            return "";
        }
        double amount;
        try {
            amount = Double.valueOf(number.toString());
        } catch (Exception nfe) {
            return "";
        }
        DecimalFormat df = createDecimalFormat(decimalPlace);
        if (amount > 0) {
            Double v2 = amount / 1000000000;
            String result = "";
            if (decimalPlace == 0) {
                BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
            } else {
                result = df.format(v2) + "B";
                if (showPlus != null && showPlus.length > 0 && showPlus[0]) {
                    result = "+" + result;
                }
            }
            return result;
        } else if (amount < 0) {
            return "-" + formatBillions(-amount, decimalPlace);
        } else {
            return "0";
        }
    }

    /**
     * ≥ 100,000,000 divides by 1e8 with the hundred-million unit; ≥ 10,000 divides by 1e4 with the
     * ten-thousand unit; smaller values stay raw. With 0 places they get UNIT_SMALL_AMOUNT,
     * otherwise no unit. Example: 123456789 with 2 places → 1.23456789 → "1.23" plus the
     * hundred-million unit.
     */
    public static String formatChineseUnits(Number number, int decimalPlace, boolean... showPlus) {
        if (number == null || number.toString().equals("")) {
            return "";
        }
        double amount;
        try {
            amount = Double.valueOf(number.toString());
        } catch (Exception nfe) {
            return "";
        }
        DecimalFormat df = createDecimalFormat(decimalPlace);
        if (amount > 0) {
            String result = "";
            if (amount >= 100000000) {
                Double v2 = amount / 100000000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + AppHelper.getString2(ResIds.UNIT_HUNDRED_MILLION);
                } else {
                    result = df.format(v2) + AppHelper.getString2(ResIds.UNIT_HUNDRED_MILLION);
                }
            } else if (amount >= 10000) {
                Double v2 = amount / 10000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + AppHelper.getString2(ResIds.UNIT_TEN_THOUSAND);
                } else {
                    result = df.format(v2) + AppHelper.getString2(ResIds.UNIT_TEN_THOUSAND);
                }
            } else {
                Double v2 = amount;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + AppHelper.getString2(ResIds.UNIT_SMALL_AMOUNT);
                } else {
                    result = "" + df.format(v2);
                }
            }
            // The plus sign applies in every branch here; negatives recurse without showPlus, so
            // they never get one.
            if (showPlus != null && showPlus.length > 0 && showPlus[0]) {
                result = "+" + result;
            }
            return result;
        } else if (amount < 0) {
            return "-" + formatChineseUnits(-amount, decimalPlace);
        } else {
            return "0";
        }
    }

    /**
     * Only the largest unit is used: billions in English, hundred-millions otherwise, with no
     * smaller tiers.
     */
    public static String formatUnitsByLanguage(Number number, int decimalPlace, boolean... showPlus) {
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return formatBillions(number, decimalPlace, showPlus);
        }
        return formatChineseBillions(number, decimalPlace, showPlus);
    }

    /**
     * Tiers are B from 1e9, M from 1e6 and K from 1e3, each divided down and formatted with
     * HALF_UP, e.g. 1,234,567 with 2 places → "1.23M". With 0 places the double is rounded through
     * BigDecimal.
     */
    public static String formatAbbreviatedUnits(Number number, int decimalPlace, boolean... showPlus) {
        if (number == null) {
            return "";
        }
        double amount;
        try {
            amount = Double.valueOf(number.toString());
        } catch (Exception nfe) {
            return "";
        }

        DecimalFormat df = createDecimalFormat(decimalPlace);

        if (amount > 0) {
            String result = "";
            if (amount >= 1000000000) {
                Double v2 = amount / 1000000000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
                } else {
                    result = df.format(v2) + "B";
                }
            } else if (amount >= 1000000) {
                Double v2 = amount / 1000000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + "M";
                } else {
                    result = df.format(v2) + "M";
                }
            } else if (amount >= 1000) {
                Double v2 = amount / 1000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + "K";
                } else {
                    result = df.format(v2) + "K";
                }
            } else {
                // Below 1000 the value is lifted by about 0.0001 (a float literal widened to
                // double) before rounding, e.g. 2.675 with 2 places becomes 2.6751… and formats as
                // "2.68".
                Double v2 = amount + 0.0001f;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = "" + amount2.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else {
                    result = "" + df.format(v2);
                }
            }
            // showPlus is read without a null check; an omitted varargs argument arrives as an
            // empty array. Negatives recurse without it.
            if (showPlus.length > 0 && showPlus[0]) {
                result = "+" + result;
            }
            return result;
        } else if (amount < 0) {
            return "-" + formatAbbreviatedUnits(-amount, decimalPlace);
        } else {
            return "0";
        }
    }

    /**
     * This function is used to convert huge value into text of million/billion format (e.g. 1.5 billion)
     *
     * @param presetStr    input parameter, formatted string with comma
     * @param decimalPlace decimal place
     * @param showPlus     plus sign if the value exceeds zero
     * @return formatted string of approximate converted value
     */
    public static String formatAbbreviatedString(String presetStr, int decimalPlace, boolean... showPlus) {
        // Commas are stripped before parsing. Positive values have only B and M tiers; anything
        // under a million prints as a plain number after the 0.0001 lift, so "5,000" with 2 places
        // → "5000.00". Negatives go to formatAbbreviatedUnits, which has a K tier, so "-5,000" →
        // "-5.00K". Zero always gives "0.00".
        if (presetStr == null) {
            return "";
        }

        if (presetStr.contains(","))
            presetStr = presetStr.replace(",", "");

        double amount;

        try {
            amount = Double.valueOf(presetStr);
        } catch (Exception nfe) {
            return "";
        }

        DecimalFormat df = createDecimalFormat(decimalPlace);

        if (amount > 0) {
            String result = "";
            if (amount >= 1000000000) {
                Double v2 = amount / 1000000000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
                } else {
                    result = df.format(v2) + "B";
                }
            } else if (amount >= 1000000) {
                Double v2 = amount / 1000000;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + "M";
                } else {
                    result = df.format(v2) + "M";
                }
            } else {
                Double v2 = amount + 0.0001f;
                if (decimalPlace == 0) {
                    BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                    result = "" + amount2.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else {
                    result = "" + df.format(v2);
                }
            }
            if (showPlus != null && showPlus.length > 0 && showPlus[0]) {
                result = "+" + result;
            }
            return result;
        } else if (amount < 0) {
            return "-" + formatAbbreviatedUnits(-amount, decimalPlace);
        } else {
            return "0.00";
        }
    }

    public static String formatShortNumber(Number number, int decimalPlace) {
        if (number == null)
            return "";

        // longValue truncates, so 999.9 → "999". Every negative is below 1000 and prints as a
        // plain integer, e.g. -5000 → "-5000".
        if (number.longValue() < 1000) {
            return "" + number.longValue();
        }
        return formatAbbreviatedUnits(number, decimalPlace);
    }

    public static String formatNonZeroNumber(Number number, int decimalPlace) {
        // Values that truncate to 0, such as 0.7, give "". Below 10,000 they print as plain
        // integers, so the K tier only starts at 10,000, e.g. 12345 with 1 place → "12.3K".
        if ((number == null) || (number.longValue() == 0))
            return "";

        if (number.longValue() < 10000) {
            return "" + number.longValue();
        }

        return formatAbbreviatedUnits(number, decimalPlace);
    }

    /**
     * Format file size
     *
     * @param fileSize file size (bytes)
     */
    public static String formatFileSize(Object fileSize) {
        // The value is parsed from fileSize + "", so null or non-numeric input throws
        // NumberFormatException to the caller. Units step by 1024 with one decimal, e.g. 1536 →
        // "1.5K" and 1073741824 → "1.0G"; negatives give "0.0B".
        DecimalFormat df = createDecimalFormat(1);
        Double sizeDbl = Double.valueOf(fileSize + "");
        if (sizeDbl < 0) {
            return "0.0B";
        } else if (sizeDbl >= 1073741824) {
            return df.format(sizeDbl / 1073741824) + "G";
        } else if (sizeDbl >= (1024 * 1024)) {
            return df.format(sizeDbl / (1024 * 1024)) + "M";
        } else if (sizeDbl >= 1024) {
            return df.format(sizeDbl / 1024) + "K";
        } else {
            return df.format(sizeDbl) + "B";
        }
    }

    /**
     * Always divides by 1e8, e.g. 50,000,000 with 2 places → "0.50" plus the hundred-million unit.
     * The plus sign is only applied when decimalPlace is not 0; negatives recurse without
     * showPlus, and zero gives "0".
     */
    private static String formatChineseBillions(Number number, int decimalPlace, boolean... showPlus) {
        if (number == null || number.toString().equals("")) {
            return "";
        }
        double amount;
        try {
            amount = Double.valueOf(number.toString());
        } catch (Exception nfe) {
            return "";
        }
        DecimalFormat df = createDecimalFormat(decimalPlace);
        if (amount > 0) {
            String result = "";
            Double v2 = amount / 100000000;
            if (decimalPlace == 0) {
                BigDecimal amount2 = new BigDecimal(v2.doubleValue());
                result = amount2.setScale(0, BigDecimal.ROUND_HALF_UP) + AppHelper.getString2(ResIds.UNIT_HUNDRED_MILLION);
            } else {
                result = df.format(v2) + AppHelper.getString2(ResIds.UNIT_HUNDRED_MILLION);
                if (showPlus != null && showPlus.length > 0 && showPlus[0]) {
                    result = "+" + result;
                }
            }
            return result;
        } else if (amount < 0) {
            return "-" + formatChineseBillions(-amount, decimalPlace);
        } else {
            return "0";
        }
    }

}
