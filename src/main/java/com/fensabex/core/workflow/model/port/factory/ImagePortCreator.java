/*
 * Builds ImagePort instances from an ImagePortParam annotation or from a name and uid; no route
 * taking an initial value is defined here.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.ImagePort;
import com.fensabex.core.workflow.model.port.param.ImagePortParam;

import java.lang.annotation.Annotation;

public class ImagePortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {

    // The annotation must be an ImagePortParam, or the cast throws ClassCastException.
    final ImagePortParam data = (ImagePortParam) param;
    final ImagePort port = new ImagePort(unit, data.name(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // portType is ignored.
    return new ImagePort(unit, portName, portUID);
  }

}
