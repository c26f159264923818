/*
 * Holds a long in a port where every write ends in setValue(Long), which clamps to the optional
 * bounds and snaps to step before handing off to Port. Int sources widen into the long path,
 * doubles are rounded, and text is parsed through BigDecimal. Colors are stored as their packed
 * ARGB int, sign-extended, and read back by truncating to int. Changing a bound re-applies
 * setValue to the current value.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;
import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * Long port value
 **/
public class LongPort extends Port<Long> {

    /**
     * The bounds start at the long extremes, which hasRange and setValue treat as "no bound".
     */
    private long min = Long.MIN_VALUE;
    private long max = Long.MAX_VALUE;
    /**
     * Zero turns step snapping off.
     */
    private long step = 0;

    public LongPort(Unit _unit, String _name, long _uid) {
        super(_unit, 0l, VariableType.LONG, _name, _uid);
    }

    public LongPort(Unit _unit, String _name, long _value, long _uid) {
        this(_unit, _name, _uid);
        setValue(_value);
    }

    public LongPort(Unit _unit, String _name, long _min, long _max, long _step, long _uid) {
        // The minimum is the starting value. setMinimum re-clamps it, and setMaximum runs after it
        // so the check sees the new minimum.
        super(_unit, _min, VariableType.LONG, _name, _uid);
        setMinimum(_min);
        setMaximum(_max);
        setStep(_step);
    }

    public LongPort(Unit _unit, String _name, long _value, long _min, long _max, long _step, long _uid) {
        this(_unit, _name, _min, _max, _step, _uid);
        setValue(_value);
    }


	@Override
	public Port<Long> clone(long _newuid){
		// A new uid of 0 makes the copy keep this port's uid.
		return new LongPort(unitReference, getName(), getLongValue(), getMinimum(), getMaximum(), getStep(), _newuid == 0L ? getUID() : _newuid);
	}

	@Override
	public boolean isEqual(Long _value){
		return get() == _value.longValue();
	}

	public long getMinimum(){
		return min;
	}

	public void setMinimum(long _min){
		if(min == _min) return;
		// A minimum above the current maximum is logged and ignored.
		if(_min <= max){
			min = _min;
			setValue(get());
		}else{
			Logging.error(getUnitReference().getName() + "[" + getName() + "]: minimun > maximum: " + _min + " > " + max);
		}
	}

	public long getMaximum(){
		return max;
	}

	public void setMaximum(long _max){
		if(max == _max) return;
		// A maximum below the current minimum is logged and ignored.
		if(_max >= min){
			max = _max;
			setValue(get());
		}else{
			Logging.error(getUnitReference().getName() + "[" + getName() + "]: maximum < minimum: " + _max + " < " + min);
		}
	}

	public long getStep(){
		return step;
	}

	public void setStep(long _step){
		step = _step;
	}

	public boolean hasRange(){
		return min > Long.MIN_VALUE || max < Long.MAX_VALUE;
	}

	@Override
	public void reset(){
		setValue(0l);
	}

	public boolean increment(long _inc){
		// The long addition wraps on overflow before any clamping.
		return setValue(getValue() + _inc);
	}

	public boolean decrement(long _dec){
		return setValue(getValue() - _dec);
	}

	public boolean setValue(long _value){
		return setValue(Long.valueOf(_value));
	}

	@Override
	public boolean setValue(Long _value){
		long nv = _value.longValue();
		if((min > Long.MIN_VALUE) && (nv < min))
			nv = min;
		if((max < Long.MAX_VALUE) && (nv > max))
			nv = max;
		if(step != 0){
			// Truncates toward zero by the remainder: 17 with step 5 gives 15, and -17 gives -15.
			nv -= (nv % step);
		}
		return super.setValue(nv);
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getLongValue());
	}

	@Override
	public boolean getBooleanValue() {
		return getValue() != 0;
	}

	@Override
	public boolean setBooleanValue(boolean _value) {
		// The long literals select setValue(long), so true is stored as 1 and false as 0.
		return setValue(_value ? 1L : 0L);
	}

	@Override
	public ByteBuffer getByteBufferValue() {
		ByteBuffer bb = ByteBuffer.allocate(8);
		// Writes eight big-endian bytes at index 0 and leaves the position at 0.
		bb.asLongBuffer().put(0, getValue().longValue());         
		return bb;
	}

	@Override
	public boolean setByteBufferValue(ByteBuffer _value) {
		if(_value.remaining() >= 8){
			// Reads the first eight bytes; fewer than eight give false.
			return setValue(_value.asLongBuffer().get(0));
		}else{
			return false;
		}
	}

	@Override
	public int getIntValue() {
		// intValue keeps only the low 32 bits of the long.
		return getValue().intValue();
	}

	@Override
	public boolean setIntValue(int _value) {
		// The int widens to long, so Java picks setValue(long) over boxing, and range and step
		// still apply.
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
	public double getDoubleValue() {
		return getValue().doubleValue();
	}

	@Override
	public boolean setDoubleValue(double _value) {
		// Math.round(double) returns a long: halves round up (2.5 gives 3, -2.5 gives -2), NaN
		// gives 0, and values beyond the long range saturate at its bounds.
		return setValue(Math.round(_value));
	}

	@Override
	public String getStringValue() {
		return getValue().toString();
	}

	@Override
	public boolean setStringValue(String _value) {
		// Fractions are truncated toward zero; whole numbers keep every digit.
		return setValue(new BigDecimal(_value.trim()).longValue());
	}


	@Override
	public Color getColorValue(){
		// The low 32 bits are read as packed ARGB with alpha.
		return new Color(getIntValue(), true);
	}

	@Override
	public boolean setColorValue(Color _value){
		set(_value.getRGB());
		return true;
	}



    //==============================================================================================
    private static final long[] compatiblePortTypes = {
            VariableType.ANY,
            VariableType.BOOLEAN,
            VariableType.INTEGER,
            VariableType.LONG,
            VariableType.INDEX,
            VariableType.DOUBLE,
            VariableType.STRING,
            VariableType.COLOR
    };

    @Override
    public boolean isCompatible(long _type){
        // Acceptance is decided by VariableType.isCompatible against the list above.
        return VariableType.isCompatible(_type, compatiblePortTypes);
    }

    //==============================================================================================
    /**
     * This section makes LongPort work als Long Object
     **/
    public long get(){
        return getLongValue();
    }

    public void set(long _value){
        setLongValue(_value);
    }

}
