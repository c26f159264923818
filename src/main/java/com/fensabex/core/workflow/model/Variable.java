/*
 * Holds a typed value together with a name, a description, a numeric type code and a fixed uid,
 * and notifies observers when any of these or its status flags change. Value writes go through
 * setValue, which stores the value with assign and then calls broadcastValueChange; the name,
 * description and flag setters send their own ChangeData events. Bits in flags decide whether
 * value and status events go out, and FORCE_BROADCAST overrides both silence bits and the equality
 * check. The typed getters and setters throw UnsupportedOperationException here, so each subclass
 * overrides the ones its value type supports. A Variable can also observe another variable and
 * copy its value when notified.
 */
package com.fensabex.core.workflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.Observable;
import com.fensabex.core.workflow.model.port.TriggerPort;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nonnull;

public abstract class Variable<T> extends Observable implements VariableObserver, Cloneable {

  /**
   * Code packed from a four-character string and compared against VariableType constants; isOfType
   * tests exact equality only.
   */
  private long type;
  private String name;
  private String description;
  /**
   * Fixed at construction; the no-arg constructor sets it to 0.
   */
  private final long uid;
  @JsonProperty
  private T value;

  /**
   * Bit set of the constants below. The value 0 means enabled, value and status events broadcast,
   * no forcing, and included in safeReset.
   */
  private int flags;

  /**
   * no flags set
   */
  private final static int ALL_FLAGS = 0;
  /**
   * marks the variable as disabled
   */
  private final static int DISABLED = 1 << 1;
  /**
   * can be force broadcast (no checks, fire and forget)
   */
  private final static int FORCE_BROADCAST = 1 << 2;
  /**
   * suppresses 'value changed' events
   */
  private final static int SILENT_VALUE_CHANGE = 1 << 3;
  /**
   * suppresses 'status changed' events
   */
  private final static int SILENT_STATUS_CHANGE = 1 << 4;
  /**
   * excluded from safeReset()
   */
  private final static int NO_RESET = 1 << 5;

  /**
   * Leaves name, description and value null, type 0 and flags 0, and sets uid to 0.
   */
  protected Variable() {
    uid = 0;
  }

  protected Variable(T _value, long _type, String _name, long _uid) {
    value = _value;
    type = _type;
    name = _name;
    // Description starts as an empty string rather than null.
    description = "";
    uid = _uid;
  }

  /**
   * Removes every observer registered on this variable. It does not unregister this variable from
   * any variable it observes.
   */
  public void dispose() {
    removeObserverObservers();
  }

  @Override
  public abstract Variable<?> clone();

  public String getDescription() {
    return description;
  }

  public void setDescription(String _description) {
    // Fires DESCRIPTION_CHANGED only on a real change; Objects.equals also treats null as equal to
    // null.
    if (!Objects.equals(description, _description)) {
      description = _description;
      broadcastDescriptionChange();
    }
  }

  public long getType() {
    return type;
  }

  private String getTypeFourCC() {
    return VariableType.fourCCFromVarType(type);
  }

  public boolean isOfType(long _type) {
    return type == _type;
  }

  protected void setType(long _type) {
    type = _type;
  }

  public String getName() {
    return name;
  }

  /**
   * Unlike setDescription, this fires NAME_CHANGED even when the new name equals the old one.
   */
  public void setName(String _name) {
    name = _name;
    broadcastNameChange();
  }

  public long getUID() {
    return uid;
  }

  public T getValue() {
    return value;
  }

  public abstract boolean isCompatible(long _type);

  public boolean isCompatible(Variable<?> _var) {
    // A null variable is never compatible; otherwise the subclass check decides from the other
    // variable's type code.
    return (_var != null) && isCompatible(_var.type);
  }

  public boolean isEqual(T _value) {
    return Objects.equals(value, _value);
  }

  private String unimplMethod(String _method) {
    return _method + "() implementation missing in " + this.getClass().getName();
  }

  public void setValueFrom(Variable<?> _var) {
    throw new UnsupportedOperationException(unimplMethod("setValueFrom"));
  }

