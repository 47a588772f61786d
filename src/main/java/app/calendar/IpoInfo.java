/*
 * Holds one IPO listing as plain strings, which IpoItemAdapter reads through the getters to fill a
 * row. Each field starts as "" except accChange, which stays null until setAccChange is called.
 */
package app.calendar;

public class IpoInfo {
    public String code = "";
    public String name = "";
    public String nominal = "";
    public String listPrice = "";
    public String listDate = "";
    public String openListDate = "";
    public String changePct = "";

    /**
     * IpoItemAdapter passes this straight to setText, so an unset value reaches the view as null.
     */
    public String getAccChange() {
        return accChange;
    }

    public void setAccChange(String accChange) {
        this.accChange = accChange;
    }

    public String accChange;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNominal() {
        return nominal;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getListDate() {
        return listDate;
    }

    public String getOpenListDate() {
        return openListDate;
    }

    public String getChangePct() {
        return changePct;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public void setListDate(String listDate) {
        this.listDate = listDate;
    }

    public void setOpenListDate(String openListDate) {
        this.openListDate = openListDate;
    }

    public void setChangePct(String changePct) {
        this.changePct = changePct;
    }
}
