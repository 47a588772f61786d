/*
 * An immutable quote record: the code and four text fields are fixed in the constructor and read
 * back by 1-based position.
 */
package model;

/**
 * A US instrument's static quote details (DataLoadScreen "94_US": code followed by four text fields,
 * kept in the order the list gives them).
 */
public class QuoteDetail {
    private final String code;
    private final String[] fields;

    public QuoteDetail(String code, String field1, String field2, String field3, String field4) {
        this.code = code;
        this.fields = new String[]{field1, field2, field3, field4};
    }

    public String getCode() {
        return code;
    }

    /** The list's field 1 to 4. */
    public String getField(int index) {
        // The index is 1-based: getField(1) reads fields[0], and 0 or anything above 4 throws
        // ArrayIndexOutOfBoundsException.
        return fields[index - 1];
    }
}
