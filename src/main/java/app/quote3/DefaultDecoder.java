package app.quote3;

/**
 * The decoder StorageDecodeDispatcher falls back on for field ids that AppContext does not list: the
 * raw value as it came, under the field id.
 */
public class DefaultDecoder extends QuoteFieldParser {
}
