package com.fensabex.core.workflow.model.unit.exposing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Marks unit methods that are exposed as functions
 */

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ExposedUnitFunction {
	// The uid is converted with FourCC.stringToFourCC and must be unique within a unit for lookups
	// by UID.
	String name();
	String uid();

	// Default identifiers and names for the standard input, output and fail triggers.
	String defaultInputTriggerUid() default "trgi";
	String defaultInputTriggerName() default "In";
	
	String defaultOutputTriggerUid() default "trgo";
	String defaultOutputTriggerName() default "Out";
	
	String defaultFailTriggerName() default "Fail";
	String defaultFailTriggerUid() default "f41l";
}
