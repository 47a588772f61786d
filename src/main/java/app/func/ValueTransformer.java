package app.func;

/**
 * A functor interface to transform a value into another.
 * @param <T> the transformation input type
 * @param <R> the transformation result type
 */

@FunctionalInterface
public interface ValueTransformer<T, R> {
    /** @return Returns the result of the transformation. */
    R apply(T t);
}
