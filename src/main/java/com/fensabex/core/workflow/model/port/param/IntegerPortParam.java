package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * our own port parameter annotation processor to easy dynamic port handling
 * this annotation can be used in order to construct a mapping in between public fields and new input/output nodes of the workflow
 *
 *
 */
@OCParamAnnotation
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(IntegerPortParams.class)
public @interface IntegerPortParam {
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

    //for specific port parameter fields, default value
    public int value() default 0;

    //in case of range and step value
    public int minimum() default (-Integer.MAX_VALUE-1);
    // -Integer.MAX_VALUE-1 equals Integer.MIN_VALUE, -2147483648, so together with this maximum
    // the default spans every int.
    public int maximum() default (Integer.MAX_VALUE);
    public int step() default 0;

}
