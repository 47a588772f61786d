/*
 * Shares one Jackson ObjectMapper. parseMap reads a JSON object string into an untyped Map and
 * throws JsonProcessingException on malformed input.
 */
package market.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {
    public static final ObjectMapper mapper = new ObjectMapper();

    public static <T> Map<String, Object> parseMap(String jsonStr) throws JsonProcessingException {
        return mapper.readValue(jsonStr, Map.class);
    }
}
