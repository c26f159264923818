package com.fensabex.core.workflow.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for UnitPlugin-class implementations
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UnitPluginImpl {
    /**
     * Unit name/title
     */
    String name() default "Name missing!";
    
    /**
     * Unit version
     */
    String version() default "Version missing!";
    
    /**
     * Unit UID
     */
    long uid();
    
    /*
     * Trigger port ID & name settings
     */
    
    /**
     * Default input trigger's port ID
     */
    String defaultInputTriggerUid() default UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID_STR;
    
    /**
     * Default visible input trigger's name
     */
    String defaultInputTriggerName() default UnitDefaultTrigger.DEFAULT_TRIGGER_IN_NAME;
    
    /**
     * Default output trigger's port ID
     */
    String defaultOutputTriggerUid() default UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID_STR;
    
    /**
     * Default visible output trigger's name
     */
    String defaultOutputTriggerName() default UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_NAME;
    
    /**
     * Default fail trigger's port ID
     */
    String defaultFailTriggerUid() default UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID_STR;
    
    /**
     * Default visible fail trigger's name
     */
    String defaultFailTriggerName() default UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_NAME;
}
