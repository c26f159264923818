package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For one port being annotated
 * <p/>
 * allows to annotate the same field as Input and Output
 */
@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(AnyPortParams.class)
public @interface AnyPortParam {
    /**
     * defines the annotated port
     *
     * @return
     */

    public abstract String name();

    /**
     * UID defines the readable-shortname
     *
     * @return
     */
    public abstract String uid();

    /**
     * In terms of being added as input
     *
     * @return
     */
    public abstract boolean isInput() default false;

    /**
     * In terms of being added as output
     *
     * @return
     */
    public abstract boolean isOutput() default false;
}
