/*
 * Port of type ANY that holds an arbitrary object, starting at null and hidden from the inspector.
 * Every typed setter stores its argument as is, boxed where primitive, except colours, which are
 * rebuilt from their RGBA components. Each typed getter converts on read by testing the runtime
 * class of the stored value. Booleans, numbers and numeric strings convert into one another,
 * ByteBuffers go through the ByteBufferPort helpers, and null yields a default such as false, 0,
 * an empty string, an empty list, buffer or structure, or black. The compatibility check accepts
 * every type code but rejects triggers, password strings, and structure or array peers that the
 * current value does not match.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.var.StringVar;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;

public class AnyPort extends Port<Object> {

    /**
     * Prefix for the IllegalArgumentException thrown by the buffer, colour and structure getters
     * when the stored value's class cannot be converted; that class is appended.
     */
    private static final String ERR_SETVALUE = "unable to set value from: ";
    /**
     * Prefix for the error logged when a stored string is not a number; the numeric getters then
     * return 0.
     */
    private static final String ERR_PARSE = "could not parse: ";

    public AnyPort(Unit _unit, String _name, long _uid) {
        super(_unit, null, VariableType.ANY, _name, _uid);
        setIsInspectorVisible(false);
    }

    @Override
    public Port<Object> clone(long _newuid) {
        // A zero _newuid makes the clone reuse this port's UID; the current value object is handed
        // to the clone's setValue.
        AnyPort new_port = new AnyPort(this.unitReference, this.getName(), _newuid == 0 ? this.getUID() : _newuid);
        new_port.setValue(getValue());
        return new_port;
    }

    @Override
    public boolean isCompatible(Variable<?> _var) {
        if (_var.isOfType(VariableType.TRIGGER)) {
            return false;
        }

        final Object value = getValue();
        if (_var.isOfType(VariableType.STRUCTURE)) {
            if (value != null) {
                return (value instanceof Structure);
            }
        } else if (_var.isOfType(VariableType.ARRAY)) {
            if (value != null) {
                return (value instanceof ArrayList);
            }

        }

        if (_var.isOfType(VariableType.STRING)) {
            StringPort stringvar = (StringPort) _var;
            if (stringvar.getIsPassword()) {
                return false;
            }
        }

        return isCompatible(_var.getType());

    }

    @Override
    public boolean isCompatible(long _type) {
        return true;
    }

    @Override
    public void reset() {
        // Null rather than an empty object, so every getter falls back to its default.
        setValue(null);
    }

    @Override
    public void setValueFrom(Variable<?> _var) {
        if (_var instanceof StringVar) {
            StringVar vString = (StringVar) _var;
            if (vString.getIsPassword()) {
                Logging.error("can not set password string.");
                safeReset();
                return;
            }

        }
        setValue(_var.getValue());
    }

    // Common Setters

    @Override
    public boolean setObjectValue(Object _object) {
        return setValue(_object);
    }

    @Override
    public boolean setBooleanValue(boolean _value) {
        return setValue(_value);
    }

    @Override
    public boolean setIntValue(int _value) {
        return setValue(_value);
    }

    @Override
    public boolean setLongValue(long _value) {
        return setValue(_value);
    }

    @Override
    public boolean setDoubleValue(double _value) {
        return setValue(_value);
    }

    @Override
    public boolean setStringValue(String _value) {
        return setValue(_value);
    }

    @Override
    public boolean setByteBufferValue(ByteBuffer _value) {
        return setValue(_value);
    }

    @Override
    public boolean setColorValue(Color _value) {
        // Stores a fresh Color with the same red, green, blue and alpha rather than the passed
        // instance; a null argument throws NullPointerException here.
        return setValue(new Color(_value.getRed(), _value.getGreen(), _value.getBlue(), _value.getAlpha()));
    }

    @Override
    public boolean setArrayValue(ArrayList<Object> _value) {
        return setValue(_value);
    }

    @Override
    public boolean setStructureValue(Structure _value) {
        return setValue(_value);
    }

    /**
     * Untyped alias of getValue.
     */
    public Object get() {
        return getValue();
    }

    /**
     * Untyped alias of setValue.
     */
    public boolean set(Object _value) {
        return setValue(_value);
    }

    // Common Getters

    @Override
    public boolean getBooleanValue() {
        final Object value = getValue();
        if (value instanceof Boolean) {
            return ((Boolean) value);
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() > 0;
        } else if (value instanceof String) {
            if (!((String) value).isEmpty()) {
                try {
                    return Double.parseDouble((String) value) > 0;
                } catch (NumberFormatException e) {
                    return Boolean.parseBoolean((String) value);
                }
            }
        } else if (value instanceof ByteBuffer) {
            return ByteBufferPort.getBoolean((ByteBuffer) value);
        }
        return false;
    }

    @Override
    public int getIntValue() {
        final Object value = getValue();
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            if (!((String) value).isEmpty()) {
                try {
                    return Double.valueOf(Double.parseDouble((String) value)).intValue();
                } catch (NumberFormatException e) {
                    Logging.error(ERR_PARSE + value, getUnitReference());
                    return 0;
                }
            }
        } else if (value instanceof ByteBuffer) {
            return ByteBufferPort.getInt((ByteBuffer) value);
        }
        return 0;
    }

    @Override
    public long getLongValue() {
        final Object value = getValue();
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            if (!((String) value).isEmpty()) {
                try {
                    return Double.valueOf(Double.parseDouble((String) value)).longValue();
                } catch (NumberFormatException e) {
                    Logging.error(ERR_PARSE + value, getUnitReference());
                    return 0;
                }
            }
        } else if (value instanceof ByteBuffer) {
            return ByteBufferPort.getLong((ByteBuffer) value);
        }
        return 0;
    }

    @Override
    public double getDoubleValue() {
        final Object value = getValue();

        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            if (!((String) value).isEmpty()) {
                try {
                    return Double.parseDouble((String) value);
                } catch (NumberFormatException e) {
                    Logging.error(ERR_PARSE + value, getUnitReference());
                    return 0;
                }
            }
        } else if (value instanceof ByteBuffer) {
            return ByteBufferPort.getDouble((ByteBuffer) value);
        }
        return 0;
    }

    @Override
    @Nonnull
    public String getStringValue() {
        final Object value = getValue();
        if (value != null) {
            if (value instanceof ByteBuffer) {
                return ByteBufferPort.getString((ByteBuffer) value);
            } else {
                return value.toString();
            }
        } else {
            return "";
        }
    }

    @Override
    @Nonnull
    public ByteBuffer getByteBufferValue() {
        final Object value = getValue();

        if (value instanceof ByteBuffer) {
            return (ByteBuffer) value;
        } else if (value instanceof Boolean) {
            return ByteBufferPort.toByteBuffer(getBooleanValue());
        } else if (value instanceof Integer) {
            return ByteBufferPort.toByteBuffer(getIntValue());
        } else if (value instanceof Long) {
            return ByteBufferPort.toByteBuffer(getLongValue());
        } else if (value instanceof Double) {
            return ByteBufferPort.toByteBuffer(getDoubleValue());
        } else if (value instanceof String) {
            return ByteBufferPort.toByteBuffer(getStringValue());
        } else if (value == null) {
            // Null reads as an empty buffer.
            return ByteBuffer.allocate(0);
        } else {
            throw new IllegalArgumentException(ERR_SETVALUE + value.getClass());
        }
    }

    @Override
    @Nonnull
    public Color getColorValue() {
        final Object value = getValue();
        if (value instanceof Color) {
            return (Color) value;
        } else if (value == null) {
            return new Color(0, 0, 0);
        } else {
            throw new IllegalArgumentException(ERR_SETVALUE + value.getClass());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nonnull
    public ArrayList<Object> getArrayValue() {
        final Object value = getValue();
        if (value == null) {
            return new ArrayList<>();
        } else if (value instanceof ArrayList) {
            return (ArrayList<Object>) value;
        } else if (value instanceof Collection<?>) {
            ArrayList<Object> returnArr = new ArrayList<> ();
            Collection<?> collection = (Collection<?>)value;
            for (Object o : collection) {
                returnArr.add(o);
            }
            return returnArr;
        } else {
            ArrayList<Object> returnArr = new ArrayList<> ();
            returnArr.add(value);
            return returnArr;
        }
    }

    @Override
    @Nonnull
    public Structure getStructureValue() {
        final Object value = getValue();
        if (value instanceof Structure) {
            return (Structure) value;
        } else if (value == null) {
            return new Structure();
        } else {
            throw new IllegalArgumentException(ERR_SETVALUE + value.getClass());
        }
    }

}
