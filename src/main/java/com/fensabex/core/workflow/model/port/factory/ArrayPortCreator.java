/*
 * Builds ArrayPort instances from an ArrayPortParam annotation, from a name and uid, or from a
 * name, uid and an initial list value.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public class ArrayPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    // The annotation must be an ArrayPortParam, or the cast throws ClassCastException.
    final ArrayPortParam data = (ArrayPortParam) param;
    final ArrayPort port = new ArrayPort(unit, data.name(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // portType is ignored.
    return new ArrayPort(unit, portName, portUID);
  }

  @Override
  public Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
    Port<?> port = new ArrayPort(unit, portName, portUID);
    // valueObject must be an ArrayList, or the raw cast throws ClassCastException.
    port.setArrayValue((ArrayList) valueObject);
    return port;
  }

}
