/*
 * Fills three language maps once in a static block, each with the same two keys for the futures
 * and options suffixes. They are plain mutable HashMaps, so a new key must go into all three to be
 * found in every language.
 */
package i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * The feed core's label tables per language (app.session.LocalizedText): the suffixes that
 * MarketUtils.buildDisplayName puts after an ASA future or option name.
 */
public class Translations {
    public static final Map<String, String> traditionalChinese = new HashMap<>();
    public static final Map<String, String> simplifiedChinese = new HashMap<>();
    public static final Map<String, String> english = new HashMap<>();

    static {
        traditionalChinese.put("ASA_FUTURE_NAME", "期貨");
        traditionalChinese.put("ASA_OPTION_NAME", "期權");
        simplifiedChinese.put("ASA_FUTURE_NAME", "期货");
        simplifiedChinese.put("ASA_OPTION_NAME", "期权");
        english.put("ASA_FUTURE_NAME", "Futures");
        english.put("ASA_OPTION_NAME", "Options");
    }
}
