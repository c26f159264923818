/*
 * Builds BooleanPort instances; the annotation route also applies the annotated value, while the
 * name-and-uid route keeps the constructor's value.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;

import java.lang.annotation.Annotation;

public class BooleanPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    // The annotation must be a BooleanPortParam, or the cast throws ClassCastException.
    final BooleanPortParam data = (BooleanPortParam) param;
    final BooleanPort port =
        new BooleanPort(unit, data.name(), data.value(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // portType is ignored.
    return new BooleanPort(unit, portName, portUID);
  }

  @Override
  public Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
    Port<?> port = new BooleanPort(unit, portName, portUID);
    // valueObject must be a Boolean, otherwise the cast throws ClassCastException.
    port.setBooleanValue((Boolean) valueObject);
    return port;
  }

}
