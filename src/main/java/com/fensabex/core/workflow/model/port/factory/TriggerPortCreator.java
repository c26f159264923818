/*
 * Builds trigger ports from a TriggerPortParam annotation, which also supplies the initial value,
 * or from a name and uid alone when PortFactory resolves the trigger variable type.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.param.TriggerPortParam;

import java.lang.annotation.Annotation;

public
class TriggerPortCreator implements PortCreator {
	@Override public
	Port<?> create(Annotation param, Unit unit) {
		TriggerPortParam data = (TriggerPortParam) param;
		TriggerPort port= new TriggerPort(unit, data.name(), data.value(), Unit.PORT_UID(data.uid()));
		port.setIsInput(data.isInput());
		port.setIsOutput(data.isOutput());
		return port;
	}

	/**
	 * The portType argument is ignored, because the TriggerPort constructor takes only the unit,
	 * name and uid.
	 */
	@Override public
	Port<?> create(Unit unit, String portName, long portUID, long portType) {
		return new TriggerPort(unit,portName, portUID);
	}
}
