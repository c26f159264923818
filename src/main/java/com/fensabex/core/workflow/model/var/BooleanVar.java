/*
 * Holds a true/false value and maps numbers and text onto it. Any nonzero int, long or double
 * stores true, while reads give 1 or 0 and the text true or false. All typed setters end in
 * setValue with a Boolean, and get and set are shorthands for the boolean getter and setter.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

public class BooleanVar extends Variable<Boolean> {
	public BooleanVar(String _name, long _uid) {
		super(new Boolean(false), VariableType.BOOLEAN, _name, _uid);
	}

	public BooleanVar(String _name, boolean _value, long _uid) {
		this(_name, _uid);
		setBooleanValue(_value);
	}

	@Override
	public Variable<Boolean> clone() {
		BooleanVar new_var = new BooleanVar(getName(), getBooleanValue(), getUID());
		return new_var;
	}

	@Override
	public boolean isEqual(Boolean _value) {
		return this.get() == _value.booleanValue();
	}

	@Override
	public void reset() {
		setValue(Boolean.FALSE);
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getBooleanValue());
	}

	@Override
	public boolean getBooleanValue() {
		return getValue().booleanValue();
	}

	@Override
	public boolean setBooleanValue(boolean _value) {
		return setValue(_value);
	}

	@Override
	public int getIntValue() {
		return getValue().booleanValue() ? 1 : 0;
	}

	@Override
	public boolean setIntValue(int _value) {
		return setValue(_value != 0);
	}

	@Override
	public long getLongValue() {
		return getValue().booleanValue() ? 1 : 0;
	}
	
	@Override
	public boolean setLongValue(long _value) {
		return setValue(_value != 0);
	}
	
	@Override
	public double getDoubleValue() {
		return (double)getIntValue();
	}

	@Override
	public boolean setDoubleValue(double _value) {
		return setValue(_value != 0);
	}

	@Override
	public String getStringValue() {
		return Boolean.toString(getValue().booleanValue());
	}

	@Override
	public boolean setStringValue(String _value) {
		try {
			// Numeric text is true only when strictly positive, so "-1" stores false although
			// setDoubleValue(-1) stores true. Other text goes to Boolean.parseBoolean, so "True"
			// is true and "yes" false.
			return setValue(Double.parseDouble(_value.toLowerCase()) > 0);
		} catch (NumberFormatException e){
			return setValue( Boolean.parseBoolean(_value.toLowerCase()) );
		} 
	}

	/**
	 * Source types this variable can be linked to, checked by VariableType.isCompatible; COLOR,
	 * ARRAY and IMAGE are not in the list.
	 */
	static final long[] compatiblePortTypes = new long[] {
			VariableType.ANY,
			VariableType.BOOLEAN, VariableType.INTEGER, VariableType.LONG, VariableType.INDEX, VariableType.DOUBLE,
			VariableType.STRING
	};
	
	@Override
	public boolean isCompatible(long _type) {
		return VariableType.isCompatible(_type, compatiblePortTypes);
	}
	
	public boolean get() {
		return getBooleanValue();
	}

	public void set(boolean _value) {
		setBooleanValue(_value);
	}

}
