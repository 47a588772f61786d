/*
 * Holds static field tables shared by the whole process. Constructing an instance creates the code
 * mapping the first time, while the two key-group maps exist from class load.
 */
package app.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The field tables the quote requests and formatters read, set up once at start (StartupManager.initCore):
 * the code mapping (a requested field code -> the wire codes it expands to, AppHelper.expandCodes; an
 * unmapped code is requested as it is) and the formatter key groups per market (formatter name -> the
 * field keys it formats, QuoteFormatRegistry). Both start empty: no code is expanded, no key formatted.
 */
public class AnalyticsInitializer {

    private static Map<String, String[]> codeMapping;
    private static final Map<String, String[]> keyGroups = new HashMap<>();
    private static final Map<String, String[]> usKeyGroups = new HashMap<>();

    public AnalyticsInitializer(Context context) {
        // Later constructions keep the existing map, so entries added through getCodeMapping
        // survive; before the first construction, getCodeMapping returns null.
        if (codeMapping == null) {
            codeMapping = new HashMap<>();
        }
    }

    public static Map<String, String[]> getCodeMapping() {
        return codeMapping;
    }

    public static Map<String, String[]> getKeyGroups(boolean us) {
        // The live map is returned, not a copy, so callers fill it and read it directly.
        return us ? usKeyGroups : keyGroups;
    }
}
