/*
 * Looks up a text for a key in the table chosen by language code: TC, SC and EN select the shared
 * tables in Translations, while any other code uses this object's own map, which starts empty. An
 * absent key gives null.
 */
package app.session;

import app.network.ProcessorConfig;

import i18n.Translations;

import java.util.HashMap;
import java.util.Map;

import core.BaseInterceptor;

public class LocalizedText extends BaseInterceptor {
    public Map<String, String> translations;

    public LocalizedText() {
        this.translations = new HashMap();
    }

    @Override
    public void bind(ProcessorConfig processorConfig) {
    }

    public String lookupLocalized(String key, String language) {
        Map<String, String> table = this.translations;
        if (language.equals("TC")) {
            table = Translations.traditionalChinese;
        } else if (language.equals("SC")) {
            table = Translations.simplifiedChinese;
        } else if (language.equals("EN")) {
            table = Translations.english;
        }
        if (table.containsKey(key)) {
            return table.get(key);
        }
        return null;
    }
}
