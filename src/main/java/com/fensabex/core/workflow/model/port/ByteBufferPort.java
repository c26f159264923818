package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Port for {@link ByteBuffer}, storing all types natively as multi-byte ByteBuffer.
 */
public class ByteBufferPort extends Port<ByteBuffer> {
	
	/**
	 * convert a boolean into a {@link ByteBuffer}.
	 * @param _value to convert
	 * @return
	 */
	static ByteBuffer toByteBuffer(boolean _value) { return ByteBuffer.allocate( 1 ).put( _value ? (byte) 255 : (byte) 0); }

	/**
	 * convert a {@code int} into a {@link ByteBuffer}.
	 * @param _value to convert
	 * @return
	 */
	static ByteBuffer toByteBuffer(int _value) { ByteBuffer bb = ByteBuffer.allocate(4); bb.asIntBuffer().put(0, _value); return bb; }

	/**
	 * convert a {@code long} into a {@link ByteBuffer}.
	 * @param _value to convert
	 * @return
	 */
	static ByteBuffer toByteBuffer(long _value) { ByteBuffer bb = ByteBuffer.allocate(8); bb.asLongBuffer().put(0, _value); return bb; }

	/**
	 * convert a {@code double} into a {@link ByteBuffer}.
	 * @param _value to convert
	 * @return
	 */
	static ByteBuffer toByteBuffer(double _value) { ByteBuffer bb = ByteBuffer.allocate(8); bb.asDoubleBuffer().put(0, _value); return bb; }

	/**
	 * convert a {@code String} into a {@link ByteBuffer}.
	 * @param _value to convert
	 * @return
	 */
	static ByteBuffer toByteBuffer(String _value) { 
		// A null String yields a null buffer, which setValue would dereference on rewind.
		if (_value == null) { return null; }
		// Encodes as UTF-8, as getString decodes.
		return ByteBuffer.wrap(_value.getBytes(StandardCharsets.UTF_8)); 
	}

	/**
	 * convert a {@link ByteBuffer} into a boolean.
	 * @param _buf to convert
	 * @return
	 */
	public static boolean getBoolean(ByteBuffer _buf) {
		// Null or empty buffers read as false; any non-zero first byte reads as true, so both 255
		// from toByteBuffer and 1 from setArrayValue count as true.
		if (_buf == null || _buf.capacity() < 1) { return false; }
		return (_buf.get(0) != 0);
	}

	/**
	 * convert a {@link ByteBuffer} into an {@code int}.
	 * @param _buf to convert
	 * @return
	 */
	public static int getInt(ByteBuffer _buf) {
		// Buffers shorter than 4 bytes read as 0 rather than throwing; the int is read big-endian
		// from index 0 regardless of position.
		if (_buf == null || _buf.capacity() < 4) { return 0; }
		return _buf.asIntBuffer().get(0);
	}

	/**
	 * convert a {@link ByteBuffer} into a {@code long}.
	 * @param _buf to convert
	 * @return
	 */
	public static long getLong(ByteBuffer _buf) {
		// Buffers shorter than 8 bytes read as 0, so a 4-byte int buffer does not widen to a long
		// here.
		if (_buf == null || _buf.capacity() < 8) { return 0L; }
		return _buf.asLongBuffer().get(0);
	}

	/**
	 * convert a {@link ByteBuffer} into a {@code double}.
	 * @param _buf to convert
	 * @return
	 */
	public static double getDouble(ByteBuffer _buf) {
		// Same 8-byte rule as getLong; a shorter buffer reads as 0.0, not NaN.
		if (_buf == null || _buf.capacity() < 8) { return 0.0; }
		return _buf.asDoubleBuffer().get(0);
	}

	/**
	 * convert a {@link ByteBuffer} into a byte array.
	 * @param _buf to convert
	 * @return
	 */	
	public static byte[] getBytes(ByteBuffer _buf)
	{
		byte[] data;
		// A heap buffer hands back its backing array itself, so writes to the result change the
		// port value, and a wrapped slice exposes the whole array.
		if (_buf.hasArray()) {
			data = _buf.array();
		} else {    
			// in case we got a different implementation
			data = new byte[_buf.capacity()];
			// Relative get reads from the current position and advances it, so a buffer not at
			// position 0 would throw here.
			_buf.get(data);
		}	  
		return data;
	}

