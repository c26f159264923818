package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is used for repeatable annotations, so you can specify multiple triggerports (and different ports of different types) on a variable/method.
 *
 *
 */
@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TriggerPortParams {
  /**
   * The trigger ports annotated on this variable/method
   * @return The array of trigger ports
   */
  TriggerPortParam[] value();
}
