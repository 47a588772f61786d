package app.network;

/**
 * Key/value entry representing a single filter pair.
 */
public class KeyValue {
    public String key;
    public String value;

    /**
     * Both fields start null until set.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
