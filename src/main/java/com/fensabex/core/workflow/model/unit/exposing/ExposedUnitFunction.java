/*
 * Method annotation that ExposedFunctions.parseUnitFunctions reads at run time, which is why it
 * needs runtime retention. name and uid are required, and uid is converted to a long with FourCC.
 * The trigger attributes let a function set the names and UIDs of its input, output and fail
 * triggers, which default to UnitDefaultTrigger's constants.
 */
package com.fensabex.core.workflow.model.unit.exposing;

import com.fensabex.core.workflow.model.UnitDefaultTrigger;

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
	String name();
	// This should be distinct from the other exposed functions of the same unit, because
	// getFunctionByUID returns the first match for the converted value.
	String uid();

	String defaultInputTriggerUid() default UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID_STR;
	String defaultInputTriggerName() default UnitDefaultTrigger.DEFAULT_TRIGGER_IN_NAME;
	
	String defaultOutputTriggerUid() default UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID_STR;
	String defaultOutputTriggerName() default UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_NAME;
	
	String defaultFailTriggerName() default UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_NAME;
	String defaultFailTriggerUid() default UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID_STR;
}
