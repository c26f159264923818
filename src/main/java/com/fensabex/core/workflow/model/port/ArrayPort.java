/*
 * Port of type ARRAY holding an ArrayList of objects, starting empty. Stored lists pass through
 * assign, which copies them, while getters hand out the stored list itself. Scalar setters replace
 * the contents with a one-element list, and the string setter splits comma-separated text. The
 * port is compatible with ARRAY peers and with ANY peers that hold a list or null.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ArrayPort extends Port<ArrayList<Object>> {

    public ArrayPort(Unit _unit, String _name, long _uid) {
        super(_unit, new ArrayList<Object>(), VariableType.ARRAY, _name, _uid);
    }

    @Override
    public Port<ArrayList<Object>> clone(long _newuid) {
        // A zero _newuid makes the clone reuse this port's UID.
        ArrayPort new_port = new ArrayPort(this.unitReference, this.getName(), _newuid == 0 ? this.getUID() : _newuid);
        new_port.setValue(getValue());
        return new_port;
    }

    @Override
    protected void assign(ArrayList<Object> _value) {
        // Stores a shallow copy, so later changes to the caller's list do not reach the port,
        // though the elements are shared; a null list throws NullPointerException here.
        super.assign(new ArrayList<>(_value));
    }

    @Override
    public void reset() {
        setValue(new ArrayList<Object>());
    }

    @Override
    public void setValueFrom(Variable<?> _var) {
        // Takes the peer's array view, so an AnyPort holding a single value arrives as a
        // one-element list.
        setValue(_var.getArrayValue());
    }

    @Override
    @Nonnull
    public String getStringValue() {
        // Joins elements with single spaces and skips nulls; the separator is decided by index, so
        // [a, null, c] gives "a c".
        StringBuilder sb = new StringBuilder();
        final int size = getValue().size();
        for (int i = 0; i < size; i++) {
            if (getValue().get(i) != null) {
                sb.append(getValue().get(i));
                if (i < size - 1) {
                    sb.append(" ");
                }
            }
        }
		return sb.toString();
    }

    @Override
    public boolean setStringValue(String _value) {
        // Each comma-separated piece is trimmed and kept as a String, so " x , y" gives ["x",
        // "y"]. Text made only of commas, such as ",,", splits into no pieces and returns false
        // without changing the value.
        ArrayList<Object> arr = new ArrayList<Object>();
        String[] strings = _value.split(",");
        for (String str : strings) {
            arr.add(str.trim());
        }
        if (!arr.isEmpty()) {
            return setArrayValue(arr);
        }
        return false;
    }

    @Override
    public boolean setBooleanValue(boolean _value) {
        // This and the following scalar setters replace the whole contents with a one-element
        // list, so setIntValue(7) yields [7].
        ArrayList<Object> arr = new ArrayList<Object>();
        arr.add(_value);
        return setArrayValue(arr);
    }

    @Override
    public boolean setIntValue(int _value) {
        ArrayList<Object> arr = new ArrayList<Object>();
        arr.add(_value);
        return setArrayValue(arr);
    }

    @Override
    public boolean setLongValue(long _value) {
        ArrayList<Object> arr = new ArrayList<Object>();
        arr.add(_value);
        return setArrayValue(arr);
    }

    @Override
    public boolean setDoubleValue(double _value) {
        ArrayList<Object> arr = new ArrayList<Object>();
        arr.add(_value);
        return setArrayValue(arr);
    }

    @Override
    public ArrayList<Object> getArrayValue() {
        // Returns the stored list itself, not a copy.
        return getValue();
    }

    @Override
    public boolean setArrayValue(ArrayList<Object> _value) {
        return setValue(_value);
    }

    public int getElementCount() {
        return getValue().size();
    }

    /**
     * Returns null both for a null element and for an index at or beyond the size; a negative
     * index throws IndexOutOfBoundsException from the list.
     */
    @Nullable
    public Object getElement(int _index) {
        if (getValue() != null) {
            if (_index < getValue().size()) {
                return getValue().get(_index);
            }
        }
        return null;
    }

    @Override
    public boolean isCompatible(long _type) {
        return _type == VariableType.ARRAY;
    }

    @Override
    public boolean isCompatible(Variable<?> _var) {
        if (_var.isOfType(VariableType.ANY)) {
            if (_var.getValue() != null) {
                return (_var.getValue() instanceof ArrayList);
            } else {
                return true;
            }
        } else {
            return isCompatible(_var.getType());
        }
    }

    public ArrayList<Object> get() {
        return getValue();
    }

    public void set(ArrayList<Object> _value) {
        setValue(_value);
    }

}
