/*
 * Normalises feed codes into keys and classifies them. toKey trims the code, and toRequestCode is
 * that same trim. isAhCode and getCodeType both work on the trimmed code, so " USDHKD " and
 * "USDHKD" classify alike.
 */
package market.util;

/**
 * Keys of the sort feed's rows (app.sort.SortProcessor): the code as the row names it, without the
 * blanks a padded CSV column may carry, is the key its quote results are filed under.
 */
public class CodeKeys {
    public static String toKey(String symbol) {
        return symbol == null ? null : symbol.trim();
    }

    /**
     * The security type of a core code, as the chart servlets are picked by it (DayChartSubscriber):
     * 8 forex (six letters, e.g. USDHKD), 2 index (a dotted code of an index family, e.g. HSIS.HSI, or
     * an A-share index SH000xxx/SZ399xxx), 1 futures (letters then a month digit, e.g. HSI1), else 0 stock.
     */
    public static int getCodeType(String code) {
        String c = toRequestCode(code);
        // A null code, or one that is blank after trimming, gives -1.
        if (c == null || c.isEmpty()) return -1;
        if (c.matches("[A-Z]{6}")) return 8;
        // && binds before ||, so any SH000 or SZ399 code is an index, and so is a dotted code
        // unless it starts with "US."; "US.X" falls through to the later checks and ends as 0.
        if (c.matches("(SH000|SZ399)\\d+") || c.contains(".") && !c.startsWith("US.")) return 2;
        // Exactly one trailing digit: "HSI1" gives 1, while "HSI12" gives 0.
        if (c.matches("[A-Z]+\\d")) return 1;
        return 0;
    }

    /** An A-share code (SH/SZ): the chart request flags it as the A side of the AH pair market. */
    public static boolean isAhCode(String code) {
        String c = toRequestCode(code);
        return c != null && c.matches("(SH|SZ)\\d{6}");
    }

    /** The code as the chart servlets take it: the key of the code. */
    public static String toRequestCode(String code) {
        return toKey(code);
    }
}
