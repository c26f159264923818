package com.fensabex.core.workflow.model.accessors;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

import java.util.Collections;
import java.util.List;

/**
 * Accessor that gives the output ports of a unit.
 * @see Unit#getOutputPorts.
 */
public final class OutputPortAccessor implements UnitPortAccessor {

    /**
     * Private constructor.
     * {@see #create()}
     */
    private OutputPortAccessor() {

    }

    /**
     * Provides an {@see UnitPortAccessor} object that accesses the
     * outputs of an {@see Unit}.
     *
     * @return The accessor object itself.
     */
    public static UnitPortAccessor create() {
        // Each call builds a fresh accessor; the object holds no state, so sharing one instance
        // would behave the same.
        return new OutputPortAccessor();
    }

    @Override
    public List<Port<?>> portsOf(final Unit _unit) {
        // The list is wrapped as a read-only view and not copied, so callers see later port
        // changes of the unit but cannot modify the list.
        return Collections.unmodifiableList(_unit.getOutputPorts());
    }
}
