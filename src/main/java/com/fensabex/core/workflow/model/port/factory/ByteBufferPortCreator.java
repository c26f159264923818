/*
 * Builds ByteBufferPort instances from a ByteBufferPortParam annotation, from a name and uid, or
 * with initial bytes taken from a ByteBuffer.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.ByteBufferPort;
import com.fensabex.core.workflow.model.port.param.ByteBufferPortParam;

import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;

public class ByteBufferPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    // The annotation must be a ByteBufferPortParam, or the cast throws ClassCastException.
    final ByteBufferPortParam data = (ByteBufferPortParam) param;
    final ByteBufferPort port = new ByteBufferPort(unit, data.name(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // portType is ignored.
    return new ByteBufferPort(unit, portName, portUID);
  }

  @Override
  public Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
    Port<?> port = new ByteBufferPort(unit, portName, portUID);
    // valueObject must be a ByteBuffer; the port is returned whatever setByteBufferValue reports.
    port.setByteBufferValue((ByteBuffer) valueObject);
    return port;
  }

}
