/*
 * Keeps a long under the same rules as the int variable beside it: every setter here reaches the
 * setValue(Long) override, which snaps toward zero to a step multiple and clamps into the range,
 * with Long.MIN_VALUE, Long.MAX_VALUE and a step of 0 meaning no limit. Text is read through
 * BigDecimal, and narrowing to int keeps the low 32 bits.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;
import java.math.BigDecimal;

public class LongVar extends Variable<Long> {
	
	long min = Long.MIN_VALUE;
	long max = Long.MAX_VALUE;
	long step = 0L; 

	public LongVar(String _name, long _uid) {
		
		super(new Long(0L), VariableType.LONG, _name, _uid);
		
	}
	
	public LongVar(String _name, long _value, long _uid) {
		this(_name, _uid);
		setValue(_value);
	}
	
	/**
	 * Bounds go in before the step; max starts open, so setMinimum takes _min and setMaximum logs
	 * and ignores a _max below it. The starting 0 is clamped, e.g. range -10..-2 moves it to -2.
	 */
	public LongVar(String _name, long _min, long _max, long _step, long _uid) {
		super(new Long(0L), VariableType.LONG, _name, _uid);
		
		setMinimum(_min);
		setMaximum(_max);
		setStep(_step);
	}
	
	public LongVar(String _name, long _value, long _min, long _max, long _step, long _uid) {
		this(_name, _min, _max, _step, _uid);
		setValue(_value);
	}
	
	
	/**
	 * The copy keeps the UID, and its value passes through the copied range and step.
	 */
	public Variable<Long> clone() {
		LongVar new_var = new LongVar(getName(), getLongValue(), getMinimum(), getMaximum(), getStep(), getUID());
		return new_var;
	}

	/**
	 * _value must not be null, as it is unboxed.
	 */
	public boolean isEqual(Long _value) {
		return get() == _value.longValue();
	}
		
	public long getMinimum() {
		return min;
	}
	public void setMinimum(long _min) {
		
		if (min == _min) return;
		
		// An accepted bound re-clamps the value, e.g. 5 becomes 30 under a new minimum of 30; a
		// crossing bound is only logged.
		if (_min <= max) {
			min = _min;
			setValue(get());
		} else {
			Logging.error("["+getName()+"]: minimun > maximum: "+_min+" > "+max);
		}
	}
	
	public long getMaximum() {
		return max;
	}
	public void setMaximum(long _max) {
		
		if (max == _max) return;
		
		if (_max >= min) {
			max = _max;
			setValue(get());
		} else {
			Logging.error("["+getName()+"]: maximum < minimum: "+_max+" < "+min);
		}
	}
	
	public boolean hasMinimum() {
		return min > Long.MIN_VALUE;
	}
	public boolean hasMaximum() {
		return max < Long.MAX_VALUE;
	}
	public boolean hasStep() {
		return step != 0L;
	}
	public long getStep() {
		return step;
	}
	public void setStep(long _step) {
		// The current value is kept as is until the next write.
		this.step = _step;
		
	}
	
	public boolean hasRange() {
		return min > Long.MIN_VALUE || max < Long.MAX_VALUE;
	}
	
	/**
	 * Span divided by step, e.g. min 0, max 1000, step 250 gives 4. Without a step it gives 1; the
	 * span is taken unsigned, so a wide range does not overflow.
	 */
	public long getStepInterval() {
		if (hasRange() && hasStep()) {
			return Long.divideUnsigned(max - min, Math.abs(step));
		}
		
		return 1;
	}
	
	public void reset() {
		setValue(0L);
	}
	
	public boolean increment(long _inc) {
		return setValue(getValue() + _inc);		
	}
	
	public boolean decrement(long _dec) {
		return setValue(getValue() - _dec);
	}
	
	
	public boolean setValue(long _value) {
		return setValue(new Long(_value));
	}
	
	// clamps to the range and snaps down to the step
	@Override
	public boolean setValue(Long _value) {
		long nv = _value.longValue();
		
		// Snaps toward zero, not toward the minimum: -7 with step 5 gives -5. Clamping comes
		// after, so the result stays in the range.
		if (step != 0L) nv -= nv % step;
		if (min > Long.MIN_VALUE && nv < min) nv = min;
		// Clamping can leave the value off the step: max 8, step 5 turns 14 into 10, then 8.
		if (max < Long.MAX_VALUE && nv > max) nv = max;
		
		return super.setValue(nv);
	}
	
	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(Long.valueOf(_var.getLongValue()));
	}
	
	public boolean getBooleanValue() {
		return getValue().longValue() != 0L;
	}
	
	public boolean setBooleanValue(boolean _value) {
		return setValue(!_value ? 0L : 1L);
	}
	
	public int getIntValue() {
		// Keeps the low 32 bits, so 4294967301 reads as 5.
		return getValue().intValue();
	}
	
	public boolean setIntValue(int _value) {
		return setValue((long)_value);
	}
	
	public long getLongValue() {
		return getValue().longValue();
	}
	
	public boolean setLongValue(long _value) {
		return setValue(_value);
	}
	
	public double getDoubleValue() {
		return getValue().doubleValue();
	}
	
	public boolean setDoubleValue(double _value) {		
		// Math.round returns a long here, rounding half up: 2.5 gives 3, -2.5 gives -2.
		return setValue(Math.round(_value));
	}
	
	public String getStringValue() {
		return getValue().toString();
	}
	
	public boolean setStringValue(String _value) {
		// BigDecimal keeps digits a double would round, so "9007199254740993" stays exact; spaces
		// are trimmed and a fraction is dropped, "2.9" giving 2. Non-numeric text throws
		// NumberFormatException.
		return setValue(new BigDecimal(_value.trim()).longValue());		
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
	
	
	public long get() {
		return getLongValue();	
	}
	
	public void set(long _value) {
    	setLongValue(_value);
    }
}
