package base;

/** The root of the app's handler classes (base.BaseHandler); it holds no state of its own. */
public abstract class BaseNode {
}
