/*
 * All fields are final and set once in the constructor, so an entry never changes. The
 * two-argument constructor marks the entry as not dollar format.
 */
package app.model;

/**
 * One tagged raw value of a quote field, as the app.trade parsers read it (getTag, getValue); dollar
 * format marks the "$"-separated option values that DollarRateParser splits.
 */
public class RawEntry {
    private final String tag;
    private final String value;
    private final boolean dollarFormat;

    public RawEntry(String tag, String value) {
        this(tag, value, false);
    }

    public RawEntry(String tag, String value, boolean dollarFormat) {
        this.tag = tag;
        this.value = value;
        this.dollarFormat = dollarFormat;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public boolean isDollarFormat() {
        return dollarFormat;
    }
}
