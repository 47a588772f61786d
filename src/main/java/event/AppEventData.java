/*
 * Copies an event's fields into public final fields with matching getters; only data is converted
 * on the way in.
 */
package event;

import java.util.Map;

import org.json.JSONObject;

/**
 * A flat copy of an AppEvent for logging and parsing: its type name, name, market, data as JSON
 * text and log index.
 */
public class AppEventData {
    public final String type;
    public final String name;
    public final String market;
    public final String data;
    public final int logIndex;

    public AppEventData(String type, String name, String market, Object data, int logIndex) {
        this.type = type;
        this.name = name;
        this.market = market;
        // A Map becomes JSON object text through org.json, so {a=1} gives {"a":1}; null stays
        // null, and anything else becomes its String.valueOf text.
        this.data = data instanceof Map ? new JSONObject((Map<?, ?>) data).toString() : data == null ? null : String.valueOf(data);
        this.logIndex = logIndex;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    public String getData() {
        return data;
    }
}
