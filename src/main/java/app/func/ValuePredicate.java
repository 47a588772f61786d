package app.func;

/**
 * Predicate interface without exception throwing.
 * 
 * @param <T> the parameter type
 */

@FunctionalInterface
public interface ValuePredicate<T> {
    /** @return will test the parameter and return true if it is satisfies the condition. */
    boolean test(T param);
}
