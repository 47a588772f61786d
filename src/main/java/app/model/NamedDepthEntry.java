/*
 * Plain holder whose texts are each null until set and are returned as given. Nothing here ties
 * the name to the key the entry is stored under in NamedDepthMap.
 */
package app.model;

/** One named future-depth entry (app.trade.NamedValueParser): its bid and ask prefix/suffix texts. */
public class NamedDepthEntry {
    private String name;
    private String bidPrefix, bidSuffix, askPrefix, askSuffix;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBidPrefix() { return bidPrefix; }
    public void setBidPrefix(String v) { bidPrefix = v; }
    public String getBidSuffix() { return bidSuffix; }
    public void setBidSuffix(String v) { bidSuffix = v; }
    public String getAskPrefix() { return askPrefix; }
    public void setAskPrefix(String v) { askPrefix = v; }
    public String getAskSuffix() { return askSuffix; }
    public void setAskSuffix(String v) { askSuffix = v; }
}
