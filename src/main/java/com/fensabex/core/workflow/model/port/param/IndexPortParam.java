/*
 * Runtime annotation declaring an index port on a field, method or parameter by name and uid, with
 * its selectable item strings in items, empty by default; input and output flags default to false.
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
@Repeatable(IndexPortParams.class)
public @interface IndexPortParam {
    public abstract String name();

    public abstract String uid();

    public abstract boolean isInput() default false;

    public abstract boolean isOutput() default false;

    public abstract String[] items() default {};
}
