/*
 * Holds public mutable fields set by the constructor. Nothing checks that the two indices differ
 * or lie within the list.
 */
package app.network;

/**
 * One code that moved in a sorted list: its position in the previous result and in the new one.
 */
public class QuoteItem {
    public String code;
    public int fromIndex;
    public int toIndex;

    public QuoteItem(String code, int fromIndex, int toIndex) {
        this.code = code;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }
}
