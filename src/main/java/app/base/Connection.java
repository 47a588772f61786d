package app.base;

import app.interceptor.BaseInterceptor;

/**
 * Declares no members. Subclasses get all behaviour from BaseInterceptor.
 */
public abstract class Connection extends BaseInterceptor {
}
