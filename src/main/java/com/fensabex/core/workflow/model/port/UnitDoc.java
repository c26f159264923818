package com.fensabex.core.workflow.model.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation class for defining exportable unit documentation.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UnitDoc {
  /**
   * The detailed unit documentation.
   * 
   * @return detailed documentation string
   */
  String doc() default "Documentation missing!";
}
