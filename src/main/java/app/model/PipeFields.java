/*
 * Starts as an empty array, not null; setValues stores the given array itself.
 */
package app.model;

/** The "|"-separated fields of a memo field (app.trade.PipeListParser), as given. */
public class PipeFields {
    private String[] values = new String[0];

    public String[] getValues() { return values; }
    public void setValues(String[] values) { this.values = values; }
}