  public boolean getBooleanValue() {
    throw new UnsupportedOperationException(unimplMethod("getBooleanValue"));
  }

  public boolean setBooleanValue(boolean _value) {
    throw new UnsupportedOperationException(unimplMethod("setBooleanValue"));
  }

  @Nonnull
  public ByteBuffer getByteBufferValue() {
    throw new UnsupportedOperationException(unimplMethod("getByteBufferValue"));
  }

  public boolean setByteBufferValue(ByteBuffer _value) {
    throw new UnsupportedOperationException(unimplMethod("setByteBufferValue"));
  }

  public int getIntValue() {
    throw new UnsupportedOperationException(unimplMethod("getIntValue"));
  }

  public boolean setIntValue(int _value) {
    throw new UnsupportedOperationException(unimplMethod("setIntValue"));
  }

  public long getLongValue() {
    throw new UnsupportedOperationException(unimplMethod("getLongValue"));
  }

  public boolean setLongValue(long _value) {
    throw new UnsupportedOperationException(unimplMethod("setLongValue"));
  }

  public double getDoubleValue() {
    throw new UnsupportedOperationException(unimplMethod("getDoubleValue"));
  }

  public boolean setDoubleValue(double _value) {
    throw new UnsupportedOperationException(unimplMethod("setDoubleValue"));
  }

  @Nonnull
  public String getStringValue() {
    // Fallback text for subclasses without their own string form: "<SimpleClassName:code>" when
    // there is no value, else the value's class, its hash in hex and the type code. For example, a
    // value with hashCode 255 shows as "@ff".
    if (value == null) {
      return "<" + this.getClass().getSimpleName() + ":" + getTypeFourCC() + ">";
    } else {
      return "<" + value.getClass().getSimpleName() + "@" + Integer.toHexString(value.hashCode()) + ":" + getTypeFourCC() + ">";
    }
  }

  public boolean setStringValue(String _value) {
    throw new UnsupportedOperationException(unimplMethod("setStringValue"));
  }

  @Nonnull
  public Color getColorValue() {
    throw new UnsupportedOperationException(unimplMethod("getColorValue"));
  }

  public boolean setColorValue(Color _value) {
    throw new UnsupportedOperationException(unimplMethod("setColorValue"));
  }

  @Nonnull
  public ArrayList<Object> getArrayValue() {
    throw new UnsupportedOperationException(unimplMethod("getArrayValue"));
  }

  public boolean setArrayValue(ArrayList<Object> _value) {
    throw new UnsupportedOperationException(unimplMethod("setArrayValue"));
  }

  @Nonnull
  public Structure getStructureValue() {
    throw new UnsupportedOperationException(unimplMethod("getStructureValue"));
  }

  public boolean setStructureValue(Structure _value) {
    throw new UnsupportedOperationException(unimplMethod("setStructureValue"));
  }

  public boolean setObjectValue(Object _object) {
    // Null is rejected with false and no change. Boxed types are tested in this order and routed
    // to the matching typed setter, which throws unless the subclass overrides it.
    if (_object == null) return false;
    if (_object instanceof Boolean) return setBooleanValue((Boolean)_object);
    if (_object instanceof Double) return setDoubleValue((Double)_object);
    if (_object instanceof Integer) return setIntValue((Integer)_object);
    if (_object instanceof Long) return setLongValue((Long)_object);
    if (_object instanceof String) return setStringValue((String)_object);
    if (_object instanceof Structure) return setStructureValue((Structure)_object);
    if (_object instanceof ArrayList) return setArrayValue((ArrayList)_object);
    // Any other type falls through to setValue. The cast to T is unchecked, so a mismatched object
    // is not caught on this line.
    return setValue((T)_object);
  }

  /**
   * beware - forced resets!
   */
  public void reset() {
    // Base version always throws; subclasses supply the reset, and safeReset only reaches it when
    // NO_RESET is clear.
    throw new UnsupportedOperationException(unimplMethod("reset"));
  }

