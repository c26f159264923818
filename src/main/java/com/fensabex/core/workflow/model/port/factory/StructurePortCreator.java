/*
 * Builds structure ports for PortFactory, whether asked for by a StructurePortParam annotation, by
 * the structure variable type or by a Structure value object. Each path creates a StructurePort
 * with a name and uid, and only the annotation path also copies the input and output flags.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.StructurePort;
import com.fensabex.core.workflow.model.port.param.StructurePortParam;

import java.lang.annotation.Annotation;

/**
 * port creator for any structure port
 */
public
class StructurePortCreator implements PortCreator {

	@Override public
	Port<?> create(Annotation param, Unit unit) {
		StructurePortParam data = (StructurePortParam) param;
		StructurePort port = new StructurePort(unit, data.name(), Unit.PORT_UID(data.uid()));
		port.setIsInput(data.isInput());
		port.setIsOutput(data.isOutput());
		return port;
	}

	@Override public
	Port<?> create(Unit unit, String portName, long portUID, long portType) {
		return new StructurePort(unit,portName, portUID);
	}

	@Override public
	Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
		Port<?> port = new StructurePort(unit, portName, portUID);//TODO work with default values
		// The cast succeeds only for Structure instances, and PortFactory sends here only objects
		// whose exact class is Structure.
		port.setStructureValue((Structure) valueObject);
		return port;
	}
}
