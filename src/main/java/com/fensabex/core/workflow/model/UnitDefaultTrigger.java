/*
 * Names and numeric uids of the default in, out and fail trigger ports; each uid constant pairs
 * with the string constant of the same prefix.
 */
package com.fensabex.core.workflow.model;

public interface UnitDefaultTrigger
{
    String DEFAULT_TRIGGER_IN_NAME = "In";
    String DEFAULT_TRIGGER_OUT_NAME = "Out";
    String DEFAULT_TRIGGER_FAIL_NAME = "Fail";

    String DEFAULT_TRIGGER_IN_UID_STR = "trgi";
    long DEFAULT_TRIGGER_IN_UID = 1953654633;

    String DEFAULT_TRIGGER_OUT_UID_STR = "trgo";
    long DEFAULT_TRIGGER_OUT_UID = 1953654639;

    String DEFAULT_TRIGGER_FAIL_UID_STR = "f41l";
    long DEFAULT_TRIGGER_FAIL_UID = 1714696556;

}
