package app.model2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuoteStruct {
    private String name;
    /**
     * Single calls are synchronized. Iterating still needs a lock on this map.
     */
    private Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());

    public QuoteStruct(String symbol) {
        this.name = symbol;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
