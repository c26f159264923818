/*
 * Runs the 'Loop Body' flow again and again on the calling thread, each time through
 * _workflow.executeUnit. It stops when breakWhileLoop or interrupt sets its flag, or when the
 * workflow stops executing. Both flags are volatile because other callers set them while execute
 * is looping. startUp clears both flags before a run. After the loop, 'Completed' fires only if
 * the workflow is still executing.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Interruptible;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.TriggerPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

import javax.swing.SwingUtilities;

@UnitDoc(doc = "The While Loop Unit executes the 'Loop Body' flow as long as the given input 'Condition' is true. When the While Loop stops, the 'Completed' flow gets called.")
@UnitPluginImpl(name = "While Loop", version = "1.0", uid = -1549725947515406647L, defaultInputTriggerUid = "trgr", defaultInputTriggerName = "", defaultOutputTriggerUid = "comp", defaultOutputTriggerName = "Completed")
public class WhileLoop extends Unit implements Interruptible {
	
	protected static final long serialVersionUID = -1549725947515406647L;
	
	@PortDoc(doc = "Execution flow Loop Body trigger")
	@TriggerPortParam(isOutput = true, name = "Loop Body", uid = "body")
	public TriggerPort loopBodyPort;
	
	private volatile boolean breakRequested;
	
	private volatile boolean isInterrupted;
	
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
	}
	
	@Override
	public boolean startUp(Workflow _workflow, long _delay) {
		breakRequested = false;
		isInterrupted = false;
		return super.startUp(_workflow, _delay);
	}
	
	@Override
	public void execute(Workflow _workflow) {
		// With nothing wired, execute returns without firing 'Completed'.
		if (!loopBodyPort.isWired()) {
			// nothing attached, all done
			return;
		}
		
		// there should be always only one trigger port observing a loop port
		TriggerPort next_trigger = null;
		// Only the first TriggerPort observer is run, and any others are ignored.
		for (var listener : loopBodyPort.getObservers()) {
			if (listener instanceof TriggerPort) {
				next_trigger = (TriggerPort) listener;
				break;
			}
		}
		if (next_trigger == null) {
			// nothing attached, all done
			return;
		}
		
		// loop
		long cur_time = System.currentTimeMillis();
		while (!breakRequested && !isInterrupted && _workflow.isExecuting()) {
			// The body port is raised for the length of one synchronous run of the next trigger,
			// then lowered again.
			loopBodyPort.set(true);
			_workflow.executeUnit(next_trigger);
			loopBodyPort.set(false);
			
			// break?
			if (breakRequested || isInterrupted || !_workflow.isExecuting()) {
				break;
			}
			
			// allow app to refresh periodically
			if (System.currentTimeMillis() - cur_time > 100) {
				try {
					SwingUtilities.invokeAndWait(() -> {
						Thread.yield();
					});
				} catch (Exception ex) {
					// ignore
				}
				cur_time = System.currentTimeMillis();
			}
		}
		breakRequested = false;
		// The interrupt flag is cleared and turned into the thread's interrupt status, so the
		// caller can still see the interrupt.
		if (isInterrupted) {
			isInterrupted = false;
			Thread.currentThread().interrupt();
		}
		
		loopBodyPort.set(false);
		
		// do not call output if in an interrupted state
		if (_workflow.isExecuting()) {
			setDefaultOutputTrigger();
		}
	}
	
	@Override
	public void interrupt() {
		isInterrupted = true;
	}
	
	@ExposedUnitFunction(name = "Break", uid = "brea")
	public void breakWhileLoop(Unit _unit) {
		breakRequested = true;
		// Fires the default output trigger of the unit passed in, not the one of this loop.
		_unit.setDefaultOutputTrigger();
	}
}
