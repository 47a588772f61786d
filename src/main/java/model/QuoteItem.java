/*
 * A mutable row of a chart list that can sort itself. compareTo orders by link key first and uses
 * the code only to break a tie, and a null key or code ranks before any non-null one. The other
 * fields are plain values set through setters. getName picks one of the three names from the
 * language setting each time it is called.
 */
package model;

/**
 * One instrument row of a static chart list (DataLoadScreen "43": section:chart@group=t|code|type|name|disp,...):
 * its group, link key (the key that pairs it with the future list, DataLoadScreen.linkChartData), code,
 * type ("1"/"2"), names and display code. Lists are sorted by link key, then code.
 */
public class QuoteItem implements Comparable<QuoteItem> {
    private String group;
    private String linkKey;
    private String code;
    private String type;
    private String tcName;
    private String scName;
    private String enName;
    private String displayCode;

    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public String getLinkKey() { return linkKey; }
    public void setLinkKey(String linkKey) { this.linkKey = linkKey; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTcName() { return tcName; }
    public void setTcName(String tcName) { this.tcName = tcName; }
    public String getScName() { return scName; }
    public void setScName(String scName) { this.scName = scName; }
    public String getEnName() { return enName; }
    public void setEnName(String enName) { this.enName = enName; }
    public String getDisplayCode() { return displayCode; }
    public void setDisplayCode(String displayCode) { this.displayCode = displayCode; }
    /** The name in the app's language (as index.FutureItem.getName: checkLan 0 Traditional, 1 Simplified, else English). */
    public String getName() { return com.talrotia.library.external.utils.SettingHelper.checkLan(0) ? tcName : com.talrotia.library.external.utils.SettingHelper.checkLan(1) ? scName : enName; }

    @Override
    public int compareTo(QuoteItem other) {
        // Example: two rows with key "A" tie here, so their codes decide, and "10" sorts before
        // "9" because the strings compare character by character, not as numbers.
        int c = compare(linkKey, other.linkKey);
        return c != 0 ? c : compare(code, other.code);
    }

    /**
     * Null-tolerant string order: two nulls are equal, a null comes first, and otherwise natural
     * String order applies.
     */
    private static int compare(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        return b == null ? 1 : a.compareTo(b);
    }
}
