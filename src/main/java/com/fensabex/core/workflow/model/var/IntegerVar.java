/*
 * Keeps an int that every setter in this class routes to the setValue(Integer) override, which
 * snaps it toward zero to a multiple of the step and then clamps it into the range.
 * Integer.MIN_VALUE, Integer.MAX_VALUE and a step of 0 mean no limit, both in the has* checks and
 * in the clamp. Accepting a new bound re-applies the current value; changing the step does not.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;

public class IntegerVar extends Variable<Integer> {
	
	int min = Integer.MIN_VALUE;
	int max = Integer.MAX_VALUE;
	int step = 0; 

	public IntegerVar(String _name, long _uid) {
		
		super(new Integer(0), VariableType.INTEGER, _name, _uid);
		
	}
	
	public IntegerVar(String _name, int _value, long _uid) {
		this(_name, _uid);
		setValue(_value);
	}
	
	/**
	 * max starts open, so setMinimum takes _min, and setMaximum then logs and ignores a _max below
	 * _min. The starting 0 is clamped, e.g. range 5..10 moves it to 5.
	 */
	public IntegerVar(String _name, int _min, int _max, int _step, long _uid) {
		super(new Integer(0), VariableType.INTEGER, _name, _uid);
		
		setMinimum(_min);
		setMaximum(_max);
		setStep(_step);
	}
	
	public IntegerVar(String _name, int _value, int _min, int _max, int _step, long _uid) {
		this(_name, _min, _max, _step, _uid);
		setValue(_value);
	}
	
	
	/**
	 * The value is applied after range and step, so it passes the same snapping and clamping.
	 */
	public Variable<Integer> clone() {
		IntegerVar new_var = new IntegerVar(getName(), getIntValue(), getMinimum(), getMaximum(), getStep(), getUID());
		return new_var;
	}

	public boolean isEqual(Integer _value) {
		return get() == _value.intValue();
	}
		
	public int getMinimum() {
		return min;
	}
	public void setMinimum(int _min) {
		
		if (min == _min) return;
		
		// A crossing bound is only logged; an accepted one re-clamps the value, e.g. 20 under a
		// new maximum of 10 becomes 10.
		if (_min <= max) {
			min = _min;
			setValue(get());
		} else {
			Logging.error("["+getName()+"]: minimun > maximum: "+_min+" > "+max);
		}
	}
	
	public int getMaximum() {
		return max;
	}
	public void setMaximum(int _max) {
		
		if (max == _max) return;
		
		if (_max >= min) {
			max = _max;
			setValue(get());
		} else {
			Logging.error("["+getName()+"]: maximum < minimum: "+_max+" < "+min);
		}
	}
	
	public boolean hasMinimum() {
		return min > Integer.MIN_VALUE;
	}
	public boolean hasMaximum() {
		return max < Integer.MAX_VALUE;
	}
	public boolean hasStep() {
		return step != 0;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int _step) {
		// Not re-applied to the current value; it takes effect on the next write.
		this.step = _step;
		
	}
	
	public boolean hasRange() {
		return min > Integer.MIN_VALUE || max < Integer.MAX_VALUE;
	}
	
	/**
	 * Integer division of the range span by the step, e.g. min 0, max 100, step 10 gives 10.
	 * Without a step it gives 1; the span is taken as a long, so a wide range does not overflow.
	 */
	public int getStepInterval() {
		if (hasRange() && hasStep()) {
			return (int) (((long) max - min) / step);
		}
		
		return 1;
	}
	
	public void reset() {
		setValue(0);
	}
	
	public boolean increment(int _inc) {
		return setValue(getValue() + _inc);		
	}
	
	public boolean decrement(int _dec) {
		return setValue(getValue() - _dec);
	}
	
	
	public boolean setValue(int _value) {
		return setValue(new Integer(_value));
	}
	
	// clamps to the range and snaps down to the step
	@Override
	public boolean setValue(Integer _value) {
		int nv = _value.intValue();
		
		// Snapping uses %, which keeps the sign of the value, so it rounds toward zero: 7 with
		// step 5 gives 5, -7 gives -5. It comes before clamping, so the result stays in the range.
		if (step != 0) nv -= nv % step;
		// Clamping can leave a value off the step: min 3, step 5 turns 4 into 0, then 3.
		if (min > Integer.MIN_VALUE && nv < min) nv = min;
		if (max < Integer.MAX_VALUE && nv > max) nv = max;
		
		return super.setValue(nv);
	}
	
	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(Integer.valueOf (_var.getIntValue()));
	}
	
	public boolean getBooleanValue() {
		return getValue() != 0;
	}
	
	public boolean setBooleanValue(boolean _value) {
		return setValue(!_value ? 0 : 1);
	}
	
	public int getIntValue() {
		return getValue();
	}
	
	public boolean setIntValue(int _value) {
		return setValue(_value);
	}
	
	public double getDoubleValue() {
		return getValue().doubleValue();
	}
	
	public boolean setDoubleValue(double _value) {		
		// Math.round rounds half up: 2.5 gives 3, -2.5 gives -2.
		return setValue((int)Math.round(_value));
	}
	
	public String getStringValue() {
		return getValue().toString();
	}
	
	public boolean setStringValue(String _value) {
		// Parsed as a double and truncated toward zero, so "2.7" gives 2 and "-2.7" gives -2; text
		// that is not a number throws NumberFormatException.
		return setValue(Double.valueOf(Double.parseDouble(_value)).intValue());		
	}
	
	public long getLongValue() {
		return getValue().longValue();
	}
	
	public boolean setLongValue(long _value) {		
		// The cast keeps the low 32 bits, so 4294967301 becomes 5.
		return setValue((int)_value);
	}
	
	public Color getColorValue() {
		return null;
	}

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
	
	
	public int get() {
		return getIntValue();	
	}
	
	public boolean set(int _value) {
    	return setIntValue(_value);
    }
}
