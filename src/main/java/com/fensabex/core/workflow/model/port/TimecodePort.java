/*
 * Port plugin carrying a Timecode, registered through PortPluginImpl with serialVersionUID as its
 * port type and compatible only with that same type. The port keeps one Timecode object and mostly
 * changes it in place: set, reset, clone and setStringValue copy into the held object, while
 * setValueFrom replaces it with the other variable's object.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.Timebase;
import com.fensabex.core.lib.Timecode;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.PortPlugin;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.util.Objects;

/**
 * Timecode port class.
 */
@PortPluginImpl(type = TimecodePort.serialVersionUID, name = "Timecode Port", version = "1", valueClazz = Timecode.class,
    color = "#EF8000")
public class TimecodePort extends PortPlugin<Timecode> {

  protected static final long serialVersionUID = -4088135209495964460L;

  public TimecodePort() {

  }

  public TimecodePort(Unit _unit, Timecode _value, String _name, long _uid) {
    super(_unit, _value, _name, _uid);
  }

  public TimecodePort(Unit _unit, String _name, long _uid) {
    super(_unit, new Timecode(), _name, _uid);
  }

  @Override
  public Port<Timecode> clone(final long _newuid) {
    // A uid of 0 keeps this port's uid; set then copies this timecode into the new port's value
    // with setTimecode.
    TimecodePort new_port = new TimecodePort(this.unitReference, this.getValue(), this.getName(),
        _newuid == 0 ? this.getUID() : _newuid);
    new_port.set(this.get());
    return new_port;
  }

  @Override
  public void reset() {
    // Zeroes the held object rather than replacing it.
    this.getValue().zeroTimecode();
  }

  @Override
  public boolean isEqual(Timecode _value) {
    // Objects.equals gives true when both are null and false when only one is.
    return Objects.equals(this.getValue(), _value);
  }

  @Override
  public void setValueFrom(final Variable<?> _var) {
    // Replaces the reference instead of copying; throws ClassCastException if the variable's value
    // is not a Timecode.
    this.setValue((Timecode) _var.getValue());
  }

  private static final long[] compatiblePortTypes = {serialVersionUID};

  @Override
  public boolean isCompatible(final long _type) {
    return VariableType.isCompatible(_type, compatiblePortTypes);
  }

  /**
   * Returns the value
   * 
   * @return the value of the variable
   */
  public Timecode get() {
    return this.getValue();
  }

  /**
   * Set the timecode. setTimecode is used to retain reference value.
   * 
   * @param _value the new timecode
   */
  public void set(final Timecode _value) {
    this.getValue().setTimecode(_value);
  }

  @Override
  public String getStringValue() {
    return this.getValue().toString(true);
  }

  /**
   * Sets the value to a new Timecode created from the input string.
   */
  @Override
  public boolean setStringValue(String _value) {
    try {
      // Parsed at Timebase.DefaultFramerate; on NumberFormatException the held value is left
      // unchanged and false is returned.
      this.set(new Timecode(Timebase.DefaultFramerate, _value));
      return true;
    } catch (NumberFormatException _e) {
      Logging.logException(_e);
      return false;
    }
  }
}
