/*
 * Holds a value of any Java type and converts it on demand to boolean, int, long, double or
 * string, so it can sit on a port of any type. Every typed setter stores its argument boxed as is.
 * Every typed getter checks the runtime class of the current value and picks a conversion branch.
 * getValue unwraps one level when the stored object is itself a Variable, and all getters go
 * through it, so a wrapped variable is read through to its current value.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.ByteBufferPort;

import java.awt.Color;
import java.nio.ByteBuffer;

public class AnyVar extends Variable<Object> {
	public AnyVar(String _name, long _uid) {
		super(null, VariableType.ANY, _name, _uid);
	}

	@Override
	public Variable<Object> clone() {
		// Copies through getValue, so if this variable wraps another Variable, the clone holds
		// that variable's current value, not the wrapper.
		AnyVar new_var = new AnyVar(getName(), getUID());
		new_var.setValue(getValue());
		return new_var;
	}

	@Override
	public boolean isCompatible(Variable<?> _var) {
		// A STRUCTURE source is accepted only when this variable itself reports STRUCTURE type;
		// any other source falls through to isCompatible(long), which accepts every type.
		if (_var.isOfType(VariableType.STRUCTURE))
			return isOfType(VariableType.STRUCTURE);
		else
			return isCompatible(_var.getType());
	}

	@Override
	public boolean isCompatible(long _type) {
		return true;
	}

	@Override
	public void reset() {
		setValue(null);
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		// Takes the source's raw value, so the stored object keeps the source's runtime class.
		setValue(_var.getValue());
	}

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
		// String.valueOf turns a null argument into the text null rather than storing null.
		return setValue(String.valueOf(_value));
	}

	@Override
	public boolean setColorValue(Color _value) {
		return setValue(new Color(_value.getRed(), _value.getGreen(), _value.getBlue(), _value.getAlpha()));
	}

	public Object get() {
		return getValue();
	}

	public void set(Object _value) {
		setValue(_value);
	}
	
	@Override
	public Object getValue() {
		// Only one level is unwrapped: the inner variable's own getValue decides what comes back.
		if (super.getValue() != null && super.getValue() instanceof Variable)
			return ((Variable) super.getValue()).getValue();
		return super.getValue();
	}
	
	@Override
	public boolean getBooleanValue() {
		if (getValue() instanceof Boolean) {
			return (boolean) getValue();
		} else if (getValue() instanceof Number) {
			// Only strictly positive numbers are true, so -1 gives false.
			return ((Number)getValue()).doubleValue() > 0.0;
		} else if (getValue() instanceof String && !((String)getValue()).isEmpty()) {
			try {
				// Numeric text follows the same sign rule, and other text goes to
				// Boolean.parseBoolean, which ignores case: "2" gives true, "-1" false, "TRUE"
				// true and "yes" false. Empty strings, null and unhandled types fall through to
				// false.
				return Double.parseDouble((String)getValue()) > 0.0;
			} catch (NumberFormatException e){
				return Boolean.parseBoolean((String)getValue());
			} 
		} else if (getValue() instanceof ByteBuffer)
			return ByteBufferPort.getBoolean((ByteBuffer) getValue());
		return false;
	}
	
	@Override
	public int getIntValue() {
		if (getValue() instanceof Boolean) {
			return (boolean) getValue() ? 1 : 0;
		} else if (getValue() instanceof Number) {
			return ((Number)getValue()).intValue();
		} else if (getValue() instanceof String && !((String)getValue()).isEmpty()) {
			try {
				// Parsing as a double first lets decimal text convert: "3.9" becomes 3 by
				// truncation.
				return Double.valueOf(Double.parseDouble((String)getValue())).intValue();
			} catch (NumberFormatException e){
				Logging.error("could not parse '"+getValue()+"' to a Number");
				return 0;
			} 
		} else if (getValue() instanceof ByteBuffer)
			return ByteBufferPort.getInt((ByteBuffer) getValue());
		return 0;
	}
	
	@Override
	public long getLongValue() {
		if (getValue() instanceof Boolean) {
			return (boolean) getValue() ? 1l : 0l;
		} else if (getValue() instanceof Number) {
			return ((Number)getValue()).longValue();
		} else if (getValue() instanceof String && !((String)getValue()).isEmpty()) {
			try {
				return Double.valueOf(Double.parseDouble((String)getValue())).longValue();
			} catch (NumberFormatException e){
				Logging.error("could not parse '"+getValue()+"' to a Number");
				return 0l;
			} 
		} else if (getValue() instanceof ByteBuffer)
			return ByteBufferPort.getLong((ByteBuffer) getValue());
		return 0l;
	}
	
	@Override
	public double getDoubleValue() {
		if (getValue() instanceof Boolean) {
			return (boolean) getValue() ? 1d : 0d;
		} else if (getValue() instanceof Number) {
			return ((Number)getValue()).doubleValue();
		} else if (getValue() instanceof String && !((String)getValue()).isEmpty()) {
			try {
				return Double.parseDouble((String)getValue());
			} catch (NumberFormatException e){
				Logging.error("could not parse '"+getValue()+"' to a Number");
				return 0d;
			} 
		} else if (getValue() instanceof ByteBuffer)
			return ByteBufferPort.getDouble((ByteBuffer) getValue());
		return 0d;
	}
	
	@Override
	public String getStringValue() {
		// Null reads as an empty string rather than failing.
		if (getValue() != null)
			return getValue().toString();
		else
			return "";
	}

}
