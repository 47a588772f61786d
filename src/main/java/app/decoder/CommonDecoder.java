/*
 * Exposes AppContext's shared field-id table under a decoder name, as the very map object
 * AppContext.fields held at class load.
 */
package app.decoder;

import java.util.Map;

import app.config.AppContext;
import app.network.SearchResult;

/** The field-id decoders every market shares (AppContext.fields: field id -> name, type, parser). */
public class CommonDecoder {
    public static final Map<String, SearchResult> INSTANCE = AppContext.fields;
}
