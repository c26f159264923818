/*
 * A runtime-visible type annotation that declares a port plugin's type id, name, version, value
 * class and display color.
 */
package com.fensabex.core.workflow.model.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Port Plugin annotation
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PortPluginImpl {
	long type();
	String name();
	String version();
	Class valueClazz();
	String color() default "#808080"; //Base color
}
