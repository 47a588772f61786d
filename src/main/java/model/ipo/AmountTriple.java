/*
 * Type whose constructor takes an amount, broker fee and stamp duty.
 */
package model.ipo;

public class AmountTriple {

   public AmountTriple(Double amount, Double brokerFee, Double stampDuty) {
   }
}
