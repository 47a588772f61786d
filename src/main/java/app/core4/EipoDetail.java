/*
 * Holds one IPO application's detail as a plain bean: the detail screen fills it field by field
 * from a server reply and reads it back when binding its views. No setter checks, converts or
 * derives anything, so an unset number stays 0.0 and an unset text stays null. Names and remarks
 * come in three language variants for the reader to choose between. Margin amounts sit beside the
 * plain amounts, and the detail screen shows them only when isMargin is "Y".
 */
package app.core4;

import java.io.Serializable;

public class EipoDetail implements Serializable {

    private String stockCode;
    /**
     * Three name variants. The detail screen picks one by the language setting and falls back to
     * the Tw variant for any other language.
     */
    private String stockNameEn;
    private String stockNameCn;
    private String stockNameTw;
    /**
     * Currency put before the application, refund, deposit, loan, estimated interest and total
     * amounts on the detail screen. The handling fee carries its own currency instead.
     */
    private String stockCcy;
    /**
     * Kept as a double even though the detail screen shows it through formatQuantity.
     */
    private double quantity;
    private double appAmt;
    /**
     * The allotted share and refund amount are shown only when status is "L".
     */
    private double allottedShare;
    private double refundAmt;
    private String handlingFeeCcy;
    private double handlingFee;
    /**
     * Status code. "P" shows the unsubscribe button on the detail screen, and "L" shows the
     * allotted-share and refund rows.
     */
    private String status;
    /**
     * Remark variants. The one picked for the language is replaced by the not-available text when
     * it is blank.
     */
    private String remarkEn;
    private String remarkCn;
    private String remarkTw;

    private double estIntAmt;

    private double totalAmountPayment;

    /**
     * Compared to "Y" and "N" ignoring case. Any other value, null included, leaves the margin
     * label empty and the margin rows unset.
     */
    private String isMargin;
    /**
     * Margin ratio, deposit, loan and rate are parsed from the reply like the other numbers but
     * are displayed only for isMargin "Y".
     */
    private double marginRatio;
    private double depositAmt;
    private double loanAmt;
    private double intRate;

    /**
     * Kept as text, unlike the other figures. It is parsed only at display time, so a missing or
     * non-numeric value shows the not-available text instead of failing the parse.
     */
    private String clientIntDay;

    public void setDepositAmt(double depositAmt) {
        this.depositAmt = depositAmt;
    }

    public void setEstIntAmt(double estIntAmt) {
        this.estIntAmt = estIntAmt;
    }

    public void setHandlingFee(double handlingFee) {
        this.handlingFee = handlingFee;
    }

    public void setHandlingFeeCcy(String handlingFeeCcy) {
        this.handlingFeeCcy = handlingFeeCcy;
    }

    public void setIntRate(double intRate) {
        this.intRate = intRate;
    }

    public void setIsMargin(String isMargin) {
        this.isMargin = isMargin;
    }

    public void setLoanAmt(double loanAmt) {
        this.loanAmt = loanAmt;
    }

    public void setMarginRatio(double marginRatio) {
        this.marginRatio = marginRatio;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setRefundAmt(double refundAmt) {
        this.refundAmt = refundAmt;
    }

    public void setRemarkCn(String remarkCn) {
        this.remarkCn = remarkCn;
    }

    public void setRemarkEn(String remarkEn) {
        this.remarkEn = remarkEn;
    }

    public void setRemarkTw(String remarkTw) {
        this.remarkTw = remarkTw;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStockCcy(String stockCcy) {
        this.stockCcy = stockCcy;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockNameCn(String stockNameCn) {
        this.stockNameCn = stockNameCn;
    }

    public void setStockNameEn(String stockNameEn) {
        this.stockNameEn = stockNameEn;
    }

    public void setStockNameTw(String stockNameTw) {
        this.stockNameTw = stockNameTw;
    }

    public void setTotalAmountPayment(double totalAmountPayment) {
        this.totalAmountPayment = totalAmountPayment;
    }

    public double getAllottedShare() {
        return allottedShare;
    }

    public double getAppAmt() {
        return appAmt;
    }

    public String getClientIntDay() {
        return clientIntDay;
    }

    public double getDepositAmt() {
        return depositAmt;
    }

    public double getEstIntAmt() {
        return estIntAmt;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public String getHandlingFeeCcy() {
        return handlingFeeCcy;
    }

    public double getIntRate() {
        return intRate;
    }

    public String getIsMargin() {
        return isMargin;
    }

    public double getLoanAmt() {
        return loanAmt;
    }

    public double getMarginRatio() {
        return marginRatio;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getRefundAmt() {
        return refundAmt;
    }

    public String getRemarkCn() {
        return remarkCn;
    }

    public String getRemarkEn() {
        return remarkEn;
    }

    public String getRemarkTw() {
        return remarkTw;
    }

    public String getStatus() {
        return status;
    }

    public String getStockCcy() {
        return stockCcy;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockNameCn() {
        return stockNameCn;
    }

    public String getStockNameEn() {
        return stockNameEn;
    }

    public String getStockNameTw() {
        return stockNameTw;
    }

    public double getTotalAmountPayment() {
        return totalAmountPayment;
    }

    public void setAllottedShare(double allottedShare) {
        this.allottedShare = allottedShare;
    }

    public void setAppAmt(double appAmt) {
        this.appAmt = appAmt;
    }

    public void setClientIntDay(String clientIntDay) {
        this.clientIntDay = clientIntDay;
    }

}
