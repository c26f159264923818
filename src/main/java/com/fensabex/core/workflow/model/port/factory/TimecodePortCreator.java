/*
 * Builds timecode ports from a TimecodePortParam annotation or from a name and uid, copying the
 * direction flags only on the annotation path.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.TimecodePort;
import com.fensabex.core.workflow.model.port.param.TimecodePortParam;

import java.lang.annotation.Annotation;

/**
 * creator for timecode ports
 */
class TimecodePortCreator implements PortCreator {
	@Override public
	Port<?> create(Annotation param, Unit unit) {
		TimecodePortParam data = (TimecodePortParam) param;
		TimecodePort port = new TimecodePort(unit, data.name(), Unit.PORT_UID(data.uid()));
		port.setIsInput(data.isInput());
		port.setIsOutput(data.isOutput());
		return port;
	}

	/**
	 * There is no value-object override here, so createWithObject falls back to the interface
	 * default and throws UnsupportedOperationException.
	 */
	@Override public
	Port<?> create(Unit unit, String portName, long portUID, long portType) {
		return new TimecodePort(unit, portName, portUID);
	}
}
