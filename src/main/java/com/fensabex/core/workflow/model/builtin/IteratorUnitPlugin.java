/*
 * Base for units that run a loop body through the "Element" output trigger. A subclass calls
 * armIteratorBody once to find the first trigger port observing loopBodyPort, then calls
 * triggerIteratorBody for each element. Each call raises the port, runs the connected trigger
 * synchronously through the workflow and lowers the port again.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.lib.Order;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.param.TriggerPortParam;

/**
 * basic class to handle the 'Element' iterator trigger port.
 */
public abstract class IteratorUnitPlugin extends UnitPlugin {
	@TriggerPortParam(name="Element", uid="body", isOutput=true)
	@PortDoc(doc="Iterator Element Trigger.")
	@Order(-1000)
	public TriggerPort loopBodyPort;

	/**
	 * Connected downstream trigger found by armIteratorBody; null means the body is not wired.
	 */
	private TriggerPort next_trigger;

	protected void setIteratorBody() {
		loopBodyPort.set(true);
	}

	protected void clearIteratorBody() {
		loopBodyPort.set(false);
	}
	
	protected boolean armIteratorBody() {
		// Cleared first so a disconnected body leaves no trigger from an earlier arming.
		this.next_trigger = null;
		for(Object listener: this.loopBodyPort.getObservers()) {
			if(listener instanceof TriggerPort) {
				this.next_trigger = (TriggerPort) listener;
				break;
			}
		}
		return this.next_trigger != null;
	}

	protected void triggerIteratorBody(Workflow _workflow) {
		// Without a prior successful arm this does nothing.
		if(this.next_trigger != null) {
			this.loopBodyPort.set(true);
			_workflow.executeUnit(this.next_trigger);
			this.loopBodyPort.set(false);
		}
	}
}
