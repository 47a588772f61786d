/*
 * Both halves are null until set and are stored as given; nothing here splits the text.
 */
package app.model;

/** The two halves of a "first|second" value (app.trade.DelimitedPairParser, bid/ask quantity). */
public class PairValue {
    private String first;
    private String second;

    public String getFirst() { return first; }
    public void setFirst(String first) { this.first = first; }
    public String getSecond() { return second; }
    public void setSecond(String second) { this.second = second; }
}
