/*
 * Builds URL ports for PortFactory from a URLPortParam annotation, the URL variable type or a URL
 * value object. Only the value-object path binds a value at construction, while the annotation
 * path copies the name, uid and direction flags but no default URL.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.URLPort;
import com.fensabex.core.workflow.model.port.param.URLPortParam;

import java.lang.annotation.Annotation;
import java.net.URL;

/**
 * generic port creator for url ports
 */
public
class URLPortCreator implements PortCreator {
	@Override public
	Port<?> create(Annotation param, Unit unit) {
		URLPortParam data = (URLPortParam) param;
		URLPort port = new URLPort(unit, data.name(), Unit.PORT_UID(data.uid()));
		port.setIsInput(data.isInput());
		port.setIsOutput(data.isOutput());
		return port;
	}

	@Override public
	Port<?> create(Unit unit, String portName, long portUID, long portType) {
		return new URLPort(unit,portName, portUID);
	}

	/**
	 * A non-URL object fails the cast with a ClassCastException.
	 */
	@Override public
	Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
		return new URLPort(unit,portName, (URL)valueObject, portUID);
	}
}
