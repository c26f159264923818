/*
 * Base for units that present some of their ports as UI controls. When set up, the unit announces
 * descriptors for its UI ports to the workflow, but only if observers are registered. It then
 * installs an input listener so that later changes to one of those ports are broadcast as id/value
 * pairs. Subclasses supply the label, the widget and the port array. getUIValues turns each port
 * into a map of value, id, label, readable type and widget, plus numeric bounds or index entries
 * where the port type has them.
 */
package com.fensabex.core.workflow.model.ui;

import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.ui.UIValueBase;
import com.fensabex.core.protocol.ui.UIWidget;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.DoublePort;
import com.fensabex.core.workflow.model.port.index.IndexPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class UIUnitBase extends UnitPlugin {
	protected UIUnitBase() {
		super(PURE_WRAPPER_UNIT);
	}

	@Override
	protected void setupPorts() {
		// The workflow can be null when the unit is not attached to one, and with no observers
		// there is nobody to receive the descriptors, so they are not built.
		if (getWorkflow() != null && !getWorkflow().getUIObservers().isEmpty()) {
			getWorkflow().broadcastUIAdd(getUIValues());
		}
		setInputValueChangeListener((_port) -> {
			onValueChanged(_port);
		});
	}

	/**
	 * Get UI Values for Workflow
	 */
	public Collection<Object> getUIValues() {
		// Maps follow the order of getUIPortValues. A null port is reported through error and
		// skipped, so the result can hold fewer maps than the array has entries.
		Collection<Object> uiValues = new ArrayList<>();
		for (Port<?> port : getUIPortValues()) {
			if (port == null) {
				error("getUIValues contains invalid port!");
			} else {
				HashMap<String, Object> map = new HashMap<>();
				map.put("value", port.getValue());
				// The same port id is sent with each change in onValueChanged, so receivers can
				// match a change to the descriptor announced here.
				map.put("id", OCP.createPortID(port));
				map.put("label", getLabel());
				map.put("type", VariableType.getReadableTypeFromVarType(port.getType()));
				map.put("widget", getWidget());

				// "maximum", "minimum" and "step" are added only when the DoublePort defines them,
				// so consumers must treat these keys as optional.
				if (port instanceof DoublePort) {
					if (((DoublePort) port).hasMaximum())
						map.put("maximum", ((DoublePort) port).getMaximum());
					if (((DoublePort) port).hasMinimum())
						map.put("minimum", ((DoublePort) port).getMinimum());
					if (((DoublePort) port).hasStep())
						map.put("step", ((DoublePort) port).getStep());
				} else if (port instanceof IndexPort) {
					map.put("entries", ((IndexPort) port).getItems());
				}
				uiValues.add(map);

			}
		}
		return uiValues;
	}

	@Override
	public void addOutput(Port<?> _port) {
		addOutput(_port, true);
	}

	/**
	 * Handler for a changed port value
	 * 
	 * @param _port
	 */
	public void onValueChanged(Variable<?> _port) {
		// Ports are compared by reference, not equals. Only the first matching port is broadcast,
		// and a changed input that is not a UI port sends nothing.
		Port<?>[] iports = getUIPortValues();
		for (Port<?> port : iports) {
			if (_port == port) {
				UIValueBase<?> value = new UIValueBase<>(OCP.createPortID((Port<?>) _port), _port.getValue());
				// Unlike setupPorts, this does not check getWorkflow for null.
				getWorkflow().broadcastUIChange(value);
				break;
			}
		}
	}

	public abstract String getLabel();

	public abstract UIWidget getWidget();

	/**
	 * Return the array containing the ports to check against when a port changes
	 */
	public abstract Port<?>[] getUIPortValues();
}
