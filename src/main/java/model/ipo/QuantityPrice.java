/*
 * Pairs a public integer quantity with a public double price.
 */
package model.ipo;

public class QuantityPrice {

   public int quantity;

   public double price;
}
