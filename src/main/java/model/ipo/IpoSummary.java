/*
 * Public fields for one IPO's currency, code, name and status.
 */
package model.ipo;

public class IpoSummary {

   public String ccy;

   public String code;

   public String name;

   public String status;
}
