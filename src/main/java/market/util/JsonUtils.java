package market.util;

import b6.f_2;

import java.util.Map;

import v5.s_2;

/**
 * One shared mapper is used everywhere, so a setting changed on it, as parseMarketStatus does,
 * applies to every caller.
 */
public class JsonUtils {
    public static final s_2 mapper = new s_2();

    public static <T> Map<String, Object> parseMap(String jsonStr) throws f_2 {
        return mapper.r(jsonStr, Map.class);
    }
}
