package app.model2;

import app.quote7.DataItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuoteStruct implements DataItem {
    private String name;
    /**
     * Single calls are synchronized. Iterating still needs a lock on this map.
     */
    private Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());

    public QuoteStruct(String symbol) {
        this.name = symbol;
    }

    public String getCode() {
        return name;
    }

    public Map<String, Object> getFieldMap() {
        return attributes;
    }

    public Map<String, Object> getFields() {
        return attributes;
    }

    public Map<String, Object> getFieldValueMap() {
        return attributes;
    }
}
