/*
 * Tries to read the trimmed body as a long and returns the trimmed text itself when that fails.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's update time (id 131): epoch milliseconds as a Long, any other
 * form (e.g. "HH:mm:ss") as the text it came as.
 */
public class TimeParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        String value = body.toString().trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Reached by any value with a non-digit, such as "09:30:00", or one outside long
            // range.
            return value;
        }
    }
}
