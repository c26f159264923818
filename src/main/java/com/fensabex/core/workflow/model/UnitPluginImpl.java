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
    String defaultInputTriggerUid() default "trgi";
    
    /**
     * Default visible input trigger's name
     */
    String defaultInputTriggerName() default "In";
    
    /**
     * Default output trigger's port ID
     */
    String defaultOutputTriggerUid() default "trgo";
    
    /**
     * Default visible output trigger's name
     */
    String defaultOutputTriggerName() default "Out";
    
    /**
     * Default fail trigger's port ID
     */
    String defaultFailTriggerUid() default "f41l";
    
    /**
     * Default visible fail trigger's name
     */
    String defaultFailTriggerName() default "Fail";
}
