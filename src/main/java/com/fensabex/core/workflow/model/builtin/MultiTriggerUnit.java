/*
 * Fires every one of a configurable number of output triggers when its input trigger arrives. The
 * # Triggers port drives updateOutputPorts, which grows or shrinks the outputTriggers list from
 * the end so that it mirrors the dynamic output ports. Large counts request a confirmation dialog,
 * whose answer comes back through dialogCallback and decides whether the new count is applied.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;

import java.util.ArrayList;

@UnitDoc(doc = "Trigger all outputs")
@UnitPluginImpl(name = "Trigger Multi", version = "1.0", uid = -4059287225549730156L)
public class MultiTriggerUnit extends Unit implements IDialogCallback {

	protected static final long serialVersionUID = -4059287225549730156L;

	private static final int MIN_OUTPUTS = 1;

	@PortDoc(doc = "Number of Output Triggers.")
	@IntegerPortParam(isInput = true, name = "# Triggers", uid = "nmtr", value = MIN_OUTPUTS, minimum = MIN_OUTPUTS)
	public IntegerPort inputCount;

	/**
	 * Output triggers in port order, indexed from 0.
	 */
	private final ArrayList<TriggerPort> outputTriggers = new ArrayList<>();

	private boolean shouldUpdate = true;
	/**
	 * Last applied trigger count, restored when a change is declined.
	 */
	private int lastNumValue = 0;

	public MultiTriggerUnit() {
		super(PURE_INPUT_TRIGGER_UNIT);
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
	}

	@Override
	protected void setupPorts() {
		setValueChangeListener(inputCount, _port -> {
			shouldUpdate = true;
			// Counts above the threshold ask for confirmation; declining restores the previous
			// count.
			if (inputCount.get() > PORT_WARNING_THRESHOLD && inputCount.get() != lastNumValue) {
				requestDefaultInputWarning(this);
			}
			if (shouldUpdate) {
				updateOutputPorts();
				lastNumValue = inputCount.get();
			} else {
				inputCount.set(lastNumValue);
			}

		});
		updateOutputPorts();
		lastNumValue = inputCount.get();
	}

	@Override
	public void dialogCallback(OnCoreDialogRequestEvent.DialogResult _status) {
		if (_status != OnCoreDialogRequestEvent.DialogResult.YES) {
			shouldUpdate = false;
		}
	}

	private void updateOutputPorts() {
		// Computed before the loops change the list size, so the broadcast happens only when the
		// count actually differed.
		boolean doRebuild = (inputCount.get() != outputTriggers.size());
		while (inputCount.get() > outputTriggers.size()) {
			// Names and uids are 0-based, so growing from 1 to 3 adds Out #1 and Out #2 with uids
			// 1 and 2.
			TriggerPort p = new TriggerPort(this, "Out #" + outputTriggers.size(), outputTriggers.size());
			addDynamicOutput(p);
			outputTriggers.add(p);
		}

		// The size check stops the loop at an empty list whatever the count; shrinking from 3 to 1
		// removes Out #2, then Out #1.
		while ((inputCount.get() < outputTriggers.size()) && (outputTriggers.size() != 0)) {
			TriggerPort p = outputTriggers.remove(outputTriggers.size() - 1);
			removeOutput(p);
		}
		if (doRebuild) {
			broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
		}
	}

	@Override
	public void execute(Workflow _workflow) {
		// All outputs are set in list order, starting with Out #0.
		outputTriggers.forEach(trigger -> trigger.set(true));
	}
}
