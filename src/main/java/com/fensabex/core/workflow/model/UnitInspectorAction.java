package com.fensabex.core.workflow.model;

/**
 * An action a unit offers in its inspector, such as saving its code; perform() runs it on the unit
 * and tells whether it succeeded.
 */
public abstract class UnitInspectorAction {

    private final String name;
    private final String description;

    public UnitInspectorAction(String _name, String _description) {
        name = _name;
        description = _description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns whether the action succeeded on the given unit. What success means is left to each
     * subclass.
     */
    public abstract boolean perform(Unit _unit);
}
