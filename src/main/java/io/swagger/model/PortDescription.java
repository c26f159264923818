package io.swagger.model;

/**
 * A port, as OCP describes it: its full id, its name, its direction ("input" or "output"), the
 * FourCC of its value type, its value and its documentation.
 */
public class PortDescription extends com.fensabex.core.protocol.description.port.PortDescription {
}
