/*
 * Concatenates a variable number of string inputs into one Result string. The Number of Strings
 * port drives setupNumberOfInputs, which adds or removes numbered string ports at the end, so the
 * inputs list always mirrors the dynamic ports in order. execute joins their values in that order
 * and fires the default output trigger. Counts above the port warning threshold request a
 * confirmation dialog, whose answer arrives through dialogCallback.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@UnitDoc(doc = "The Append String Unit takes up to 100 Strings and appends them.")
@UnitPluginImpl(name = "Append String", version = "1.0", uid = 2634837118390634720L, defaultInputTriggerName = "Append", defaultOutputTriggerName = "Done")
public class MultiAppend extends Unit implements IDialogCallback {

	protected static final long serialVersionUID = 2634837118390634720L;

	private static final String STRING_PORT_NAME = "String #";
	private static final int MIN_INPUTS = 2;

	@PortDoc(doc = "Number of String inputs")
	@IntegerPortParam(isInput = true, name = "Number of Strings", uid = "numb", minimum = MIN_INPUTS, value = MIN_INPUTS)
	public IntegerPort numberOfInputs;

	@PortDoc(doc = "Result containing all strings")
	@StringPortParam(isOutput = true, name = "Result", uid = "resu")
	public StringPort resultPort;

	/**
	 * Dynamic string inputs in port order; execute reads them from here.
	 */
	private final List<Port<?>> inputs = new ArrayList<>();
	private boolean shouldUpdate = true;
	/**
	 * Last count actually applied to the ports, used to avoid repeated warnings and to restore the
	 * count.
	 */
	private int lastNumValue = 0;

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.DATA, UnitCategory.STRING };
	}

	@Override
	protected void setupPorts() {
		setValueChangeListener(numberOfInputs, port -> {
			shouldUpdate = true;
			// The warning is requested only for a new count above the threshold, so setting the
			// count back to lastNumValue does not ask again.
			if (numberOfInputs.get() > PORT_WARNING_THRESHOLD && numberOfInputs.get() != lastNumValue) {
				requestDefaultInputWarning(this);
			}
			// shouldUpdate is false here only if dialogCallback received an answer other than YES
			// before this check; in that case the count is reset to the last applied value instead
			// of the ports being rebuilt.
			if (shouldUpdate) {
				setupNumberOfInputs();
				lastNumValue = numberOfInputs.get();
			} else {
				numberOfInputs.set(lastNumValue);
			}
		});
		setupNumberOfInputs();
		lastNumValue = numberOfInputs.get();
	}

	private void setupNumberOfInputs() {
		int numb = numberOfInputs.getIntValue();
		int difference = numb - inputs.size();

		if (difference < 0) {
			Collection<Port<?>> tempCollection = new ArrayList<>();
			// Decrease inputs
			for (int i = inputs.size() - 1; i >= numb; i--) {
				Port<?> inputToRemove = inputs.get(i);
				removeInput(inputToRemove);
				tempCollection.add(inputToRemove);
			}
			inputs.removeAll(tempCollection);
		} else if (difference <= 0) {
			return;
		} else {
			// Increase inputs
			for (int i = inputs.size(); i < numb; i++) {
				// Names count from 1 while the uid offset counts from 0, so the third input is
				// String #3 with the base uid plus 2.
				final Port<?> newPort = new StringPort(this, STRING_PORT_NAME + (i + 1), 0x73747261 + i);
				addDynamicInput(newPort);
				inputs.add(newPort);
			}
		}
		broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}

	@Override
	public void dialogCallback(OnCoreDialogRequestEvent.DialogResult _status) {
		if (_status != OnCoreDialogRequestEvent.DialogResult.YES) {
			shouldUpdate = false;
		}
	}

	@Override
	public void execute(Workflow _workflow) {
		// Collect into result
		final StringBuilder s = new StringBuilder();
		for (Port<?> sp : inputs) {
			// Values are appended with no separator, so "ab" and "cd" give "abcd".
			s.append(sp.getStringValue());
		}
		resultPort.set(s.toString());
		setDefaultOutputTrigger();
	}
}
