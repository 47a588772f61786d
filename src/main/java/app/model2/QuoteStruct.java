/*
 * Holds one quote's code and its field values in a synchronized map. All three getters return that
 * same map, so iterating it needs a lock on the map.
 */
package app.model2;

import app.quote7.DataItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuoteStruct implements DataItem {
    private String code;
    private Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());

    public QuoteStruct(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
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
