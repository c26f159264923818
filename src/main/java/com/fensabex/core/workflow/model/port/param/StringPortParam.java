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
@Repeatable(StringPortParams.class)
public @interface StringPortParam {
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
    public String value() default "";

    //in case of text area
    public boolean isText() default false;
    //in case of password field
    public boolean isPassword() default false;

    /**
     * defines if contained string should become a (transpiled) script
     * @return if port has to become a script port.
     */
    public boolean isScript() default false;

    /**
     * defines which script type the port contains
     * @return script port type.
     */
    public int scriptFormat() default 0;

}
