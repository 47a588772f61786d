/*
 * Abstract BaseNode subtype that adds no members of its own.
 */
package base;

public abstract class BaseHandler extends BaseNode {
}
