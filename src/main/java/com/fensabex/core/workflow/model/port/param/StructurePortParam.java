/*
 * Runtime annotation declaring a structure port on a field, method or parameter by name and uid,
 * flagged as input, output or both; both flags default to false, and it may repeat.
 */
package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(StructurePortParams.class)
public @interface StructurePortParam {
    public abstract String name();
    public abstract String uid();

    public abstract boolean isInput() default false;
    public abstract boolean isOutput() default false;
}
