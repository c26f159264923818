/*
 * Holds a double that is clamped to an optional minimum and maximum and optionally snapped to a
 * grid of step size anchored at the minimum, or at zero when there is none. Infinite bounds and a
 * zero step mean no limit, as tested by hasMinimum, hasMaximum and hasStep. Every typed setter and
 * both range setters reach setValue(Double), which turns NaN into 0, clamps, snaps with decimal
 * BigDecimal arithmetic and then hands the result to the base Port. Changing min or max re-applies
 * setValue to the current value; setStep does not.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * Port for a numeric state that can be continuous, discrete and/or may have a range.
 */
public class DoublePort extends Port<Double> {
	private double min = Double.NEGATIVE_INFINITY;
	private double max = Double.POSITIVE_INFINITY;
	double step = 0.0;

	public DoublePort(Unit _unit, String _name, long _uid) {
		super(_unit, new Double(0.0), VariableType.DOUBLE, _name, _uid); 
	}

	public DoublePort(Unit _unit, String _name, double _value, long _uid) {
		this(_unit, _name, _uid);
		setValue(_value);
	}

	/**
	 * Order matters: max is still positive infinity when setMinimum runs, so any minimum is taken,
	 * and setMaximum then refuses a maximum below it with a logged error. With min 5 the initial
	 * value 0 is clamped to 5.
	 */
	public DoublePort(Unit _unit, String _name, double _min, double _max, double _step, long _uid) {
		this(_unit, _name, _uid);
		setMinimum(_min);
		setMaximum(_max);
		setStep(_step);
	}

	/**
	 * The value is set after range and step, so it is clamped and snapped.
	 */
	public DoublePort(Unit _unit, String _name, double _value, double _min, double _max, double _step, long _uid) {
		this(_unit, _name, _min, _max, _step, _uid);
		setValue(_value);
	}

	@Override
	public Port<Double> clone(long _newuid) {
		return new DoublePort(unitReference, getName(), getDoubleValue(), getMinimum(), getMaximum(), getStep(), (_newuid == 0) ? getUID() : _newuid );
	}

	@Override
	public boolean isEqual(Double _value)
	{
		// Double.compare treats NaN as equal to NaN and -0.0 as below 0.0, unlike ==.
		return Double.compare(get(),_value) == 0;
	}

	public double getMinimum()
	{
		return min;
	}

	public void setMinimum(double _min)
	{
		// Repeating the current bound returns early without re-applying the value.
		if (Double.compare(min, _min) == 0) { return; }
		if (_min <= max)
		{
			min = _min;
			// Re-setting the current value clamps it into the new range and re-snaps it against
			// the new minimum.
			setValue(get());
		}
		else { Logging.error(getUnitReference().getName() + "[" + getName() + "]: minimun > maximum: " + _min + " > " + max); }
	}

	public double getMaximum()
	{
		return max;
	}

	public void setMaximum(double _max)
	{
		if (Double.compare(max, _max) == 0) { return; }
		if (_max >= min)
		{
			max = _max;
			setValue(get());
		} 
		else { Logging.error(getUnitReference().getName()+"["+getName()+"]: maximum < minimum: "+_max+" < "+min); }
	}

	public boolean hasMinimum() { return Double.compare(min, Double.NEGATIVE_INFINITY) > 0; }
	public boolean hasMaximum() { return Double.compare(max, Double.POSITIVE_INFINITY) < 0; }

	public double getStep()
	{ 
		return step;
	}

	public boolean hasStep() { return Double.compare(step, 0.0) != 0; }

	/**
	 * A negative step is stored as its magnitude; zero turns snapping off.
	 */
	public void setStep(double _step) { step = Math.abs(_step); }

	public boolean hasRange() { return (hasMinimum() || hasMaximum()); }

	@Override
	public void reset() {
		setValue(Double.valueOf(0.0));
	}

