/*
 * Holds a java.awt.Color and converts it to and from packed ARGB integers and RGBA text through
 * the Colors helpers. Its setValue override skips both the store and the change broadcast when the
 * new color equals the current one, unless force broadcast is on.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.lib.Colors;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;

public class ColorVar extends Variable<Color> {
	public ColorVar(String _name, long _uid) {
		// new Color(0) ignores alpha, so the start value is opaque black, the same color reset
		// stores.
		super(new Color(0), VariableType.COLOR, _name, _uid);
	}

	public ColorVar(String _name, Color _value, long _uid) {
		this(_name, _uid);
		setColorValue(_value);
	}

	@Override
	public Variable<Color> clone() {
		ColorVar new_var = new ColorVar(getName(), getColorValue(), getUID());
		return new_var;
	}

	@Override
	public void reset() {
		setValue(Color.black);
	}

	@Override
	public boolean setValue(Color _value) {
		// Returns false without broadcasting for an equal color; otherwise it assigns the new
		// color, then notifies.
		if (!isForceBroadcast() && getValue().equals(_value))
			return false;
		
		assign(_value);
		broadcastValueChange();
		return true;
	}
	
	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getColorValue());
	}

	@Override
	public int getIntValue() {
		return getValue().getRGB();
	}

	@Override
	public boolean setIntValue(int _value) {
		// Packed ARGB, as getIntValue gives it.
		return setValue(new Color(_value, true));
	}

	@Override
	public long getLongValue() {
		// getRGB is a signed int, so opaque colors read negative: opaque black gives -16777216.
		return (long)getValue().getRGB();
	}
	
	@Override
	public boolean setLongValue(long _value) {
		// The cast keeps only the low 32 bits, which are read as ARGB including alpha.
		return setValue(new Color((int)_value, true));
	}
	
	@Override
	public String getStringValue() {
		return Colors.colorToStringRGBA(getValue());
	}

	@Override
	public boolean setStringValue(String _value) {
		return setValue( Colors.colorFromStringRGBA(_value) );
	}
	
	@Override
	public Color getColorValue() {
		return getValue();
	}

	@Override
	public boolean setColorValue(Color _value) {
		return setValue(_value);
	}

	static final long[] compatiblePortTypes = new long[] {
			VariableType.INTEGER, VariableType.LONG,
			VariableType.STRING,
			VariableType.COLOR
	};
	
	@Override
	public boolean isCompatible(long _type) {
		return VariableType.isCompatible(_type, compatiblePortTypes);
	}
}
