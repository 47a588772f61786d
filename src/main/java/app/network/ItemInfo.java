package app.network;

/**
 * Holds three strings and an associated {@link RequestDispatcher}.
 */
public class ItemInfo {
    /**
     * Public and mutable; callers may change any field after construction.
     */
    public String title;
    public String key;
    public String value;
    public RequestDispatcher detail;

    /**
     * Constructs a new ItemInfo.
     *
     * @param key    the key
     * @param title  the title
     * @param value  the value
     * @param detail the associated RequestDispatcher
     */
    public ItemInfo(String key, String title, String value, RequestDispatcher detail) {
        // All four fields are stored as given; null is accepted for each.
        this.key = key;
        this.title = title;
        this.value = value;
        this.detail = detail;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns {@link #detail}.
     *
     * @return {@link #detail}
     */
    public RequestDispatcher getDetail() {
        return detail;
    }
}
