package binding;

/**
 * The base type of the binders that app.builder.BinderFor names; BinderFor's default value.
 */
public interface Binder2 {
}
