package app.func;

/**
 * Interface that defines a method which does not throw an exception.
 */

@FunctionalInterface
public interface Action {
    /** The actual action. */
    void invoke();
}
