package app.network;

/**
 * Generic message container bundling an Object {@link #payload}, {@link #name},
 * {@link #timestamp}, {@link #contentType}, and the {@link #flagged} and {@link #completed} flags.
 */
public class Response2 {
    /**
     * Mutable container with no validation; all fields may be set independently and payload may be
     * null.
     */
    public Object payload;
    public String name;
    public long timestamp;
    public String contentType;
    /** The field id the value is for ("494", renamed "494US" for the post-market copy). */
    public String code;
    /** For asset data: the data-code table ("458", "108") the reply's code belongs to (AsaInitiator). */
    public String marketCode;

    /**
     * flagged starts false and completed defaults to false; timestamp defaults to 0.
     */
    public boolean flagged = false;
    public boolean completed;

    public Response2() {
    }

    /**
     * Constructs a Response2 with the given payload.
     *
     * @param payload the message payload
     */
    public Response2(Object payload) {
        // Goes through the setter, so a subclass overriding setPayload sees this call during
        // construction.
        this.setPayload(payload);
    }

    public Object getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setPayload(Object value) {
        this.payload = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setContentType(String value) {
        this.contentType = value;
    }

    public void setFlagged(boolean value) {
        this.flagged = value;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    /** The field id, as the sort and chart subscribers read it: the same as the code. */
    public String getFieldId() {
        return code;
    }

    public void setFieldId(String value) {
        this.code = value;
    }

    /** The field name (FieldNameMap's name of the code). */
    public String getTopic() {
        return name;
    }

    public Object getValue() {
        return payload;
    }

    public Object getValues() {
        return payload;
    }

    public String getMarketCode() {
        return marketCode;
    }
}
