/*
 * Holds one index entry as immutable strings from the index list JSON, and answers two lookups
 * against DataLoadScreen's shared state. getType asks the local, China and global lists in turn
 * whether they hold this object. getProsticksCode asks for the chart item linked to this code.
 * Nothing is cached here, so each call reflects what DataLoadScreen holds at that moment;
 * hasDetail and realtime stay unparsed strings.
 */
package index;

import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.List;

import model.QuoteItem;

/**
 * One index of DataLoadScreen's market lists (the "local", "china", "global" groups of the index
 * list JSON, per language): code, short and long name, header, and the hasDetail and realtime
 * flags as the JSON gives them.
 */
public class IndexItem {
    private final String code;
    private final String name;
    private final String longName;
    private final String header;
    private final String hasDetail;
    private final String realtime;

    public IndexItem(String code, String name, String longName, String header, String hasDetail, String realtime) {
        this.code = code;
        this.name = name;
        this.longName = longName;
        this.header = header;
        this.hasDetail = hasDetail;
        this.realtime = realtime;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public String getHeader() {
        return header;
    }

    public String getHasDetail() {
        return hasDetail;
    }

    public String getRealtime() {
        return realtime;
    }

    /** The group the item is listed in for the app's language: "1" local, "2" China, "3" global, "" none. */
    public String getType() {
        // The first list holding the item wins, so an item found in both the local and China lists
        // reports "1".
        if (holds(DataLoadScreen.getLocalList()))
            return "1";
        if (holds(DataLoadScreen.getChinaList()))
            return "2";
        return holds(DataLoadScreen.getGlobalList()) ? "3" : "";
    }

    private boolean holds(List<IndexItem> list) {
        // contains relies on equals, which IndexItem leaves as Object identity, so only this same
        // instance matches and an equal-looking copy does not; a null list counts as not holding
        // it.
        return list != null && list.contains(this);
    }

    /** The code of the ProsticksChart item that DataLoadScreen links to this index's Chart item, "" when none. */
    public String getProsticksCode() {
        QuoteItem link = DataLoadScreen.getChartLink(code);
        // A missing link gives "" rather than null, so callers can compare the result without a
        // null check.
        return link == null ? "" : link.getCode();
    }

    /** The other chart source's code for this index (its Prosticks code), as for FutureItem. */
    public String getAlternateCode() {
        return getProsticksCode();
    }
}
