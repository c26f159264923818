/*
 * Builds AnyPort instances, either from an AnyPortParam annotation, copying its name, uid and
 * direction flags, or directly from a name and uid.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;

import java.lang.annotation.Annotation;

public class AnyPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    // Throws ClassCastException if given any other annotation type.
    final AnyPortParam data = (AnyPortParam) param;
    final AnyPort port = new AnyPort(unit, data.name(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // portType is ignored; the result is always an AnyPort.
    return new AnyPort(unit, portName, portUID);
  }

}
