/*
 * Marker for annotation types; PortParams.isPortParamAnnotation checks for it at runtime to
 * recognize port parameter annotations.
 */
package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface OCParamAnnotation {
}
