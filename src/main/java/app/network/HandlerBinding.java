package app.network;

/**
 * Mapping record associating a {@link #key} and a {@link #name} with an {@link #interceptor}.
 */
public class HandlerBinding {
    public String name;
    public String key;
    public Interceptor interceptor;

    /**
     * Constructs a HandlerBinding.
     *
     * @param key         the key
     * @param name        the name
     * @param interceptor the associated interceptor
     */
    public HandlerBinding(String key, String name, Interceptor interceptor) {
        this.key = key;
        this.interceptor = interceptor;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }
}