	/**
	 * Set value from specified {@link Variable}, converted to a double.
	 */
	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue( Double.valueOf(_var.getDoubleValue()) );
	}  

	private boolean setValue(double _value) {
		return setValue(new Double(_value));
	}

	@Override
	public boolean setValue(Double _value) {	  
		double nv = _value;

		if (Double.isNaN(nv)) {
			Logging.debug("rejecting NaN: "+getUnitReference().getName()+"."+getName());
			// The replacement 0.0 is still clamped and snapped, so with min 5 NaN ends as 5.
			nv = 0.0;
		}
		
		// Ensure user set value is bound to range.
		if (hasMinimum() && nv < min) { nv = min; }
		if (hasMaximum() && nv > max) { nv = max; }

		if (hasStep())
		{
			try
			{    		
				// Building from Double.toString keeps 0.1 as decimal 0.1 instead of its binary
				// expansion, so remainders come out exact.
				BigDecimal bigNv = new BigDecimal(Double.toString(nv));
				BigDecimal bigStep = new BigDecimal(Double.toString(step));
				BigDecimal bigNvz = bigNv;

				if (hasMinimum())
				{
					// Measuring from min anchors the grid there: min 1 with step 2 allows 1, 3, 5.
					bigNvz = bigNv.subtract(new BigDecimal(Double.toString(min)));
				}

				BigDecimal bigRem = bigNvz.remainder(bigStep);
				 
				if (bigRem.compareTo(bigStep) != 0)
				{
					BigDecimal bdVal;

					// A remainder above half a step rounds away from zero, otherwise toward zero.
					// With step 0.5: 1.3 has remainder 0.3 and becomes 1.5; -1.3 becomes -1.5; 1.2
					// becomes 1.0.
					if (bigRem.abs().compareTo(bigStep.divide(new BigDecimal("2.0"))) > 0)
					{
						if (bigNvz.compareTo(new BigDecimal("0.0")) < 0)
						{
							bdVal = bigNvz.subtract(bigStep.subtract(bigRem.abs()));
						}
						else
						{
							bdVal = bigNvz.add(bigStep.subtract(bigRem));
						}
					}
					else
					{
						bdVal = bigNvz.subtract(bigRem);
					}
					
					if (hasMinimum())
					{
						nv = bdVal.add(new BigDecimal(Double.toString(min))).doubleValue();
					}
					else
					{
						nv = bdVal.doubleValue();
					}
				}
			}
			catch (Exception e)
			{
				// Any arithmetic failure is logged and the stored value is left untouched,
				// returning false.
				Logging.logException("error snapping to next step:", e);
				return false;
			}
		}

		return super.setValue(nv);
	}

	@Override
	public boolean getBooleanValue() {
		return (Double.compare(get(),0.0) != 0 );
	}

	@Override
	public boolean setBooleanValue(boolean _value) {
		return setValue(_value ? 1.0 : 0.0);
	}

	@Override
	public ByteBuffer getByteBufferValue() {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.asDoubleBuffer().put(0,get());
		return bb;
	}

	@Override
	public boolean setByteBufferValue(ByteBuffer _value) {
		if (_value.capacity() >= 8) {
			// Reads the first eight bytes as a double in the buffer's byte order, big-endian by
			// default.
			return setValue(_value.asDoubleBuffer().get(0));
		} else {
			return false;
		}
	}

	@Override
	public double getDoubleValue() {
		return getValue();
	}

	@Override
	public boolean setDoubleValue(double _value) {
		return setValue(_value);
	}

	@Override
	public int getIntValue() {
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2, whereas getLongValue
		// truncates toward zero, so 2.7 gives 2.
		return (int) Math.round(getValue());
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
		// Unparsable text throws NumberFormatException out of this method.
		return setValue(Double.parseDouble(_value));
	}

	private static final long[] compatiblePortTypes = { VariableType.ANY, VariableType.BOOLEAN, VariableType.INTEGER, VariableType.LONG, VariableType.INDEX, VariableType.DOUBLE, VariableType.STRING, };

	@Override
	public boolean isCompatible(long t) { return VariableType.isCompatible(t, DoublePort.compatiblePortTypes); }

	public boolean increment(double _inc)
	{
		// The sum still passes through clamping and snapping: with step 0.5, 1.0 incremented by
		// 0.1 snaps back to 1.0.
		return setValue(getValue()+_inc); 
	}

	public boolean decrement(double _dec)
	{
		return setValue(getValue()-_dec);
	}

	public double get()
	{
		return getDoubleValue();
	}

	public void set(double _value)
	{
		setDoubleValue(_value);
	}

}
