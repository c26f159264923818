/*
 * Defines the event a Variable sends to its observers: the kind of change, the variable that
 * changed and a flag. The flag is ALL_FLAGS (0) for value, name and description events; status
 * events carry the bit that was set or cleared.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Observer;

@FunctionalInterface
public interface VariableObserver extends Observer {

  enum ChangeType {
    NAME_CHANGED,
    VALUE_CHANGED,
    STATUS_CHANGED,
    DESCRIPTION_CHANGED
  }

  final class ChangeData {
    private final ChangeType type;
    private final Variable<?> variable;
    private final int flag;

    /**
     * Package-private, so only code in this package creates events. Every field is final, so an
     * event does not change after creation.
     */
    static ChangeData createChangeData(ChangeType _changeType, Variable<?> _variable, int _flag) {
      return new ChangeData(_changeType, _variable, _flag);
    }

    private ChangeData(ChangeType _changeType, Variable<?> _variable, int _flag) {
      type = _changeType;
      variable = _variable;
      flag = _flag;
    }

    public ChangeType getType() {
      return type;
    }

    public Variable<?> getVariable() {
      return variable;
    }

    public int getFlag() {
      return flag;
    }

    @Override
    public String toString() {
      return "ChangeData{" +
             "type=" + type +
             ", variable=" + variable +
             ", flag=" + flag +
             '}';
    }
  }

  /**
   * Observers listen by default; Variable overrides this to return false.
   */
  default boolean isListening() {
    return true;
  }
}
