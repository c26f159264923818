/*
 * Alternates between branches A and B on each execution. It keeps a private toggle that starts on
 * A, fires the default output trigger, named A, only on A turns, and reports the current turn on
 * the Is A output before flipping.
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
 * The FlipFlop Unit alternates the execution flow and its output.
 */
@UnitDoc(doc = "The FlipFlop Unit alternates the execution flow between 'A' and 'B'."
        + " Additionally, the 'Is A' output contains true when execution flow 'A' is triggered.")
@UnitPluginImpl(name = "Trigger Flip Flop", version = "1.0", uid = 4792693579807464083L,
        defaultInputTriggerUid = "trgr",
        defaultOutputTriggerUid = "atri", defaultOutputTriggerName = "A",
        defaultFailTriggerUid = "btri", defaultFailTriggerName = "B")
public class FlipFlop extends Unit {

    protected static final long serialVersionUID = 4792693579807464083L;

    @PortDoc(
            doc = "True when execution flow A is triggered, false otherwise"
    )
    @BooleanPortParam(name = "Is A", uid = "isa_", isOutput = true)
    public BooleanPort isOutputA;

    /**
     * Held per unit instance across executions and not reset on startup. The first execution is
     * always A.
     */
    private boolean outputA = true;


    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.FLOW_CONTROL};
    }

    @Override
    public void execute(final Workflow _workflow) {
        // Only the A turn fires a trigger here. The B turn fires none from this method.
        if (outputA) {
            setDefaultOutputTrigger();
        }
        isOutputA.set(outputA);

        // Trace: the first run fires A and outputs true, then the toggle becomes false. The second
        // run fires nothing and outputs false, then the toggle becomes true again.
        outputA = !outputA;
    }
}
