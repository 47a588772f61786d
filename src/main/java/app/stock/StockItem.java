package app.stock;

import com.talrotia.library.external.utils.SettingHelper;

/**
 * One stock of the static code lists that DataLoadScreen loads (stock, A-share, tertiary and
 * index lists): the code and its names in Traditional Chinese, Simplified Chinese and English.
 */
public class StockItem {
    private String code;
    private String tcName;
    private String scName;
    private String engName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    /** The name in the app's language (checkLan 0 Traditional, 1 Simplified, else English). */
    public String getName() {
        return SettingHelper.checkLan(0) ? tcName : SettingHelper.checkLan(1) ? scName : engName;
    }
}
