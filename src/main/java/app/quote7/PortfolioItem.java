/*
 * Serializable holder for one portfolio line, with each quote value kept as a string that starts
 * at "0" for numbers or "" for text, plus an int type starting at 0. Only remark, currency and
 * spread type can be read back here; prevClose can be set but has no getter.
 */
package app.quote7;

import java.io.Serializable;

public class PortfolioItem implements Serializable {
    private int type = 0;
    private String currency = "";
    private String name = "";
    /**
     * Spread type defaults to the string "0", not "", unlike the other text fields.
     */
    private String spreadType = "0";
    private String note = "";
    private String ask = "0";
    private String bid = "0";
    private String chgPer = "0";
    private String lastPrice = "0";
    private String prevClose = "0";
    private String high = "0";
    private String low = "0";
    private String volume = "0";
    private String turnover = "0";
    private String open = "0";
    private String close = "0";
    private String chg = "0";
    private String extra1 = "";
    private String extra2 = "";
    private String remark = "";

    public String getRemark() {
        return remark;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSpreadType() {
        return spreadType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }
}
