/*
 * Holds a double kept within an optional [min, max] range and snapped to an optional step grid.
 * Every store funnels into setValue(Double), which replaces NaN with 0, clamps, then rounds to the
 * nearest multiple of step counted from min. The rounding uses BigDecimal on the decimal text of
 * each number, so steps like 0.1 stay exact. Changing min or max re-stores the current value, so
 * it is clamped and snapped against the new bounds.
 */
package com.fensabex.core.workflow.model.var;

import com.google.common.primitives.Doubles;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.math.BigDecimal;

public class DoubleVar extends Variable<Double> {
	/**
	 * Infinite bounds and a zero step mean no limit and no snapping.
	 */
	double min = Double.NEGATIVE_INFINITY;
	double max = Double.POSITIVE_INFINITY;
	double step = 0.f;

	public DoubleVar(String _name, long _uid) {
		super(new Double(0.d), VariableType.DOUBLE, _name, _uid);
	}

	public DoubleVar(String _name, double _min, double _max, double _step, long _uid) {
		this(_name, _uid);
		// The minimum is set before the maximum, so it is checked against the still-infinite
		// maximum. The step comes last, so the current value is only snapped by a later setValue.
		setMinimum(_min);
		setMaximum(_max);
		setStep(_step);
	}

	public DoubleVar(String _name, double _value, double _min, double _max, double _step, long _uid) {
		this(_name, _min, _max, _step, _uid);
		setValue(_value);
	}

	@Override
	public Variable<Double> clone() {
		DoubleVar new_var = new DoubleVar(getName(), getDoubleValue(), getMinimum(), getMaximum(), getStep(), getUID());
		return new_var;
	}

	@Override
	public boolean isEqual(Double _value) {
		return Double.compare(this.get(), _value.doubleValue()) == 0;
	}

	public double getMinimum() {
		return min;
	}

	public void setMinimum(double _min) {
		// Equal bounds return early without re-storing the value.
		if (Double.compare(min, _min) == 0)
			return;

		if (_min <= max) {
			min = _min;
			// autoset value to ensure its within range and step is taken into account
			setValue(this.get());
		}
		else {
			// A minimum above the maximum is logged and ignored, and the old minimum stays.
			Logging.error("["+getName()+"]: minimun > maximum: "+ _min +" > "+ max);
		}
	}

	public double getMaximum() {
		return max;
	}

	public void setMaximum(double _max) {
		if (Double.compare(max, _max) == 0)
			return;

		if (_max >= min) {
			max = _max;
			// autoset value to ensure its within range and step is taken into account
			setValue(this.get());
		} else
			Logging.error("["+getName()+"]: maximum < minimum: "+ _max +" < "+ min);
	}

	public boolean hasMinimum() {
		return Double.compare(min, Double.NEGATIVE_INFINITY) > 0;
	}

	public boolean hasMaximum() {
		return Double.compare(max, Double.POSITIVE_INFINITY) < 0;
	}

	public boolean hasStep() {
		return Double.compare(step, 0.0) != 0;
	}
	
	public double getStep() {
		return step;
	}

	public void setStep(double _step) {
		// Negative steps are stored as their magnitude.
		step = Math.abs(_step);
	}

	public boolean hasRange() {
		// The infinities mean "no bound".
		return min > Double.NEGATIVE_INFINITY || max < Double.POSITIVE_INFINITY;
	}

	@Override
	public void reset() {
		setValue(Double.valueOf(0.0d));
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(Double.valueOf(_var.getDoubleValue()));
	}

	public boolean setValue(double _value) {
		return setValue(new Double(_value));
	}

	@Override
	public boolean setValue(Double _value) {
		double nv = _value.doubleValue();

		// reject NaN, replace it with 0
		if (Double.isNaN(nv)) {
			Logging.error("rejecting NaN: " + getName());
			nv = 0.0;
		}

		if (hasMinimum() && nv < min)
			nv = min;

		if (hasMaximum() && nv > max)
			nv = max;

		if (hasStep()) {
			try {
				// make number zero-based for step rounding, then re-add minimum at the end
				BigDecimal bigNv = new BigDecimal(Double.toString(nv));
				BigDecimal bigStep = new BigDecimal(Double.toString(step));
				BigDecimal bigNvz = bigNv;
				if (hasMinimum())
					bigNvz = bigNv.subtract(new BigDecimal(Double.toString(min)));

				BigDecimal bigRem = bigNvz.remainder(bigStep);
				if (bigRem.compareTo(bigStep) != 0) {
					BigDecimal bdVal;
					// check remainder vs step
					if (bigRem.abs().compareTo(bigStep.divide(new BigDecimal("2.0"))) > 0)
						if (bigNvz.compareTo(new BigDecimal("0.0")) < 0)
							bdVal = bigNvz.subtract(bigStep.subtract(bigRem.abs()));
						else
							bdVal = bigNvz.add(bigStep.subtract(bigRem));
					else
						bdVal = bigNvz.subtract(bigRem);
					if (hasMinimum())
						nv = bdVal.add(new BigDecimal(Double.toString(min))).doubleValue();
					else
						nv = bdVal.doubleValue();
				}
			} catch (Exception e) {
				// A failed snap logs and reports no change, leaving the old value in place.
				Logging.logException("error snapping to next step:", e);
				return false;
			}
		}

		return super.setValue(nv);
	}

	@Override
	public boolean getBooleanValue() {
		return Double.compare(this.get(), 0.0) != 0;
	}

	@Override
	public boolean setBooleanValue(boolean _value) {
		return setValue(_value ? 1.d : 0.d );
	}

	@Override
	public double getDoubleValue() {
		return getValue().doubleValue();
	}

	@Override
	public boolean setDoubleValue(double _value) {
		// Doubles.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
		if (Doubles.compare(_value, getValue().doubleValue()) != 0)
			return setValue(_value);
		return false;
	}

	@Override
	public int getIntValue() {
		// Rounds to nearest (2.5 gives 3), whereas getLongValue truncates (2.7 gives 2).
		return (int)Math.round(getValue().doubleValue());
	}

	@Override
	public boolean setIntValue(int _value) {
		return setValue(_value);
	}

	@Override
	public long getLongValue() {
		return getValue().longValue();
	}

	@Override
	public boolean setLongValue(long _value) {
		return setValue(_value);
	}

	@Override
	public String getStringValue() {
		return getValue().toString();
	}

	@Override
	public boolean setStringValue(String _value) {
		// Text that is not a number throws NumberFormatException from Double.parseDouble, and
		// nothing here catches it.
		return setValue( Double.parseDouble(_value) );
	}

	static final long[] compatiblePortTypes = new long[] {
			VariableType.ANY,
			VariableType.BOOLEAN, VariableType.INTEGER, VariableType.LONG, VariableType.INDEX, VariableType.DOUBLE,
			VariableType.STRING
	};

	@Override
	public boolean isCompatible(long _type) {
		return VariableType.isCompatible(_type, compatiblePortTypes);
	}

	public boolean increment(double _inc) {
		return setValue(getValue().doubleValue() + _inc);
	}

	public boolean decrement(double _dec) {
		return setValue(getValue().doubleValue() - _dec);
	}

	public double get() {
		return getDoubleValue();
	}

	public void set(double _value) {
		setDoubleValue(_value);
	}
}
