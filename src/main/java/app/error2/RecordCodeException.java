/*
 * I/O exception that records an offset, a name and an integer code along with its message.
 */
package app.error2;

import java.io.IOException;

public class RecordCodeException extends IOException {
    private long offset;
    private String name;
    private int code;

    public RecordCodeException(String message, long offset, String name,int code) {
        super(message);
        this.offset = offset;
        this.name = name;
        this.code = code;
    }
}
