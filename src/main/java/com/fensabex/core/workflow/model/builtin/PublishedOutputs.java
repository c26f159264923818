package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitDefaultTrigger;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;

/**
 * Unit holding the published output ports of the workflow
 */
@UnitDoc(doc = "Contains all published output ports of the workflow.")
@UnitPluginImpl(name = "Published Outputs", version = "1.0", uid = 6764769629961736669L)
public class PublishedOutputs extends Unit {
	/**
	 * The value matches the uid in the plugin annotation.
	 */
	protected static final long serialVersionUID = 6764769629961736669L;

	public PublishedOutputs() {
		super(STATIC | NOT_LIBRARY_VISIBLE | PURE_WRAPPER_UNIT);
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.NONE };
	}

	@Override
	public void execute(Workflow _workflow) {
		// NOP
	}
	
	/**
	 * Create the "Out" trigger input port.
	 */
	public void createOutputTrigger() {
		// The default output trigger's uid gives the "Out" port a stable identity.
		TriggerPort triggerPort = new TriggerPort(this, UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_NAME, UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID);
		addInput(triggerPort);

		// Tells observers the ports were rebuilt after this late addition.
		broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}
	
	/**
	 * Create the "Fail" trigger input port.
	 */
	public void createFailTrigger() {
		// Uses the default fail trigger's uid, distinct from "Out", so both triggers can exist
		// together.
		TriggerPort triggerPort = new TriggerPort(this, UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_NAME, UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID);
		addInput(triggerPort);

		broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}	

	/**
	 * Intercept added ports in order to set published flag for newly created
	 * ports.
	 */
	@Override
	public synchronized void addInput(Port<?> _port) {
		// Every port added here, including the trigger ports created above, is marked published
		// before it is registered.
		_port.setIsPublished(true);

		super.addInput(_port);
	}

	/**
	 * Intercept added ports in order to set published flag for newly created
	 * ports.
	 */
	@Override
	public void addOutput(Port<?> _port) {
		_port.setIsPublished(true);

		super.addOutput(_port);
	}
}
