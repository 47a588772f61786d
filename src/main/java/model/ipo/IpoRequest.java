/*
 * IPO request fields. The code starts as "0" and the other fields as empty strings.
 */
package model.ipo;

import java.util.ArrayList;

public class IpoRequest {
   public String code = "0";

   public String stockCode = "";

   public String accountNo = "";

   public String remark = "";

   public IpoRequest() {
      new ArrayList<>();
   }
}
