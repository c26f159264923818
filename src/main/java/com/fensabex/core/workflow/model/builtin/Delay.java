/*
 * Holds the executing thread for the number of milliseconds on the Duration input, which defaults
 * to 1000 with a minimum of 0, and then fires the Completed output trigger.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.LongPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.LongPortParam;

@UnitDoc(doc = "Pauses the execution flow for the given interval specified in milliseconds.")
@UnitPluginImpl(name = "Trigger Delay", version = "1.0", uid = -656800915297339514L,
        defaultInputTriggerUid = "trgr",
        defaultOutputTriggerUid = "comp", defaultOutputTriggerName = "Completed")
public class Delay extends Unit {

    protected static final long serialVersionUID = -656800915297339514L;

    @PortDoc(
            doc = "Duration to pause in milliseconds"
    )
    @LongPortParam(name = "Duration", uid = "dura", value = 1000, minimum = 0, isInput = true)
    public LongPort durationPort;

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.FLOW_CONTROL};
    }

    @Override
    public void execute(final Workflow _workflow) {
        try {
            // Sleeps on the calling thread itself, so a duration of 2500 keeps whatever thread
            // runs this unit busy for 2.5 seconds before anything after it runs.
            Thread.sleep(durationPort.get());
            // Reached only when the sleep ran to the end. An interrupt skips it, so an interrupted
            // delay fires no output trigger and re-sets the thread's interrupt flag for the caller
            // to see.
            setDefaultOutputTrigger();
        }
        catch (final InterruptedException _e) {
            // restore the interrupted state
            Thread.currentThread().interrupt();
        }
    }
}
