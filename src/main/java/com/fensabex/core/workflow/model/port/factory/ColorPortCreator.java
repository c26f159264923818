/*
 * Builds ColorPort instances from a name and uid, optionally with an initial Color; the annotation
 * route is not supported.
 */
package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.port.ColorPort;

import java.awt.Color;
import java.lang.annotation.Annotation;

public class ColorPortCreator implements PortCreator {

  @Override
  public Port<?> create(Annotation param, Unit unit) {
    // Every call through the annotation route ends in an AssertionError.
    throw new AssertionError("not implemented!");
  }

  @Override
  public Port<?> create(Unit unit, String portName, long portUID, long portType) {
    return new ColorPort(unit, portName, portUID);
  }

  @Override
  public Port<?> createWithObject(Unit unit, String portName, long portUID, Object valueObject) {
    // A value that is not a Color, null included, is ignored and the port keeps the value its
    // constructor gave it.
    if (valueObject instanceof Color) {
      ColorPort cp = new ColorPort(unit, portName, portUID);
      cp.setColorValue((Color) valueObject);
      return cp;
    } else {
      return new ColorPort(unit, portName, portUID);
    }
  }

}
