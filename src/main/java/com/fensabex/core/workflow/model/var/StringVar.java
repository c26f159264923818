/*
 * Keeps a text value, starting empty, whose setters in this class all end in the setValue
 * override: equal text is skipped unless a forced broadcast is on, otherwise a fresh copy is
 * stored and the change broadcast. Numeric getters parse the text and read empty text as zero; the
 * boolean getter matches "true" in any case. isText and isPassword are plain flags that clone
 * carries over.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Arrays;

public class StringVar extends Variable<String> {
	public static final String BOOLEAN_TRUE = "true";
	public static final String BOOLEAN_FALSE = "false";
	
	private boolean isText;
	private boolean isPassword;
	
	public StringVar(String _name, long _uid) {
		this(_name, false, _uid);
		
	}
	
	public StringVar(String _name, String _value, long _uid) {
		this(_name, false, _uid);
		
		setStringValue(_value);
	}
	
	public StringVar(String _name, boolean _isText, long _uid) {
		
		super("", VariableType.STRING, _name, _uid);
		isText = _isText;
		
	}
	
	/**
	 * isText is set after the value, so this overrides the false from the chained constructor.
	 */
	public StringVar(String _name, String _value, boolean _isText, long _uid) {
		this(_name, _value, _uid);
		
		isText = _isText;
	}
	
	public StringVar(String _name, String _value, boolean _isText, boolean _isPassword, long _uid) {
		this(_name, _value, _uid);
		
		isText = _isText;
		isPassword = _isPassword;

	}
	
	public Variable<String> clone() {
		StringVar new_var = new StringVar(getName(), getStringValue(), isText, isPassword, getUID());
		return new_var;
	}
	
	public boolean isEqual(String _value) {
		// A null _value gives false.
		return get().equals(_value);
	}

	public boolean getIsText() {
		return isText;
	}

	public void setIsText(boolean _isText) {
		isText = _isText;
	}

	public boolean getIsPassword() {
		return isPassword;
	}
	
	public void setIsPassword(boolean _isPassword) {
		isPassword = _isPassword;
	}
	
	public void reset() {
		setValue("");
		
	}
	
	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getStringValue());
	}
	
	@Override
	public boolean setValue(String _value) {
		// Returns false only for unchanged text with no forced broadcast. _value must not be null:
		// equals(null) is false and new String(null) then throws a NullPointerException.
		if (!isForceBroadcast() && getValue().equals(_value)) return false;
		
		assign(new String(_value));
		
		broadcastValueChange();
		
		return true;
	}
	
	@Override
	public boolean getBooleanValue() {
		// Any other text, including "1" and the empty string, reads as false.
		return getValue().toLowerCase().equals(BOOLEAN_TRUE);
	}
	
	public boolean setBooleanValue(boolean _value) {
		return setStringValue(_value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
	}

	@Override
	public double getDoubleValue() {
		
		if (getValue().isEmpty()) return 0.0;
		
		// Text that is not a number, such as "true" written by setBooleanValue, throws
		// NumberFormatException.
		return Double.valueOf(getValue());
	}
	
	@Override
	public boolean setDoubleValue(double _value) {
		// 2.0 is written as "2.0", not "2".
		return setValue(Double.toString(_value));
	}

	@Override
	public int getIntValue() {
		if (getValue().isEmpty()) return 0;
		
		// Parses through double, as setDoubleValue writes decimal text: "2.5" gives 2.
		return Double.valueOf(getValue()).intValue();
	}
	
	@Override
	public boolean setIntValue(int _value) {
		return setValue(Integer.toString(_value));
	}
	
	@Override
	public long getLongValue() {
		
		if (getValue().isEmpty()) return 0L;
		
		// Decimal text such as "2.5" gives 2; whole numbers keep every digit.
		return new BigDecimal(getValue()).longValue();
	}
	
	@Override
	public boolean setLongValue(long _value) {
		return setValue(Long.toString(_value));
	}

	@Override
	public String getStringValue() {
		// Hands out a separate String object, not the stored one.
		return new String(getValue());
	}

	@Override
	public boolean setStringValue(String _value) {
		return setValue(_value);
	}

	@Override
	public Color getColorValue() {
		return null;
	}

	@Override
	public boolean setColorValue(Color _value) {
		return false;
	}
	

	/**
	 * Type codes handed to VariableType.isCompatible to answer isCompatible.
	 */
	final static long compatiblePortTypes[] = new long[] {	
		VariableType.ANY, VariableType.BOOLEAN, VariableType.INTEGER, VariableType.LONG, VariableType.INDEX, VariableType.DOUBLE, VariableType.STRING, VariableType.COLOR	
	};
	
	@Override
	public boolean isCompatible(long _type) {
		return VariableType.isCompatible(_type, compatiblePortTypes);
	}
	
	public String get() {
		return getValue();	
	}
	
	public void set(String _value) {
    	 setStringValue(_value);
    }
	
	public String getPasswordString(char _echoChar) {
		if (getValue() == null) return null;
		
		// Keeps only the length, e.g. "abc" with '*' gives "***".
		char[] buffer = new char[getValue().length()];
		Arrays.fill(buffer, _echoChar);
		
		return new String(buffer);
	}
	
	public boolean isEmpty() {
		// Whitespace is not empty: " " returns false.
		return getValue().isEmpty();
	}
}