	/**
	 * convert a {@link ByteBuffer} into a {@code String} using UTF-8 encoding.
	 * @param _buf to convert
	 * @return
	 */
	public static String getString(ByteBuffer _buf)
	{
		// Empty buffer short-circuits to an empty string; a null buffer throws.
		if (_buf.capacity() == 0) { return ""; }
		byte[] data;
		if (_buf.hasArray()) {
			data = _buf.array();
		} else {    
			// in case we got a different implementation
			data = new byte[_buf.capacity()];
			// Rewind first so the relative get copies from index 0 through capacity.
			_buf.rewind();
			_buf.get(data);
		}		
		return new String(data, Charset.forName("UTF-8"));
	}

	/**
	 * Create a ByteBuffer Port.
	 * @param _unit Reference of {@link Unit}, this {@code Port} is parented to.
	 * @param _name Of this {@code Port}.
	 * @param _uid User defined ID for this {@code Port}.
	 */
	public ByteBufferPort(Unit _unit, String _name, long _uid) {
		// Starts with a zero-length buffer, which every getter above treats as false, 0 or an
		// empty string.
		super(_unit, ByteBuffer.allocate(0), VariableType.BYTEBUFFER, _name, _uid);
	}
	
	/**
	 * Clone this port.
	 */
	@Override
	public Port<ByteBuffer> clone(long _newuid) {
		// A uid of 0 means keep the current uid.
		ByteBufferPort new_port = new ByteBufferPort(unitReference, getName(), (_newuid == 0) ? getUID() : _newuid );
		// The clone receives the same buffer instance, so both ports share its content.
		new_port.setValue(getValue());
		return new_port;
	}

	/**
	 * Set value to ByteBuffer.allocate(0).  
	 */
	@Override
	public void reset() {
		// A fresh empty buffer instead of clearing the old one, so holders of the previous value
		// keep their data.
		setValue( ByteBuffer.allocate(0) );
	}

	/**
	 * Override set value to make sure ByteBuffer is rewound upon set.
	 */
	@Override
	public boolean setValue(ByteBuffer _value) {
		// Rewinding mutates the caller's buffer and throws on null; the relative reads in getBytes
		// and getString rely on position 0.
		_value.rewind();
		return super.setValue(_value);
	}

	/**
	 * Set value from other {@link Variable}.
	 * Value is cast or converted from the Variable to this {@link ByteBufferPort}, independent of type.
	 */
	@Override
	public void setValueFrom(Variable<?> _var) { 
		// Conversion is left to the source variable's own getByteBufferValue.
		setValue( _var.getByteBufferValue() );
	}

	/**
	 * Set value of ByteBuffer from byte[]
	 * @param _value
	 * @return returns true if value changed.
	 */
	public boolean setValue(byte[] _value) { return super.setValue(ByteBuffer.wrap(_value)); } 

	/**
	 * get value from ByteBuffer as byte array.
	 * @return
	 */
	public byte[] getByteArray() { return getBytes( getValue() ); }

	/**
	 * get value from ByteBuffer as Boolean. 
	 * @return
	 */
	@Override
	public boolean getBooleanValue() { return getBoolean( getValue() ); }
	/**
	 * set value for ByteBuffer from Boolean
	 * @param value
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setBooleanValue(boolean _value) { return setValue( toByteBuffer(_value) ); }

	/**	  
	 * get value from ByteBuffer as ByteBuffer.
	 * @return
	 */
	@Override
	public ByteBuffer getByteBufferValue() { return getValue(); }
	/**
	 * set value for ByteBuffer from ByteBuffer.
	 * @param value
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setByteBufferValue(ByteBuffer _value) { return setValue(_value); }

	/**
	 * get value from ByteBuffer as Integer
	 * @return
	 */
	@Override
	public int getIntValue() { return getInt( getValue() ); }
	/**
	 * set value from Integer
	 * @param value
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setIntValue(int _value) { return setValue( toByteBuffer(_value) ); }

	/**
	 * get value from ByteBuffer as long.
	 * @return
	 */
	@Override
	public long getLongValue() { return getLong( getValue() ); }
	/**
	 * set value from long.
	 * @param value
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setLongValue(long _value) { return setValue( toByteBuffer(_value) ); }


	/**
	 * get value from double.
	 * @return
	 */
	@Override
	public double getDoubleValue() { return getDouble( getValue() ); }
	/**
	 * set value from double.
	 * @param value
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setDoubleValue(double _value) { return setValue( toByteBuffer(_value) ); }

	/**
	 * get value from String.
	 * @return
	 */
	@Override
	public String getStringValue() { return getString( getValue() ); }

