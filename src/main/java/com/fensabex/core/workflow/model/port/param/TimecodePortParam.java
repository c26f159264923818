package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TimecodePortParam is used as an annotation on fields and methods for code exposure.
 *
 *
 */
@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(TimecodePortParams.class) //allows timecodeports to repeat
public @interface TimecodePortParam {
  /**
   * The name of the port used to identify it in other UI
   * @return The name of the timecode port
   */
  String name();

  /**
   * UID used to identify the port.
   * @return The uid of the timecodeport, used as identity
   */
  String uid();

  /**
   * If this is an input port
   * @return true if this is an input port, false otherwise
   */
  boolean isInput() default false;

  /**
   * If this is an output port
   * @return true if this is an output port, false otherwise
   */
  boolean isOutput() default false;
}
