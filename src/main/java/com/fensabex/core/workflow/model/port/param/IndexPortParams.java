/*
 * Container that lets IndexPortParam repeat on one field or method; Java groups the repeats into
 * value.
 */
package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IndexPortParams {
    public abstract IndexPortParam[] value();
}
