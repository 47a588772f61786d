/*
 * Subclasses build column comparators from these helpers. Every helper passes its result through
 * dir, so the one natural flag set by setDescending flips all of them at once. The exception is
 * the placement of empty values in compareNonEmpty.
 */
package app.core2;

import java.text.Collator;

/**
 * Base of the trade lists' column comparators: each compare* helper orders by its key and falls
 * back to the tie-breaker. The sort pages call setDescending(true) for their "A" (ascending) code,
 * so true keeps the natural order and false reverses it.
 */
public abstract class SortComparator {
    private boolean natural = true;
    /**
     * Uses the collator of the default locale at construction time, so compareLocalized orders
     * text by that locale's rules rather than by character codes.
     */
    private final Collator collator = Collator.getInstance();

    public void setDescending(boolean flag) {
        natural = flag;
    }

    private int dir(int result) {
        return natural ? result : -result;
    }

    private static int text(String a, String b) {
        // Null is treated as an empty string, so null and "" compare equal and sort before any
        // other text.
        return (a == null ? "" : a).compareTo(b == null ? "" : b);
    }

    private static Double number(String s) {
        try {
            // Thousands separators and surrounding spaces are removed first, so " 1,234.5 " parses
            // as 1234.5. Anything unparsable gives null.
            return Double.valueOf(s.replace(",", "").trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Numbers before text; two numbers by value, otherwise by text. */
    private static int numericOrText(String a, String b) {
        Double x = a == null ? null : number(a), y = b == null ? null : number(b);
        // Trace: "10" against "9" compares 10.0 with 9.0 and is positive, whereas text order would
        // put "10" first. "5" against "abc" gives -1 before any direction is applied.
        if (x != null && y != null) return Double.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return text(a, b);
    }

    public int compareNumeric(String a, String b) {
        return dir(numericOrText(a, b));
    }

    public int compareNumericThenText(String a, String b, String tieA, String tieB) {
        int r = numericOrText(a, b);
        // The tie-breaker is consulted only when the keys are equal, and the direction is applied
        // to the tie-breaker's result too.
        return dir(r != 0 ? r : text(tieA, tieB));
    }

    public int compareLocalized(String a, String b) {
        return dir(collator.compare(a == null ? "" : a, b == null ? "" : b));
    }

    public int compareLocalizedThenText(String a, String b, String tieA, String tieB) {
        int r = collator.compare(a == null ? "" : a, b == null ? "" : b);
        return dir(r != 0 ? r : text(tieA, tieB));
    }

    public int compareStringThenText(String a, String b, String tieA, String tieB) {
        int r = text(a, b);
        return dir(r != 0 ? r : text(tieA, tieB));
    }

    public int compareDoubleThenText(double a, double b, String tieA, String tieB) {
        int r = Double.compare(a, b);
        return dir(r != 0 ? r : text(tieA, tieB));
    }

    public int compareDoubleThenInt(double a, double b, int tieA, int tieB) {
        int r = Double.compare(a, b);
        return dir(r != 0 ? r : Integer.compare(tieA, tieB));
    }

    public int compareIntegerThenInt(int a, int b, int tieA, int tieB) {
        int r = Integer.compare(a, b);
        return dir(r != 0 ? r : Integer.compare(tieA, tieB));
    }

    public int compareLong(Long a, Long b) {
        // Null values count as zero, so null ties with 0.
        return dir(Long.compare(a == null ? 0L : a, b == null ? 0L : b));
    }

    public int compareLongThenText(Long a, Long b, String tieA, String tieB) {
        int r = Long.compare(a == null ? 0L : a, b == null ? 0L : b);
        return dir(r != 0 ? r : text(tieA, tieB));
    }

    /** Empty values always go last, whatever the direction; others by text. */
    public int compareNonEmpty(String a, String b) {
        boolean ea = a == null || a.isEmpty(), eb = b == null || b.isEmpty();
        // The result is returned before dir is applied, which keeps empty values at the end in
        // both directions. Two empty values compare equal.
        if (ea || eb) return ea == eb ? 0 : (ea ? 1 : -1);
        return dir(text(a, b));
    }
}
