/*
 * A runtime-visible field annotation that carries the documentation text for a port.
 */
package com.fensabex.core.workflow.model.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Port documentation annotation
 **/
@Target( ElementType.FIELD )
@Retention( RetentionPolicy.RUNTIME )
public @interface PortDoc {
	/**
	 * This text is returned when the annotation is used without doc.
	 */
	String doc() default "Documentation missing!";
}
