/*
 * Turns the details carried by a fail trigger into data outputs: error code, error description and
 * exception message. It is built with a fail-type input trigger, reads that trigger when executed,
 * fills the three outputs and then fires its default output trigger.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.FailTriggerPort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

/**
 * Outputs the error code and exception of a fail trigger.
 */
@UnitDoc(doc = "Gets errorcode and Exceptionmessage from fail-trigger")
@UnitPluginImpl(name = "Fail Get", version = "1.0", uid = 5588409830961394558L)
public class FailGetUnit extends Unit {

    protected static final long serialVersionUID = 5588409830961394558L;

    @IntegerPortParam(name = "Error Code", uid = "errc", isOutput = true)
    public IntegerPort outputErrorCode;
    @StringPortParam(name = "Error Description", uid = "errd", isOutput = true)
    public StringPort outputErrorDescription;
    @StringPortParam(name = "Exception Message", uid = "exms", isOutput = true)
    public StringPort outputExceptionMessage;

    public FailGetUnit() {

        // The FAIL_INPUT_TRIGGER argument selects the kind of default input trigger, and execute's
        // cast to FailTriggerPort relies on it.
        super(FAIL_INPUT_TRIGGER);
    }

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.FLOW_CONTROL};
    }


    @Override
    public void setupPorts() {
    }

    @Override
    public void execute(final Workflow _workflow) {

        // Reads the failure details from this unit's own input trigger, which holds what the
        // connected fail trigger sent.
        final FailTriggerPort input_trigger = (FailTriggerPort)getDefaultInputTrigger();

        // get error code
        outputErrorCode.set(input_trigger.getErrorCode());

        // get error description
        if (input_trigger.getErrorDescription() != null) {

            outputErrorDescription.set(input_trigger.getErrorDescription());
        }
        else {

            // Resetting rather than skipping keeps a description from an earlier failure from
            // showing on the output when the current failure has none.
            outputErrorDescription.reset();
        }

        // get exception messages
        if (input_trigger.getException() != null) {

            outputExceptionMessage.set(input_trigger.getException().getMessage());
        }
        else {

            // Cleared when no exception was attached, so the message always belongs to the current
            // failure.
            outputExceptionMessage.reset();
        }

        // Fires only after all three outputs are written, so units downstream see values that
        // match each other.
        setDefaultOutputTrigger();
    }
}
