/*
 * Holds an int in a port where every write ends in setValue(Integer), which first clamps to the
 * optional minimum and maximum, then snaps to a multiple of step, and only then hands off to Port.
 * Each typed setter (boolean, double, string, long, color, byte buffer, another Variable) converts
 * its input to int and takes that path, so range and step apply whatever the source. Changing a
 * bound re-runs setValue on the current value, so that value is pulled into the new range at once.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;
import java.nio.ByteBuffer;

/**
 * Integer port value
 **/
public class IntegerPort extends Port<Integer> {

	/**
	 * The bounds start at the int extremes, which hasRange and setValue treat as "no bound".
	 */
	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;
	/**
	 * Zero turns step snapping off.
	 */
	private int step = 0;


	public IntegerPort(Unit _unit, String _name, long _uid) {
		super(_unit, 0, VariableType.INTEGER, _name, _uid);
	}

	public IntegerPort(Unit _unit, String _name, int _value, long _uid) {
		this(_unit, _name, _uid);
		setValue(_value);
	}

	public IntegerPort(Unit _unit, String _name, int _min, int _max, int _step , long _uid) {
		// The minimum becomes the starting value. setMinimum then re-clamps it, and setMaximum
		// runs second so its check compares against the minimum already set.
		super(_unit, _min, VariableType.INTEGER, _name, _uid);
		setMinimum(_min);
		setMaximum(_max);
		setStep(_step);
	}
	
	public IntegerPort(Unit _unit, String _name, int _value, int _min, int _max, int _step, long _uid) {
		this(_unit, _name, _min, _max, _step, _uid);
		setValue(_value);
	}
	

	@Override
	public Port<Integer> clone(long _newuid){
		// A new uid of 0 makes the copy keep this port's uid.
		return new IntegerPort(unitReference, getName(), getIntValue(), getMinimum(), getMaximum(), getStep(), _newuid == 0L ? getUID() : _newuid);
	}

	@Override
	public boolean isEqual(Integer _value){
		return get() == _value.intValue();
	}

	public int getMinimum(){
		return min;
	}

	public void setMinimum(int _min){
		if(min == _min) return;
		// A minimum above the current maximum is logged and ignored, so the old bound stays.
		if(_min <= max){
			min = _min;
			setValue(get());
		}else{
			Logging.error(getUnitReference().getName() + "[" + getName() + "]: minimun > maximum: " + _min + " > " + max);
		}
	}

	public int getMaximum(){
		return max;
	}

	public void setMaximum(int _max){
		if(max == _max) return;
		// A maximum below the current minimum is logged and ignored, so the old bound stays.
		if(_max >= min){
			max = _max;
			setValue(get());
		}else{
			Logging.error(getUnitReference().getName() + "[" + getName() + "]: maximum < minimum: " + _max + " < " + min);
		}
	}

	public int getStep(){
		return step;
	}

	public void setStep(int _step){
		step = _step;
	}

	public boolean hasRange(){
		return min > Integer.MIN_VALUE || max < Integer.MAX_VALUE;
	}

	@Override
	public void reset(){
		setValue(0);
	}

	public boolean increment(int _inc){
		// The int addition wraps on overflow before any clamping, so MAX_VALUE plus 1 arrives here
		// as MIN_VALUE.
		return setValue(getValue() + _inc);
	}

	public boolean decrement(int _dec){
		return setValue(getValue() - _dec);
	}

	public boolean setValue(int _value){
		return setValue(Integer.valueOf(_value));
	}

	@Override
	public boolean setValue(Integer _value){
		int nv = _value.intValue();
		if((min > Integer.MIN_VALUE) && (nv < min))
			nv = min;
		if((max < Integer.MAX_VALUE) && (nv > max))
			nv = max;
		// Snapping subtracts the remainder, which truncates toward zero: 17 with step 5 gives 15,
		// and -17 gives -15.
		if(step != 0){
			nv -= (nv % step);
		}
		return super.setValue(nv);
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getIntValue());
	}

	@Override
	public boolean getBooleanValue() {
		return getValue() != 0;
	}

	@Override
	public boolean setBooleanValue(boolean _value) {
		return setValue(_value ? 1 : 0);
	}

	@Override
	public ByteBuffer getByteBufferValue() {
		ByteBuffer bb = ByteBuffer.allocate(4);
		// The absolute put writes four bytes in the default big-endian order and leaves the
		// position at 0, so the buffer is ready to read.
		bb.asIntBuffer().put(0, getValue());         
		return bb;
	}

	@Override
	public boolean setByteBufferValue(ByteBuffer _value) {
		if(_value.capacity() > 0){
			// Reads the first int from the buffer's current position, in the buffer's byte order.
			return setValue(_value.asIntBuffer().get(0));
		}else{
			return false;
		}
	}

	@Override
	public int getIntValue() {
		return getValue();
	}

	@Override
	public boolean setIntValue(int _value) {
		return setValue(_value);
	}

	@Override
	public double getDoubleValue() {
		return (double)getValue();
	}

	@Override
	public boolean setDoubleValue(double _value) {
		// Math.round rounds half up before the cast, so 2.5 gives 3 and -2.5 gives -2.
		return setValue((int)Math.round(_value));
	}

	@Override
	public String getStringValue() {
		return getValue().toString();
	}

	@Override
	public boolean setStringValue(String _value) {
		// Parsing as a double first accepts fractional text and truncates it: "3.9" gives 3 and
		// "-3.9" gives -3. Text that is not a number throws NumberFormatException out of this
		// call.
		return setValue(Double.valueOf(_value).intValue());
	}

    @Override
    public long getLongValue(){
        return (long)getValue();
    }

    @Override
    public boolean setLongValue(long _value){
        return setValue((int)_value);
    }

	@Override
	public Color getColorValue(){
		// Reads the int as packed ARGB and keeps its alpha bits.
		return new Color(get(), true);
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
		// Whether a type is accepted is decided by VariableType.isCompatible against the list
		// above.
		return VariableType.isCompatible(_type, compatiblePortTypes);
	}

	//==============================================================================================
	/**
	 * This section makes IntegerPort work als Integer Object
	 **/
	public int get(){
		return getIntValue();
	}

	public void set(int _value){
		setIntValue(_value);
	}

}
