/*
 * A mutable bag of one product's static fields, filled through setters with no checks.
 */
package model;

/**
 * Static data of a derivative or listed product (DataLoadScreen: warrant/option/ETF lists): its type
 * (0 for a plain entry; the warrant list sets 1, 3, 4, 5 or 6 by kind), name, short code, other code and remark.
 */
public class SecurityInfo {
    /**
     * This is a primitive int, so an entry whose type is never set reads 0, the plain-entry value.
     */
    private int type;
    private String name;
    private String shortCode;
    /**
     * A reference field with no default, so it stays null when the list gives no other code.
     */
    private String altCode;
    private String remark;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getShortCode() { return shortCode; }
    public void setShortCode(String shortCode) { this.shortCode = shortCode; }
    public String getAltCode() { return altCode; }
    public void setAltCode(String altCode) { this.altCode = altCode; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
}
