package app.func;

/**
 * An empty marker interface.
 * @param <T> the tag type(s)
 */
public interface Tag<T> {
}
