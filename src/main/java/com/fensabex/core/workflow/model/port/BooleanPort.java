/*
 * Port of type BOOLEAN holding a Boolean, starting at false. It converts to numbers as 1 or 0 and
 * to a one-byte buffer as 0xFF or 0. Incoming numbers and bytes count as true when non-zero, and
 * strings count as true when numerically positive or when they read "true" in any case.
 * compatiblePortTypes lists the peer types it accepts.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.nio.ByteBuffer;

public class BooleanPort extends Port<Boolean> {

    public BooleanPort(Unit _unit, String _name, long _uid) {
        super(_unit, Boolean.FALSE, VariableType.BOOLEAN, _name, _uid);
    }

    /**
     * Builds with false first, then applies _value through setBooleanValue.
     */
    public BooleanPort(Unit _unit, String _name, boolean _value, long _uid) {
        this(_unit, _name, _uid);

        setBooleanValue(_value);
    }

    @Override
    public Port<Boolean> clone(long _newuid) {
        // The clone copies the current boolean; a zero _newuid keeps this port's UID.
        return new BooleanPort(this.unitReference, this.getName(),
                this.getBooleanValue(), _newuid == 0 ? this.getUID() : _newuid);
    }

    @Override
    public boolean isEqual(Boolean _value) {
        // get() returns a primitive, so _value is unboxed before comparing, and a null _value
        // throws NullPointerException.
        return this.get() == _value;
    }

    @Override
    public void reset() {
        setValue(Boolean.FALSE);
    }

    @Override
    public void setValueFrom(Variable<?> _var) {
        setValue(_var.getBooleanValue());
    }

    // Common Getters

    @Override
    public boolean getBooleanValue() {
        return getValue();
    }

    @Override
    public boolean setBooleanValue(boolean _value) {
        return setValue(_value);
    }

    @Override
    public ByteBuffer getByteBufferValue() {
        // One byte, 0xFF for true and 0 for false; the buffer's position is left at 1, which
        // setByteBufferValue tolerates because it reads with the absolute get(0).
        return ByteBuffer.allocate(1).put(this.get() == true ? (byte) 0xFF : 0);
    }

    @Override
    public boolean setByteBufferValue(ByteBuffer _value) {
        // A zero-capacity buffer reads as false, and only byte 0 is examined, whatever the
        // buffer's position.
        if (_value.capacity() < 1) {
            return setValue(false);
        } else {
            // any non-zero byte (including 0xFF written by getByteBufferValue) means true
            return setValue(_value.get(0) != 0 ? true : false);
        }
    }

    @Override
    public int getIntValue() {
        return getValue() == true ? 1 : 0;
    }

    @Override
    public boolean setIntValue(int _value) {
        // Any non-zero int is true, so -5 gives true, unlike setStringValue("-5"), which gives
        // false.
        return setValue(_value != 0 ? true : false);
    }

    @Override
    public long getLongValue() {
        return getValue() == true ? 1 : 0;
    }

    @Override
    public boolean setLongValue(long _value) {
        return setValue(_value != 0 ? true : false);
    }

    @Override
    public double getDoubleValue() {
        // Routed through getIntValue, so the result is always 1.0 or 0.0.
        return this.getIntValue();
    }

    @Override
    public boolean setDoubleValue(double _value) {
        return setValue(_value != 0.0 ? true : false);
    }

    @Override
    public String getStringValue() {
        return Boolean.toString(getValue());
    }

    @Override
    public boolean setStringValue(String _value) {
        // The text is lowercased and tried as a double first: "2" is true, while "-1" and "0.0"
        // are false. Non-numeric text falls back to Boolean.parseBoolean, so "TRUE" is true and
        // "yes" is false. A null argument throws NullPointerException.
        try {
            return setValue(Double.parseDouble(_value.toLowerCase()) > 0.0 ? true : false);
        } catch (NumberFormatException e) {
            return setValue(Boolean.parseBoolean(_value.toLowerCase()));
        }
    }

    /**
     * Type codes accepted from a peer, passed to VariableType.isCompatible.
     */
    private static final long[] compatiblePortTypes = {
        VariableType.ANY,
        VariableType.BOOLEAN,
        VariableType.INTEGER,
        VariableType.LONG,
        VariableType.INDEX,
        VariableType.DOUBLE,
        VariableType.STRING,
    };

    @Override
    public boolean isCompatible(long _type) {
        return VariableType.isCompatible(_type, compatiblePortTypes);
    }

    /**
     * Primitive alias of getBooleanValue.
     */
    public boolean get() {
        return getBooleanValue();
    }

    /**
     * Primitive alias of setBooleanValue; the success flag is dropped.
     */
    public void set(boolean _value) {
        setBooleanValue(_value);
    }

}
