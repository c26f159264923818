/*
 * Observer for units: unitDispose receives the unit being disposed, and ChangeData bundles a
 * change notice from a ChangeType, the source unit and an int payload. The int's meaning is not
 * defined here; getChangedData returns it exactly as passed to the constructor.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Observer;

public interface UnitObserver extends Observer {

    enum ChangeType {
        NAME_CHANGED,
        FLAG_CHANGED,
        PORTS_REBUILT,
        PORTS_CHANGED,
        PORT_NAMES_CHANGED
    }

    void unitDispose(Unit _source);

    class ChangeData {

        /**
         * The fields are package-private and have no setters, so outside this package a ChangeData
         * is read-only once constructed.
         */
        ChangeType changeType;
        Unit unit;
        int changedData;

        public ChangeData(ChangeType _changeType, Unit _unit, int _changedData) {
            changeType = _changeType;
            unit = _unit;
            changedData = _changedData;
        }

        public ChangeType getType() {
            return changeType;
        }

        public Unit getUnit() {
            return unit;
        }

        public int getChangedData() {
            return changedData;
        }

        @Override
        public String toString() {
            return "ChangeData{" +
                    "changeType=" + changeType +
                    ", unit=" + unit +
                    ", changedData=" + changedData +
                    '}';
        }
    }
}
