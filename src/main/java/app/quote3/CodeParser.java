/*
 * Returns the trimmed raw value as a String and uses no formatter. A blank value never reaches
 * convert, because respond turns it into null.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's code field (id 1): the symbol as the feed names it.
 */
public class CodeParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        return body.toString().trim();
    }
}
