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
@Repeatable(LongPortParams.class)
public @interface LongPortParam {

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
    public long value() default 0;

    //in case of range and step value
    public long minimum() default (-Long.MAX_VALUE-1);
    // -Long.MAX_VALUE-1 equals Long.MIN_VALUE, so together with this maximum the default spans
    // every long.
    public long maximum() default (Long.MAX_VALUE);
    public long step() default 0;

}
