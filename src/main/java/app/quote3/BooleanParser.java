/*
 * Turns the trigger flag into a Boolean by overriding convert directly, with no formatter.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's VCM trigger flag (id 422): true for "Y", "T", "1" or "true".
 */
public class BooleanParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        // Trimming first lets " y " match. Anything else, such as "N" or "0", gives false.
        String value = body.toString().trim();
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("T") || value.equals("1") || value.equalsIgnoreCase("true");
    }
}
