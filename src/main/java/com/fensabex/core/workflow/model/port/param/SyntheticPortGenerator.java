package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is an annotation-processor for use with Unit ports
 * on field level, we have to define a generator class for translation into a synthetic port
 *
 *
 */

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SyntheticPortGenerator {
    /**
     * defines the synthetic port by defining a wrapper class and make it the "generator"
     * @return
     */
    public abstract Class clazz();

    /**
     * defines the resulting port-name
     * @return
     */
    public abstract String name();

    /**
     * defines the short name of the synthetic port UID
     * @return
     */
    public abstract String uid();

    /**
     * means is the variable to be intended as OUTPUT value? base case of a configuration "parameter"
     * @return
     */
    public abstract boolean isOutput() default true;

    /**
     * qualifies from where to read the port-value, before or after action execution
     * @return
     */
    public abstract boolean beforeExecute() default false;

    /**
     * List of packages starting with, that is not "including" to the portname
     * @return
     */
    public abstract String excludeFromName() default "";

    /**
     * defines if the synthetic port is made readable
     * @return
     */
    public abstract boolean makeReadable() default false;

}
