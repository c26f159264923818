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
 * Unit holding the published input ports of the workflow
 */
@UnitDoc(doc = "Contains all published input ports of the workflow.")
@UnitPluginImpl(name = "Published Inputs", version = "1.0", uid = 6248073140801143514L)
public class PublishedInputs extends Unit {
	/**
	 * The value matches the uid in the plugin annotation.
	 */
	protected static final long serialVersionUID = 6248073140801143514L;

	public PublishedInputs() {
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
	 * Create the "In" trigger output port.
	 */
	public void createInputTrigger() {
		// The port takes the default input trigger's uid, so the "In" port keeps the same identity
		// every time it is created.
		TriggerPort triggerPort = new TriggerPort(this, UnitDefaultTrigger.DEFAULT_TRIGGER_IN_NAME, UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID);
		addOutput(triggerPort);

		// Observers are told the port set changed, because this port is added after the initial
		// port setup.
		broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}

	/**
	 * Intercept added ports in order to set published flag for newly created
	 * ports.
	 */
	@Override
	public synchronized void addInput(Port<?> _port) {
		// The published flag is set before the base class registers the port, so the port is
		// already marked when it is added.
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
