package com.fensabex.core.workflow.model.accessors;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

import java.util.Collections;
import java.util.List;

/**
 * Accessor that gives the input ports of a unit.
 * @see Unit#getInputPorts.
 */
public final class InputPortAccessor implements UnitPortAccessor {

    /**
     * Private constructor.
     * {@see #create()}
     */
    private InputPortAccessor() {

    }

    /**
     * Provides an {@see UnitPortAccessor} object that accesses the
     * inputs of an {@see Unit}.
     *
     * @return The accessor object itself.
     */
    public static UnitPortAccessor create() {
        // The returned list is a read-only view over the unit's input ports, so later changes to
        // the unit's ports show through it, but callers cannot add or remove ports via it.
        return new InputPortAccessor();
    }

    @Override
    public List<Port<?>> portsOf(final Unit _unit) {
        // The list is wrapped and not copied, which keeps the call cheap, but iterating it while
        // the unit rebuilds its ports can observe the change.
        return Collections.unmodifiableList(_unit.getInputPorts());
    }
}
