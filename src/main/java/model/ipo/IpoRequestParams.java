/*
 * Type constructed from purpose, value, name and type strings.
 */
package model.ipo;

public class IpoRequestParams {

   public IpoRequestParams(String purpose, String value, String name, String type) {
   }
}
