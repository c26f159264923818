/*
 * Holds an AWT Color as a port value and converts it to and from the other forms the port model
 * exposes: packed ARGB integers, four-byte RGBA buffers, RGBA strings through Colors, and lists of
 * numeric or textual components. Every setter ends in setValue, which skips an equal color unless
 * force broadcast is on, then assigns and broadcasts the change.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.Colors;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Port for AWT color values.
 */
public class ColorPort extends Port<Color> {
	private static final String ERR_PARSING_NUMBER = "error parsing number: ";

	public ColorPort(Unit _unit, String _name, long _uid) {
		super(_unit, new Color(0), VariableType.COLOR, _name, _uid);
	}

	public ColorPort(Unit _unit, String _name, Color _value, long _uid) {
		this(_unit, _name, _uid);
		setColorValue(_value);
	}

	@Override
	public Port<Color> clone(long _newuid) {
		return new ColorPort(unitReference, getName(), getColorValue(), (_newuid == 0) ? getUID() : _newuid );
	}

	@Override
	public void reset() {
		setValue(Color.black);
	}

	@Override
	public boolean setValue(Color _value) {
		// Objects.equals uses Color.equals, which compares the packed ARGB value, so a new Color
		// with the same components returns false and sends no broadcast.
		if (!isForceBroadcast() && Objects.equals(getValue(), _value)) { return false; }
		assign(_value);
		broadcastValueChange();
		return true;
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getColorValue());
	}

	@Override
	public ByteBuffer getByteBufferValue() {
		Color value = getValue();
		// Each component is cast to a signed byte, so red 200 is stored as -56; readers mask with
		// 0xFF to get 200 back.
		return ByteBuffer.allocate(4).put((byte)value.getRed()).put((byte)value.getGreen()).put((byte)value.getBlue()).put((byte)value.getAlpha());
	}

	@Override
	public boolean setByteBufferValue(ByteBuffer _value) {
		// Four or more bytes are read as RGBA and exactly three as opaque RGB, always from
		// absolute index 0 whatever the buffer position; shorter buffers leave the color unchanged
		// and return false.
		if (_value.capacity() > 3) { return setValue(new Color(_value.get(0) & 0xFF, _value.get(1) & 0xFF, _value.get(2) & 0xFF, _value.get(3) & 0xFF)); }
		else if (_value.capacity() > 2) { return setValue(new Color(_value.get(0) & 0xFF, _value.get(1) & 0xFF, _value.get(2) & 0xFF)); } 
		else { return false; }
	}

	@Override
	public int getIntValue() { return getValue().getRGB(); }

	@Override
	public boolean setIntValue(int _value) {
		// new Color(int) ignores the top byte and makes the color opaque, so a translucent color
		// read by getIntValue comes back with alpha 255.
		return setValue( new Color(_value) );
	}

	@Override
	public long getLongValue() { return getValue().getRGB(); }

	/**
	 * The long is truncated to its low 32 bits, then handled as in setIntValue.
	 */
	@Override
	public boolean setLongValue(long _value) { return setValue( new Color((int) _value) ); }

	@Override
	public String getStringValue() {
		return Colors.colorToStringRGBA(getValue());
	}

	@Override
	public boolean setStringValue(String _value) {
		return setValue( Colors.colorFromStringRGBA(_value) );
	}

	@Override
	public boolean setArrayValue(ArrayList<Object> _value) { 
		// Fewer than three components are refused; alpha keeps the 1.0 from the fill when absent,
		// and elements past the fourth are ignored.
		if (_value.size() < 3) { return false; }
		float cmp[] = new float[4];
		Arrays.fill(cmp, 1.0f);
		for (int i=0; i<Math.min(_value.size(), 4); i++) {
			if (_value.get(i) instanceof Number || _value.get(i) instanceof String) {
				try {
					cmp[i] = Float.parseFloat(_value.get(i).toString());
					// Negatives clamp to 0 and values over 1 are taken as 0 to 255, e.g. 128
					// becomes 0.502; values over 255 are refused.
					if (cmp[i] < 0) { cmp[i] = 0;
					} else if (cmp[i] > 1.0) { cmp[i] = cmp[i] / 255.0f; }
					if (cmp[i] > 1.0) { return false; }
				} catch (NumberFormatException e) {
					Logging.error(ERR_PARSING_NUMBER+_value.get(i));
					return false;
				}
			} else { return false; }
		}
		// Color's float constructor needs every component within 0 to 1, which the checks above
		// guarantee.
		return setColorValue( new Color( cmp[0], cmp[1], cmp[2], cmp[3]) );
	}

	@Override
	public Color getColorValue() { return getValue(); }

	@Override
	public boolean setColorValue(Color _value) { return setValue(_value); }

	private static final long[] compatiblePortTypes = { VariableType.INTEGER, VariableType.LONG, VariableType.STRING, VariableType.COLOR, };

	/**
	 * Checks a type against the list above through VariableType.isCompatible.
	 */
	@Override
	public boolean isCompatible(long t) { return VariableType.isCompatible(t, ColorPort.compatiblePortTypes); }
	
}
