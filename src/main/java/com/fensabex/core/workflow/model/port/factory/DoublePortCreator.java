/*
 * Builds DoublePort instances; the annotation route carries value, minimum, maximum and step into
 * the constructor, while the other routes use the name-and-uid constructor and its defaults.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.DoublePort;
import com.fensabex.core.workflow.model.port.param.DoublePortParam;

import java.lang.annotation.Annotation;

public class DoublePortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    // The annotation must be a DoublePortParam, or the cast throws ClassCastException.
    final DoublePortParam data = (DoublePortParam) param;
    final DoublePort port =
        new DoublePort(unit, data.name(), data.value(), data.minimum(), data.maximum(),
            data.step(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    return new DoublePort(unit, portName, portUID);
  }

  @Override
  public Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
    Port<?> port = new DoublePort(unit, portName, portUID);
    // valueObject must be a Double; an Integer or other Number fails the cast with
    // ClassCastException.
    port.setDoubleValue((Double) valueObject);
    return port;
  }
}
