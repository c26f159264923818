/*
 * Routes execution on a boolean Condition input. It fires the default output trigger, named True,
 * only when the condition reads true. When the condition is false it sets no trigger itself. It is
 * listed under flow control and has one data port beside its input trigger.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;

/**
 * The Branch Unit directs the execution flow according to a condition.
 */
@UnitDoc(doc = "The Branch Unit directs the execution flow according to the input condition..")
@UnitPluginImpl(name = "Trigger Branch", version = "1.0", uid = 535586892255043637L,
        defaultInputTriggerUid = "trgr",
        defaultOutputTriggerUid = "trit", defaultOutputTriggerName = "True",
        defaultFailTriggerUid = "trif", defaultFailTriggerName = "False")
public class Branch extends Unit {

    protected static final long serialVersionUID = 535586892255043637L;

    @PortDoc(
            doc = "Condition to branch on"
    )
    @BooleanPortParam(name = "Condition", uid = "cond", isInput = true)
    public BooleanPort conditionPort;

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.FLOW_CONTROL};
    }


    @Override
    public void execute(final Workflow _workflow) {
        // The condition is read only when the unit executes, so the value the port holds at that
        // moment decides the branch. When it is false the method returns without touching any
        // trigger.
        if (conditionPort.get()) {
            // condition is true => use normal trigger out
            setDefaultOutputTrigger();
        }
    }
}
