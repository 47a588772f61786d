/*
 * Holds one stock's code, its names in three languages, an optional ticker symbol and a market,
 * and picks the name for the app's current language each time getName is called. The static lists
 * fill it through the empty constructor and the setters, while search results use the
 * constructors, which copy one Chinese name into both the Traditional and the Simplified slot.
 */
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
    private String symbol;
    private String market;

    public StockItem() {
    }

    /** A search result (StockSearch): the Chinese name serves both Chinese languages; the symbol is the code. */
    public StockItem(String code, String nameCn, String nameEn) {
        // Passing the code as the symbol means getSymbol returns the code even without its null
        // fallback.
        this(code, nameCn, nameEn, code);
    }

    /** A US search result: the quote code ("mscode") and the ticker symbol the search server gives as "code". */
    public StockItem(String code, String nameCn, String nameEn, String symbol) {
        this.code = code;
        this.tcName = nameCn;
        this.scName = nameCn;
        this.engName = nameEn;
        this.symbol = symbol;
    }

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

    /** The ticker shown for a code that isn't numeric; the code itself when no symbol was given. */
    public String getSymbol() {
        // The fallback covers items built by the empty constructor, because there is no symbol
        // setter and their symbol stays null.
        return symbol != null ? symbol : code;
    }

    /** The market the search server names for a result (null for the static lists). */
    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /** The name in the app's language (checkLan 0 Traditional, 1 Simplified, else English). */
    public String getName() {
        // The language is checked on every call, so a language change shows on the next read
        // without rebuilding the items. Any setting that is neither TC nor SC falls through to
        // English.
        return SettingHelper.checkLan(SettingHelper.TC) ? tcName : SettingHelper.checkLan(SettingHelper.SC) ? scName : engName;
    }
}
