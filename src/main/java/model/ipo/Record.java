/*
 * Five public string fields with no behavior; each stays null until the parser assigns it.
 */
package model.ipo;

/**
 * One row of the data-code 18 table (app.quote5.Decoder18Parser): the five value columns after the
 * two key columns; a column left empty in the row stays null.
 */
public class Record {

   public String value1;

   public String value2;

   public String value3;

   public String value4;

   public String value5;
}
