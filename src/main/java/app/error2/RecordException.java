/*
 * I/O exception that records an offset and a name along with its message.
 */
package app.error2;

import java.io.IOException;

public class RecordException extends IOException {
    private long offset;
    private String name;

    public RecordException(String message, long offset, String name) {
        super(message);
        this.offset = offset;
        this.name = name;
    }
}
