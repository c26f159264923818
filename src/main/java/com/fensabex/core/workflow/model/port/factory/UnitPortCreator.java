/*
 * Builds unit ports, which PortFactory reaches only through the unit variable type; that type is
 * handed to UnitPort along with the name and uid.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.UnitPort;

import java.lang.annotation.Annotation;

public
class UnitPortCreator implements PortCreator {
	@Override public
	Port<?> create(Annotation param, Unit unit) {
		// Annotation-based creation always throws an AssertionError.
		throw  new AssertionError("not implemented!");
	}

	@Override public
	Port<?> create(Unit unit, String portName, long portUID, long portType) {
		return new UnitPort(unit, portName, portType, portUID);
	}
}