  protected void assign(T _value) {
    // Stores the value without an equality check or any event; setValue calls it before
    // broadcasting.
    value = _value;
  }

  // implementing VariableObserver
  @Override
  public void update(Observable o, Object arg) {
    // arg must be a ChangeData, or the cast throws ClassCastException.
    VariableObserver.ChangeData data = (ChangeData) arg;
    switch (data.getType()) {
      case VALUE_CHANGED:
        // Copies the source variable's value into this one through setValueFrom, which throws
        // unless the subclass overrides it. Name, status and description events are ignored.
        this.setValueFrom(data.getVariable());
        break;
      case STATUS_CHANGED:
      case NAME_CHANGED:
      case DESCRIPTION_CHANGED:
      default:
        break;
    }
  }

  private void broadcastNameChange() {
    setChanged();
    notifyObservers(ChangeData.createChangeData(ChangeType.NAME_CHANGED, this, ALL_FLAGS));
  }

  private void broadcastDescriptionChange() {
    setChanged();
    notifyObservers(ChangeData.createChangeData(ChangeType.DESCRIPTION_CHANGED, this, ALL_FLAGS));
  }

  public void broadcastValueChange() {
    // Sent to all observers unless SILENT_VALUE_CHANGE is set, with FORCE_BROADCAST overriding the
    // silence. The trace line is written only on this path.
    if (isForceBroadcast() || isBroadcastValueChanges()) {
      setChanged();
      traceValueChange(this);
      notifyObservers(ChangeData.createChangeData(ChangeType.VALUE_CHANGED, this, ALL_FLAGS));
    }
  }

  protected void broadcastValueChange(VariableObserver _observer) {
    if (isForceBroadcast() || isBroadcastValueChanges()) {
      // Delivers straight to one observer without setChanged, so other observers are not notified.
      _observer.update(this, ChangeData.createChangeData(ChangeType.VALUE_CHANGED, this, ALL_FLAGS));
    }
  }

  private static String formatUnitAndPort(Port<?> _port) {
    String port_name = _port.getName();
    // An empty port name prints as "<no name>". The result looks like "unit.port(value)".
    if (port_name.isEmpty()) {
      port_name = "<no name>";
    }
    // A port made without a unit, as PortReflector.resolveToNew makes them, is shown by its name.
    String unit_name = _port.getUnitReference() != null ? _port.getUnitReference().getName() + "." : "";
    return unit_name + port_name + "(" + Logging.formatVariableValue(_port) + ")";
  }

  private void traceValueChange(Variable<?> _var) {
    // Returns before any string is built when tracing is off.
    if (!Logging.isTraceEnabled()) {
      return;
    }
    // Trigger ports log as a "source -> destination" pair. Callers pass this variable itself, so
    // both sides name the same port.
    if (_var instanceof TriggerPort) {
      TriggerPort stp = (TriggerPort)this;
      TriggerPort dtp = (TriggerPort)_var;

      Logging.trace("\u2022 triggering: " + formatUnitAndPort(stp) + " -> " + formatUnitAndPort(dtp));
    } else {
      if (_var instanceof Port) {
        Logging.trace("\u2022 value change: " + formatUnitAndPort((Port<?>)_var));
      } else {
        Logging.trace("\u2022 value change: " + _var.name + "(" + Logging.formatVariableValue(_var) + ")");
      }
    }
  }

  protected void broadcastStatusChange(int _flag) {
    // The event carries the flag that changed. It is suppressed by SILENT_STATUS_CHANGE unless
    // FORCE_BROADCAST is set.
    if (isForceBroadcast() || isBroadcastStatusChanges()) {
      setChanged();
      notifyObservers(ChangeData.createChangeData(ChangeType.STATUS_CHANGED, this, _flag));
    }
  }

  private void broadcastStatusChange(VariableObserver _observer, int _flag) {
    if (isForceBroadcast() || isBroadcastStatusChanges()) {
      _observer.update(this, ChangeData.createChangeData(ChangeType.STATUS_CHANGED, this, _flag));
    }
  }

