package app.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to create builder class.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
public @interface Builder {

  // Holds the two annotation settings as plain values so they can be passed around without the
  // annotation instance.
  public static class Config {

    public final String buildMethodName;
    public final String withPrefix;

    public Config(String buildMethodName, String withPrefix) {

      this.buildMethodName = buildMethodName;
      this.withPrefix = withPrefix;
    }

    /**
     * Copies both settings from the annotation, so unset attributes carry their defaults "build"
     * and "with".
     */
    public Config(Builder annotation) {

      this(annotation.buildMethodName(), annotation.withPrefix());
    }
  }

  /**
   * The name of the final "build" method of the builder.
   */
  String buildMethodName() default "build";

  /**
   * The name of "with" methods prefix of the builder.
   */
  String withPrefix() default "with";
}
