/*
 * Public fields for an IPO entry's date, stock code and name.
 */
package model.ipo;

public class IpoRecord {

   public String date;

   public String stockCode;

   public String stockName;
}