  public void setDisabled(boolean _disabled) {
    setFlag(DISABLED, _disabled);
  }

  public boolean isDisabled() {
    return (flags & DISABLED) != 0;
  }

  public boolean isEnabled() {
    return !isDisabled();
  }

  public boolean isForceBroadcast() {
    return (flags & FORCE_BROADCAST) != 0;
  }

  public void setForceBroadcast(boolean _forceBroadcast) {
    setFlag(FORCE_BROADCAST, _forceBroadcast);
  }

  private boolean isBroadcastValueChanges() {
    return (flags & SILENT_VALUE_CHANGE) == 0;
  }

  public void setBroadcastValueChanges(boolean _broadcastChanges) {
    setFlag(SILENT_VALUE_CHANGE, !_broadcastChanges);
  }

  private boolean isBroadcastStatusChanges() {
    return (flags & SILENT_STATUS_CHANGE) == 0;
  }

  public void setBroadcastStatusChanges(boolean _broadcastChanges) {
    setFlag(SILENT_STATUS_CHANGE, !_broadcastChanges);
  }

  private boolean isNoReset() {
    return (flags & NO_RESET) != 0;
  }

  public void setNoReset(boolean _doNotReset) {
    setFlag(NO_RESET, _doNotReset);
  }


  public boolean setValue(T _value) {
    // Stores and broadcasts only when the value differs, or always under FORCE_BROADCAST. Example:
    // with value 5, setValue(5) returns false and sends nothing; with FORCE_BROADCAST set it
    // returns true and notifies observers.
    if (isForceBroadcast() || !isEqual(_value)) {
      assign(_value);
      broadcastValueChange();
      return true;
    }
    return false;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * Replaces all flags at once and sends no status or value events, unlike setFlag.
   */
  void assignFlags(int _flags) {
    flags = _flags;
  }

  /**
   * use flag constants
   */
  void setFlag(int _flag, boolean _set) {
    // Sets or clears one bit and leaves the others unchanged.
    if (_set) {
      flags |= _flag;
    } else {
      flags &= ~_flag;
    }
    // This runs after the silence bit is set, so broadcastValueChange passes its check only when
    // FORCE_BROADCAST is also set.
    if (_flag == SILENT_VALUE_CHANGE && _set) {
      broadcastValueChange();
    }
    // Every flag change reports the changed bit. Setting SILENT_STATUS_CHANGE silences its own
    // event, while clearing it lets the event through.
    broadcastStatusChange(_flag);
  }

  // implementing VariableObserver
  @Override
  public boolean isListening() {
    // A Variable reports false here even though update can copy values from a variable it
    // observes.
    return false; // is never listening
  }

  public boolean addObserver(VariableObserver _listener) {
    // After registering, the listener at once receives the current value and a status event with
    // ALL_FLAGS (0), each only if not silenced. The method always returns true.
    super.addObserver(_listener);
    broadcastValueChange(_listener);
    broadcastStatusChange(_listener, ALL_FLAGS);
    return true;
  }

  public void removeObserver(VariableObserver _listener) {
    deleteObserver(_listener);
  }

  void removeObserverObservers() {
    deleteObservers();
  }

  public boolean safeReset() {
    // Returns true only when reset was called; a variable marked NO_RESET keeps its value and
    // returns false.
    if (!isNoReset()) {
      reset();
      return true;
    }
    return false;
  }

  /**
   * ensure that value change messages have a correct delivery
   */
  void finishUpdate() {
    // Re-sends the value event only while hasChanged() reports a pending change.
    if (hasChanged()) {
      broadcastValueChange();
    }
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("Variable{");
    sb.append("type=").append(type);
    sb.append(", name='").append(name).append("'");
    sb.append(", description='").append(description).append("'");
    sb.append(", uid=").append(uid);
    sb.append(", value=").append(value);
    sb.append(", flags=").append(flags);
    sb.append("}");
    return sb.toString();
  }
}
