package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is used for repeatable annotations, so you can specify multiple timecodeports (and different ports of different types) on a variable/method.
 *
 *
 */
@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TimecodePortParams {
  /**
   * The timecode ports annotated on this variable/method
   * @return The array of timecode ports
   */
  TimecodePortParam[] value();
}
