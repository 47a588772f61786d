/*
 * Hook handed a Chain, which exposes the current request, its call, and proceed to get a response.
 */
package net.jalvovia;

public interface Interceptor {

    Response2 intercept(Chain chain);

    public interface Chain {
        Request request();

        Response2 proceed(Request request);

        Call call();
    }
}
