package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * to add it to a port
 *
 */
@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(ArrayPortParams.class)
public @interface ArrayPortParam {

    /**
     * defining the name of the port with prefix "input." AND "output." --> TODO: = option?
     * */
    public abstract String name();

    /**
     * defining the short name of the port UID
     * */
    public abstract String uid();

    /**
     * defining if the corresponding port is to be added as input port
     * */
    public abstract boolean isInput() default false;

    /**
     * defining if the corresponding port is to be added as output port
     * */
    public abstract boolean isOutput() default false;
}
