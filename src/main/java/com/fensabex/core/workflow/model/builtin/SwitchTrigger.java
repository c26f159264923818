package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * trigger multiple outputs based on a value
 *
 */
@UnitDoc(doc = "Provides a switch/case execution flow, including a default trigger."
		+ "The default trigger gets executed if the input value does not match any case value.")
@UnitPluginImpl(name = "Switch Trigger", version = "1.0", uid = 1599508720554020164L, defaultInputTriggerUid = "trgr", defaultOutputTriggerUid = "deft", defaultOutputTriggerName = "Default")
public class SwitchTrigger extends Unit implements IDialogCallback {
	/**
	 * The value matches the uid in the plugin annotation.
	 */
	protected static final long serialVersionUID = 1599508720554020164L;

	/**
	 * Also used as the port minimum, so at least one case is always present.
	 */
	private static final int MIN_OUTPUTS = 1;

	// Mark ports which must be present and visible on the unit
	@PortDoc(doc = "Value to match against inputs")
	@StringPortParam(isInput = true, name = "Input Value", uid = "inpp")
	public StringPort inputValue;

	@PortDoc(doc = "Number of input values")
	@IntegerPortParam(isInput = true, name = "# Case Values", uid = "numi", value = MIN_OUTPUTS, minimum = MIN_OUTPUTS)
	public IntegerPort inputNumOutputs;

	// output trigger ports mapped to input value to match against
	ArrayList<StringPort> inputSwitchesOutput = new ArrayList<StringPort>();
	ArrayList<TriggerPort> outputOutputs = new ArrayList<TriggerPort>();
	HashMap<StringPort, TriggerPort> portMap = new HashMap<StringPort, TriggerPort>();
	/**
	 * Starts true so the first rebuild in setupPorts is not blocked.
	 */
	private boolean shouldUpdate = true;
	/**
	 * The last accepted case count, restored when the user rejects a large change.
	 */
	private int lastNumValue = 0;

	/**
	 * @return The categories to which this unit belongs
	 * 
	 *         Return the category for this unit. This value is mainly used by the
	 *         UI to show the unit in the toolbox The category should always be the
	 *         most specific one available!
	 */
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
	}

	/**
	 * Initialize the unit's ports.
	 */
	@Override
	public void setupPorts() {
		setInputValueChangeListener(_port -> onValueChanged(_port));
		rebuildOutputs();

		lastNumValue = inputNumOutputs.get();
	}

	/**
	 * Execute method. This method is called while the workflow is running.
	 * 
	 * @param _workflow workflow which is currently executed
	 */
	@Override
	public void execute(Workflow _workflow) {
		// reset all outputs
		for (TriggerPort trigger : outputOutputs) {
			// All case triggers are cleared first, so only the matching one stays set after this
			// run.
			trigger.set(false);
		}

		// find matching case trigger
		TriggerPort trigger = null;
		for (StringPort input : inputSwitchesOutput) {
			// inputValue.get() must be non-null or this comparison throws. The first matching case
			// wins, even if later cases hold the same value.
			if (inputValue.get().equals(input.get())) {
				trigger = portMap.get(input);

				if (trigger != null) {
					trigger.set(true);
				}
				break;
			}
		}

		if (trigger == null) {
			// use default trigger if input not found
			setDefaultOutputTrigger();
		}
	}

	public void onValueChanged(Variable<?> _port) {
		if (_port == inputNumOutputs) {
			// Reset before the warning; a non-YES dialog result clears it through dialogCallback.
			// This only blocks the change if that callback runs before the check below.
			shouldUpdate = true;

			// warn if new value is above 100
			if (inputNumOutputs.get() > PORT_WARNING_THRESHOLD && inputNumOutputs.get() != lastNumValue) {
				requestDefaultInputWarning(this);
			}

			if (shouldUpdate) {
				rebuildOutputs();
				lastNumValue = inputNumOutputs.get();
			} else {
				// A rejected change writes the old value back. That fires this listener again with
				// an equal count, which makes rebuildOutputs do nothing.
				inputNumOutputs.set(lastNumValue);
			}
		} else if (portMap.containsKey(_port)) { // case value update: rename the matching trigger
			TriggerPort trigger = portMap.get(_port);
			if (trigger != null) {
				// The trigger port takes the case value as its name, so the output label shows the
				// value it matches.
				trigger.setName(((StringPort) _port).get());
			}
		}
	}

	@Override
	public void dialogCallback(OnCoreDialogRequestEvent.DialogResult _status) {
		// On Cancelled or Dismiss Input Changed do not process change
		if (_status != OnCoreDialogRequestEvent.DialogResult.YES) {
			shouldUpdate = false;
		}
	}

	private boolean rebuildOutputs() {
		int num_outs = inputNumOutputs.get();
		// An unchanged count makes no port changes and sends no broadcast.
		if (num_outs == outputOutputs.size()) {
			// nothing to do
			return false;
		}

		if (num_outs > outputOutputs.size()) {
			// Numbering starts at 1. The uids come from the zero-padded index, for example case 7
			// gives "o007" and "i007", so a rebuilt port keeps the same uid.
			for (int i = outputOutputs.size() + 1; i <= num_outs; ++i) {
				TriggerPort port = new TriggerPort(this, "Case #" + i,
						PORT_UID(String.format("o%03d", i)));
				outputOutputs.add(port);
				addDynamicOutput(port);
				// setNoReset is called on each new port so its value survives beyond one
				// execution.
				port.setNoReset(true);

				StringPort switchPort = new StringPort(this, "Case #" + i,
						PORT_UID(String.format("i%03d", i)));
				inputSwitchesOutput.add(switchPort);
				setValueChangeListener(switchPort, _port -> onValueChanged(_port));
				addDynamicInput(switchPort);
				switchPort.setNoReset(true);

				portMap.put(switchPort, port);
			}

			broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
		} else {
			// Ports are removed from the end, so the lower-numbered cases and their uids stay the
			// same.
			for (int i = outputOutputs.size(); i > num_outs; --i) {
				TriggerPort port = outputOutputs.remove(outputOutputs.size() - 1);
				removeOutput(port);

				StringPort switchPort = inputSwitchesOutput.remove(inputSwitchesOutput.size() - 1);
				removeInput(switchPort);

				portMap.remove(switchPort);
			}

			broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
		}

		return true;
	}
}
