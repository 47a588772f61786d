package app.func;

/**
 * A consumer-like interface without throwing an exception.
 * @param <T> the parameter type
 */

@FunctionalInterface
public interface ValueConsumer<T> {
    /**
     * Perform the action on the parameter.
     * @param t the parameter to get value from
     */
    void accept(T t);
}
