/*
 * Abstract base type that adds nothing to the interceptor it extends.
 */
package app.base;

import core.BaseInterceptor;

public abstract class Connection extends BaseInterceptor {
}
