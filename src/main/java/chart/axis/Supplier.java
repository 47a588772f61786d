/*
 * Single-method source that returns a value of type T.
 */
package chart.axis;

public interface Supplier<T> {
    T get();
}
