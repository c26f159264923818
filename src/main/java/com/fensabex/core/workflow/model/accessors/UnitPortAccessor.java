package com.fensabex.core.workflow.model.accessors;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

import java.util.List;

/**
 * Single abstract method, so a method reference such as Unit::getInputPorts can stand in for the
 * two concrete accessors.
 */
@FunctionalInterface
public interface UnitPortAccessor {
    /**Retrieve the ports of the given unit.
     * @param _unit Unit containing the ports to be returned.
     * @return List of the requested ports.
    */
    List<Port<?>> portsOf(final Unit _unit);
}
