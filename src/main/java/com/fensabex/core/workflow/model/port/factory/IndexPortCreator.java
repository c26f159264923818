/*
 * Builds IndexPort instances from an IndexPortParam annotation or from a name and uid.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;

import java.lang.annotation.Annotation;

public class IndexPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {

    final IndexPortParam data = (IndexPortParam) param;
    final IndexPort port = new IndexPort(unit, data.name(), Unit.PORT_UID(data.uid()));
    // Items are set only when the annotation lists at least one, so an empty array keeps whatever
    // items the constructor set up.
    if (data.items().length > 0) {
      port.setItems(data.items());
    }
    port.setIsInput(data.isInput());
    port.setIsOutput(data.isOutput());
    return port;

  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    // portType is ignored and no items are set.
    return new IndexPort(unit, portName, portUID);
  }

}
