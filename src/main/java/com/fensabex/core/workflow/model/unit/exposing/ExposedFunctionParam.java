/*
 * Wraps one port-describing annotation of an exposed function and turns it into a Port when asked,
 * by passing the annotation and the target unit to PortFactory.
 */
package com.fensabex.core.workflow.model.unit.exposing;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.factory.PortFactory;

import java.lang.annotation.Annotation;

public class ExposedFunctionParam {

	private final Annotation annotation;

	private final ExposedFunction parentFunc;

	public ExposedFunctionParam(final ExposedFunction _exposedFunction, final Annotation _annotation) {
		this.annotation = _annotation;
		this.parentFunc = _exposedFunction;
	}

	/**
	 * The port is created for _unit, while _parentUnit is used only to name the unit in the error
	 * message. A null result is logged but still returned, so callers must handle null.
	 */
	public Port<?> createParamPort(final Unit _unit, final Unit _parentUnit) {
		final Port<?> port = PortFactory.createPortFromAnnotation(this.annotation, _unit);

		if (port == null) {
			Logging.error("Failed to create Exposed Function port for unit: " + _parentUnit.getName());
		}

		return port;
	}
}
