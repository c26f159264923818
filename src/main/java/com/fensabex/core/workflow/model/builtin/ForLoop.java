/*
 * Runs a loop body branch once for each index from First Index to Last Index inclusive, then fires
 * Completed. It finds the trigger wired to the Loop Body port and executes it directly through the
 * workflow on each pass, publishing the current index. Two volatile flags end the loop early: one
 * is set by the exposed Break function and one by interrupt(). Both are cleared at startup and
 * after each run.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Interruptible;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.TriggerPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

import javax.swing.SwingUtilities;

/**
 * The For loop unit executes n times the unit connected via the 'Loop Body' port.
 */
@UnitDoc(doc = "The For Loop Unit executes the 'Loop Body' branch n times. First Index and Last Index inputs"
        + " determine the loop count. The Index output contains the current index of the for loop. After the last"
        + " execution of 'Loop Body', the 'Completed' branch gets executed.")
@UnitPluginImpl(name = "For Loop", version = "1.0", uid = 7599029693385763397L,
        defaultInputTriggerUid = "trgr", defaultInputTriggerName = "",
        defaultOutputTriggerUid = "comp", defaultOutputTriggerName = "Completed")
public class ForLoop extends Unit implements Interruptible {

    protected static final long serialVersionUID = 7599029693385763397L;

    @PortDoc(
            doc = "Branch that gets executed during each loop"
    )
    @TriggerPortParam(name = "Loop Body", uid = "body", isOutput = true)
    public TriggerPort loopBodyPort;

    @PortDoc(
            doc = "Index to start loop counting with"
    )
    @IntegerPortParam(name = "First Index", uid = "fidx", isInput = true)
    public IntegerPort firstIndexPort;

    @PortDoc(
            doc = "Index to end loop counting with"
    )
    @IntegerPortParam(name = "Last Index", uid = "lidx", isInput = true)
    public IntegerPort lastIndexPort;

    @PortDoc(
            doc = "Current loop index"
    )
    @IntegerPortParam(name = "Index", uid = "indx", isOutput = true)
    public IntegerPort indexPort;

    /**
     * Volatile because the Break function and interrupt() can set these from a different thread
     * than the one running the loop.
     */
    private volatile boolean breakRequested;

    private volatile boolean isInterrupted;


    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.FLOW_CONTROL};
    }


    @Override
    public boolean startUp(final Workflow _workflow, final long _delay) {
        // Clears any break or interrupt left from an earlier run before the unit is started again.
        breakRequested = false;
        isInterrupted = false;

        return super.startUp(_workflow, _delay);
    }

    @Override
    public void execute(final Workflow _workflow) {

        // With nothing wired to the body the loop is skipped completely and Completed fires right
        // away.
        if (!loopBodyPort.isWired()) {

            // if no observers are connected to loopBodyPort,
            //  then end execution immediately
            setDefaultOutputTrigger();
            return;
        }

        // determine the next trigger port to be executed
        TriggerPort next_trigger = null;
        final Object[] obs = loopBodyPort.getObservers();
        // Uses the first observer that is a trigger port as the body to run. Any other kinds of
        // observer are ignored here.
        for (final Object listener : obs) {

            if (listener instanceof TriggerPort) {

                next_trigger = (TriggerPort)listener;
                break;
            }
        }
        // Returns without firing Completed, so execution stops at this unit.
        if (next_trigger == null) {

            error("could not get next trigger port");
            return;
        }

        long cur_time = System.currentTimeMillis();
        // Both bounds are inclusive and the last index is read again on every pass. First 2 and
        // last 4 run the body three times with index 2, 3 and 4. If first is greater than last,
        // the body never runs.
        for (int i = firstIndexPort.get();
                i <= lastIndexPort.get() && !breakRequested && !isInterrupted; i++) {

            // The index is set before the body trigger goes true, so the body reads the index for
            // the current pass.
            indexPort.set(i);
            loopBodyPort.set(true);

            // we might end up in infinite loop (even for few milliseconds), so we must ensure
            //  the application don't freeze. Hence we need to release the CPU to the
            //  other background threads.
            _workflow.executeUnit(next_trigger);
            // Set back to false after each pass so the next set(true) is a new rising trigger.
            loopBodyPort.set(false);

            // Checks again right after the body runs, so a break, an interrupt or a stopped
            // workflow takes effect before the next index.
            if (breakRequested || isInterrupted || !_workflow.isExecuting()) {

                break;
            }
            else if (System.currentTimeMillis() - cur_time > 100) {

                // Waits only after more than 100 ms have passed since the last wait, so fast
                // bodies run many passes between waits.
                try {

                    // invokeAndWait blocks until the Swing event thread has run the task, which
                    // lets events already queued on that thread be processed while the loop runs.
                    SwingUtilities.invokeAndWait(() -> {

                        Thread.yield();
                    });
                }
                catch (final Exception _ex) {

                    // an interrupt ends the loop and is passed on below
                    if (_ex instanceof InterruptedException) {
                        // Other exceptions from the wait are ignored and the loop goes on.
                        isInterrupted = true;
                    }
                }
                cur_time = System.currentTimeMillis();
            }
        }

        // reset break flag
        breakRequested = false;

        // handle interrupted flag
        if (isInterrupted) {

            isInterrupted = false;
            // The flag is cleared for the next run and the interrupt is passed to the thread's own
            // status for the caller.
            Thread.currentThread().interrupt();
        }

        // reset the loop body port
        loopBodyPort.set(false);

        // set the default output trigger for this unit
        if (_workflow.isExecuting()) {

            // Completed fires after a break or interrupt too, but not if the workflow has stopped
            // executing.
            setDefaultOutputTrigger();
        }
    }

    @Override
    public void interrupt() {

        isInterrupted = true;
    }

    /**
     * Sets the break flag so the running loop stops after its current pass, and fires the default
     * output trigger of the unit passed in.
     */
    @ExposedUnitFunction(name = "Break", uid = "brea")
    public void breakWhileLoop(final Unit _unit) {

        breakRequested = true;
        _unit.setDefaultOutputTrigger();
    }
}
