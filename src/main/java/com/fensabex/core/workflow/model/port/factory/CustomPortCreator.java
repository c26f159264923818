/*
 * Creates a port for the plugin port class named in a CustomPortParam annotation by reading that
 * class's PortPluginImpl type and delegating to PortFactory.createPort, then applying the
 * annotation's direction flags.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.PortPluginImpl;
import com.fensabex.core.workflow.model.port.param.CustomPortParam;

import java.lang.annotation.Annotation;

public class CustomPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    final CustomPortParam data = (CustomPortParam) param;
    PortPluginImpl portPlugin = data.customPortClass().getAnnotation(PortPluginImpl.class);
    // Without PortPluginImpl on the class the failure is logged as fatal and null is returned, so
    // callers must handle a null port.
    if (portPlugin == null) {
      Logging.fatal("Could not find the PortPluginImpl annotation, unit: " + unit.getUnitName());
      return null;
    }
    final Port<?> port =
        PortFactory.createPort(portPlugin.type(), unit, data.name(), Unit.PORT_UID(data.uid()));
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // The name-and-uid route always throws.
    throw new UnsupportedOperationException("CustomPortCreator failed for unit: "
        + unit.getName() + ", portName: " + portName + ", portUID: " + portUID + ", portType: "
        + portType);
  }
}
