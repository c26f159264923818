/*
 * Writes the error code, description and exception of an incoming fail trigger to the log, then
 * passes execution on through its default output trigger. Like the fail getter, it is built with a
 * fail-type input trigger, which its cast depends on.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.FailTriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;

/**
 * Logs errorcode and exception of a fail trigger.
 */
@UnitDoc(doc = "Logs Fail-trigger errorcode and exception")
@UnitPluginImpl(name = "Fail Logger", version = "1.0", uid = -911984895035130208L)
public class FailLogger extends Unit {

    protected static final long serialVersionUID = -911984895035130208L;

    public FailLogger() {

        super(FAIL_INPUT_TRIGGER);
    }


    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.FLOW_CONTROL};
    }


    @Override
    public void execute(final Workflow _workflow) {

        final FailTriggerPort input_trigger = (FailTriggerPort)getDefaultInputTrigger();

        if (input_trigger.getErrorDescription() != null) {

            // Logs code and description together, for example "42: timeout", and only the code
            // when there is no description.
            error(input_trigger.getErrorCode() + ": " + input_trigger.getErrorDescription());
        }
        else {

            error("" + input_trigger.getErrorCode());
        }

        if (input_trigger.getException() != null) {

            // The stack trace is logged separately and only when an exception came with the
            // trigger.
            Logging.logException(input_trigger.getException());
        }

        // Execution always continues after logging, whatever the failure held.
        setDefaultOutputTrigger();
    }
}
