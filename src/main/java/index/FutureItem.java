/*
 * Holds one chart-list product as six immutable strings fixed at construction: three per-language
 * names and three codes. Several getters are aliases over the same fields. getAlternateCode
 * returns prosticksCode, and getProductCode and getLabel both return displayCode, so a lookup by
 * alternate code and one by getProsticksCode always see the same value. getName chooses among the
 * names on every call from the current language setting, so the result follows a language change
 * without rebuilding the item.
 */
package index;

import com.talrotia.library.external.utils.SettingHelper;

/**
 * One product of the Prosticks chart list (DataLoadScreen's "future_json" or the "Chart" group):
 * names per language, code, display code and the Prosticks product code.
 */
public class FutureItem {
    private final String tcName;
    private final String scName;
    private final String enName;
    private final String code;
    private final String displayCode;
    private final String prosticksCode;

    public FutureItem(String tcName, String scName, String enName, String code, String displayCode, String prosticksCode) {
        this.tcName = tcName;
        this.scName = scName;
        this.enName = enName;
        this.code = code;
        this.displayCode = displayCode;
        this.prosticksCode = prosticksCode;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public String getProsticksCode() {
        return prosticksCode;
    }

    /** The other chart source's code (the Prosticks code); QuoteCache finds the item by either. */
    public String getAlternateCode() {
        return prosticksCode;
    }

    /** The product code shown beside the product name: the display code. */
    public String getProductCode() {
        return displayCode;
    }

    /** The label of the item in the chart search list ("label - name"): the display code. */
    public String getLabel() {
        return displayCode;
    }

    public String getTcName() {
        return tcName;
    }

    public String getScName() {
        return scName;
    }

    public String getEnName() {
        return enName;
    }

    /** The name in the app's language (checkLan 0 Traditional, 1 Simplified, else English). */
    public String getName() {
        // TC is checked first, then SC; any other setting, including one matching neither, falls
        // through to enName.
        return SettingHelper.checkLan(SettingHelper.TC) ? tcName : SettingHelper.checkLan(SettingHelper.SC) ? scName : enName;
    }
}
