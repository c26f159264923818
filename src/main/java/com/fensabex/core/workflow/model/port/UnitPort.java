package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

/**
 * Data with an Unit.
 */
public class UnitPort extends Port<Unit> {

  /**
   * Constructor for units.
   * 
   * @param _unit the Unit
   * @param _name name of the Port
   * @param _type type of the Port
   * @param _uid uid of the Port
   */
  public UnitPort(final Unit _unit, final String _name, final long _type, final long _uid) {
    super(_unit, null, _type, _name, _uid);
    // Ports that hold a unit are hidden from the inspector.
    this.setIsInspectorVisible(false);
  }

  @Override
  public Port<Unit> clone(final long _newuid) {

    final UnitPort new_port =
        new UnitPort(this.unitReference, this.getName(), this.getType(), _newuid == 0 ? this
            .getUID() : _newuid);
    // The clone shares the same Unit reference; no copy of the unit is made.
    new_port.setValue(this.getValue());
    return new_port;
  }

  @Override
  public void reset() {
    this.setValue(null);

  }

  @Override
  public void setValueFrom(final Variable<?> _var) {
    // Only a variable of exactly the same type is copied; ANY is accepted by isCompatible but
    // ignored here.
    if (_var.getType() == this.getType()) {

      this.setValue((Unit) _var.getValue());
    }
  }

  @Override
  public boolean isCompatible(final long _type) {
    // Compatible with its own type or with ANY.
    return _type == this.getType() || _type == VariableType.ANY;
  }

}
