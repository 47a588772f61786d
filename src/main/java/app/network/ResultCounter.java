package app.network;

/**
 * Adds a {@link #label} and a {@link Response2} to {@link TaskCounter}'s count/tasks pair.
 */
public class ResultCounter extends TaskCounter {
    public String label;
    public Response2 response;

    /**
     * The no-argument form uses priority -1.
     */
    public ResultCounter() {
        super(-1);
    }

    /**
     * Constructs a ResultCounter with the given priority and optional message.
     *
     * @param priority the priority value
     * @param response     an optional message to attach; may be {@code null}
     */
    public ResultCounter(Integer priority, Response2 response) {
        super(priority);
        // A null response leaves the field unset rather than assigning null explicitly.
        if (response != null) {
            setResponse(response);
        }
    }

    public String getLabel() {
        return label;
    }

    public Response2 getResponse() {
        return response;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setResponse(Response2 response) {
        this.response = response;
    }
}
