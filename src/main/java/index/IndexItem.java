package index;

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
}
