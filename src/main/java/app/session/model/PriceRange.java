/*
 * Holds high, open, low and close as boxed Doubles, each starting null.
 */
package app.session.model;

public class PriceRange {
    public Double high;
    public Double open;
    public Double low;
    public Double close;
}
