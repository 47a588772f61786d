/*
 * Runtime-visible annotation for types and annotation types that names a Binder2 subclass, and it
 * defaults to Binder2 itself when no value is given.
 */
package app.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import binding.Binder2;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
public @interface BinderFor {

  Class<? extends Binder2> value() default Binder2.class;
}
