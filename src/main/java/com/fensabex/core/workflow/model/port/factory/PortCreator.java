package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

import java.lang.annotation.Annotation;

/**
 * Represents object that can (unless unsupported) create new {@link com.fensabex.core.workflow.model.Port} instances
 * based on an input specifier and a unit that the port belongs to.
 *
 * Port specifiers can be either port parameter {@link java.lang.annotation.Annotation} instances, port types or
 * value objects.
 */
public
interface PortCreator {

	/**
	 * Create a new port with the given parameters and unit, effectively putting together all different possible
	 * arguments with possible defaults.
	 *
	 * @param param   annotation that defines the port to be created.
	 * @param unit    unit the port belongs to.
	 * @return new port instance.
	 */
	Port<?> create(Annotation param, Unit unit);

	/**
	 * Create a new port of the given type without an explicit value.
	 *
	 * @param unit     unit the port belongs to.
	 * @param portName port name to set
	 * @param portUID  port unique identifier
	 * @param portType variable type of the port
	 * @return new port instance.
	 */
	Port<?> create(Unit unit, String portName, long portUID, long portType);

	/**
	 * Create a new port with the given value. Some port implementations allow to create new instances directly from
	 * values of given type.
	 *
	 * @param unit        unit the port belongs to.
	 * @param portName    port name to set. mainly used internally to identify ports
	 * @param portUID     port unique identifier. again mainly used internally.
	 * @param valueObject instance of port value to bind to. its class must match the port's value class. that is,
	 *                    for a port with string value, the valueObject must also be an instance of String.
	 * @return a new instance of port with the given value.
	 * @throws UnsupportedOperationException if the creator does not support creation from a value object.
	 */
	default
	Port<?> createWithObject (Unit unit, String portName, long portUID, Object valueObject) {
		// The default rejects every value object; only creators that override this method can back
		// createWithObject in PortFactory. The message calls unit.getName(), so a null unit fails
		// here with a NullPointerException instead of the UnsupportedOperationException, and a
		// null valueObject still prints as "null".
		throw new UnsupportedOperationException(
			"unsupported port creation with value object for unit: " + unit.getName() + ", portName: " +
				portName + ", portUID: " + portUID + ", value object: " + valueObject);
	}

}