	/**
	 * set value from String.
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setStringValue(String _value) { return setStringValue(_value.getBytes(StandardCharsets.UTF_8)); }

	/*
	 * internal to set string as byte array.
	 */
	private boolean setStringValue(byte[] _value) { return setValue(ByteBuffer.wrap(_value)); }

	/**
	 * set value form array.
	 * Will try to convert all of the objects in the array to bytes, but fail if non-byte conversion is discovered along the way.
	 * @param _value to set.
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setArrayValue(ArrayList<Object> _value) { 
		//Try to convert all to bytes, then set. 
		byte[] value = new byte[_value.size()];
		for (int i=0; i< _value.size(); i++) {
			Object o = _value.get(i);
			// Each element is narrowed to its low byte, e.g. Integer 300 becomes 44 and Double 2.9
			// becomes 2; Boolean true becomes 1.
			if (o instanceof Byte) { value[i] = (byte) o; } 
			else if(o instanceof Boolean) { value[i] = (byte) ( ((Boolean) o) ? 1 : 0 ); } 
			else if(o instanceof Short) { value[i] = ((Short) o).byteValue(); }
			else if(o instanceof Integer) { value[i] = ((Integer) o).byteValue(); }
			else if(o instanceof Long) { value[i] = ((Long) o).byteValue(); }
			else if(o instanceof Float) { value[i] = ((Float) o).byteValue(); }
			else if(o instanceof Double) { value[i] = ((Double) o).byteValue(); }
			else { 
				//conversion of this element is not possible. 
				return false; 
			}
		}
		// Only reached when every element converted; one unknown type aborts with the value
		// unchanged.
		return setValue(value);
	}

	/**
	 * get value as AWT Color. 
	 * Return color is generated from maximum of 4 bytes in the ByteBuffer as RGBA[0...3].
	 * Will return black if 2 or less bytes are in the buffer. 
	 * @return
	 */
	@Override
	public Color getColorValue() { 
		// Bytes are masked with 0xFF so 255 is not read as -1; 4+ bytes give RGBA, exactly 3 give
		// opaque RGB, fewer give transparent black.
		if (getValue().capacity() > 3) { return new Color(getValue().get(0) & 0xFF, getValue().get(1) & 0xFF, getValue().get(2) & 0xFF, getValue().get(3) & 0xFF); }
		else if (getValue().capacity() > 2) { return new Color(getValue().get(0) & 0xFF, getValue().get(1) & 0xFF, getValue().get(2) & 0xFF); }
		else { return new Color(0); }
	}

	/**
	 * set value from AWT Color.
	 * ByteBuffer will be filled with RGBA[0...3]. 
	 * @param _value to set.
	 * @return returns true if value changed.
	 */
	@Override
	public boolean setColorValue(Color _value) { 
		// Puts advance the position to 4, but setValue rewinds before storing.
		ByteBuffer bb = ByteBuffer.allocate(4).put((byte)_value.getRed()).put((byte)_value.getGreen()).put((byte)_value.getBlue()).put((byte)_value.getAlpha());
		return setValue(bb);
	}

	/**
	 * Compatible port types.
	 */
	static final long[] compatiblePortTypes = { VariableType.BOOLEAN, VariableType.INTEGER, VariableType.LONG, VariableType.DOUBLE, VariableType.STRING, VariableType.COLOR, VariableType.BYTEBUFFER };

	/**
	 * Type-code compatibility is the whitelist above; ANY is not listed, so ANY variables go
	 * through the value check below.
	 */
	@Override
	public boolean isCompatible(long _type) { return VariableType.isCompatible(_type, ByteBufferPort.compatiblePortTypes); }

	/**
	 * For ANY variables, compatibility is decided by the runtime value being a ByteBuffer; a null
	 * value is incompatible.
	 */
	@Override
	public boolean isCompatible(Variable<?> _var) { if (_var.isOfType(VariableType.ANY)) { if (_var.getValue() != null) { return (_var.getValue() instanceof ByteBuffer); } else return false; } else return isCompatible(_var.getType()); }
	
	/**
	 * Shorthand accessors delegating to the typed get and set methods.
	 */
	public ByteBuffer get() { return getByteBufferValue(); }
	public void set(ByteBuffer _value) { setByteBufferValue(_value); }
	
	/**
	 * Wraps the array without copying, so later changes to it alter the port value.
	 */
	public void set(byte[] _bytes) { setByteBufferValue(ByteBuffer.wrap(_bytes)); }

}
