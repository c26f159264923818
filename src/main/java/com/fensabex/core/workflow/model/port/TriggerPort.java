package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

/**
 * This is a version of the BooleanPort class with the TRIGGER variable type.
 */
public class TriggerPort extends BooleanPort {

  /**
   * Constructs a port.
   * 
   * @param _unit the unit this port belongs to
   * @param _name the name of this port
   * @param _uid The unique id of this port
   */
  public TriggerPort(Unit _unit, String _name, long _uid) {
    super(_unit, _name, _uid);
    // The type is set after the BooleanPort constructor, so it overrides whatever type that
    // constructor assigns.
    setType(VariableType.TRIGGER);
  }

  /**
   * Constructs a port.
   * 
   * @param _unit the unit this port belongs to
   * @param _name the name of this port
   * @param _value the default value
   * @param _uid The unique id of this port
   */
  public TriggerPort(Unit _unit, String _name, boolean _value, long _uid) {
    super(_unit, _name, _value, _uid);
    setType(VariableType.TRIGGER);
  }

  /**
   * Returns a port with same value.
   * 
   * @param _newuid the uid of the new port, or 0 to keep the current uid
   */
  @Override
  public TriggerPort clone(final long _newuid) {
    // The copy takes the boolean value and keeps the TRIGGER type; a uid of 0 keeps the current
    // uid.
    return new TriggerPort(unitReference, this.getName(), this.getBooleanValue(), _newuid == 0
        ? getUID() : _newuid);
  }

  @Override
  public void setValueFrom(final Variable<?> _var) {
    this.setValue(_var.getBooleanValue());
  }

  @Override
  public boolean isCompatible(final long _type) {
    // Only trigger variables connect, unlike BooleanPort, even though the value is a boolean.
    return _type == VariableType.TRIGGER;
  }

}
