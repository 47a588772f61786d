package app.network;

/**
 * Pairs an integer status code with a message string.
 */
public class StatusCode {
    /**
     * No range is enforced on the code and the message may be null.
     */
    public int code;
    public String message;

    /**
     * Constructs a StatusCode with the given code and message.
     *
     * @param code    the status code
     * @param message the status message
     */
    public StatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
