/*
 * Builds string ports for PortFactory from a StringPortParam annotation, a bare port type or a
 * String value object. The annotation path carries over the name, default value, text and password
 * flags, script settings and input/output direction, while the other two paths set only the name
 * and uid.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.lang.annotation.Annotation;

/**
 * port creator for string-based ports
 */
public
class StringPortCreator implements PortCreator {

	@Override public
	Port<?> create(Annotation param, Unit unit) {
		StringPortParam data = (StringPortParam) param;
		StringPort port = new StringPort(unit, data.name(), data.value(), data.isText(), data.isPassword(),
		                                 Unit.PORT_UID(data.uid()));
		// Script mode is switched on only when the annotation asks for it, using the format from
		// the same annotation.
		if(data.isScript()) {
			port.setIsScriptCode(true, data.scriptFormat());
		}
		port.setIsInput(data.isInput());
		port.setIsOutput(data.isOutput());
		return port;
	}

	@Override public
	Port<?> create(Unit unit, String portName, long portUID, long portType) {
		return new StringPort(unit,portName, portUID);
	}

	@Override public
	Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
		Port<?> port = new StringPort(unit, portName, portUID);//TODO work with default values
		port.setStringValue((String)valueObject);
		return port;
	}
}
