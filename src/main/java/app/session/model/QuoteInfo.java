/*
 * Holds a symbol with boxed bid and ask prices, all starting null.
 */
package app.session.model;

public class QuoteInfo {
    public String symbol;
    public Double bid;
    public Double ask;
}
