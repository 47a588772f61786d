/*
 * Holds one static, mutable string-to-string map shared by every caller.
 */
package market.util;

import java.util.HashMap;
import java.util.Map;

public class LookupCache {
    public static Map<String, String> cache = new HashMap<>();
}
