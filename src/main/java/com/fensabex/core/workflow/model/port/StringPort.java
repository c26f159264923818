/*
 * Holds text and converts it to and from the other value kinds. Numbers are parsed with empty text
 * or a lone "." or "," read as zero, and bad text is logged. Booleans match "true" without regard
 * to case, colors use Colors' RGBA string form, and byte buffers are decoded through
 * ByteBufferPort. setValue assigns and broadcasts only when the text differs or forced broadcast
 * is on. The password flag gates linking: a password port accepts only a password StringPort, and
 * a plain port refuses a password StringPort.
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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * String port value
 **/
public class StringPort extends Port<String> {

	private static final String BOOLEAN_TRUE  = "true";
	private static final String BOOLEAN_FALSE = "false";
    /**
     * These are script type codes meant for setIsScriptCode, which stores whatever int it is
     * given.
     */
    public static final int SCRIPT_TYPE_TEXTONLY = 0;
    public static final int SCRIPT_TYPE_JAVASCRIPT = 1;
    public static final int SCRIPT_TYPE_UNIX_SHELL = 2;
    public static final int SCRIPT_TYPE_JSON = 3;
    public static final int SCRIPT_TYPE_SQL = 4;
    public static final int SCRIPT_TYPE_JAVA = 5;

	/**
	 * isText is read only by its getter and clone. isPassword also decides isCompatible.
	 */
	private boolean isText;
	private boolean isPassword;
    private boolean isScriptCode;
    private int scriptType;

	public StringPort(Unit _unit, String _name, long _uid) {
		this(_unit, _name, false, _uid);
	}

	public StringPort(Unit _unit, String _name, String _value, long _uid) {
		this(_unit, _name, false, _uid);
		setStringValue(_value);
	}

	public StringPort(Unit _unit, String _name, boolean _isText, long _uid) {
		super(_unit, "", VariableType.STRING, _name, _uid);
		isText = _isText;
	}

	public StringPort(Unit _unit, String _name, String _value, boolean _isText, long _uid) {
		this(_unit, _name, _value, _uid);
		isText = _isText;
	}

	public StringPort(Unit _unit, String _name, String _value, boolean _isText, boolean _isPassword, long _uid) {
		this(_unit, _name, _value, _uid);
		isText 		= _isText;
		isPassword 	= _isPassword;
	}

	@Override
	public Port<String> clone(long _newuid) {
		// A new uid of 0 makes the copy keep this port's uid.
		return new StringPort(unitReference, getName(), getStringValue(), isText, isPassword, _newuid == 0L ? getUID() : _newuid);
	}

	@Override
	public boolean isEqual(String _value){
		return Objects.equals(getValue(), _value);
	}

	public boolean getIsText(){
		return isText;
	}

	public void setIsText(boolean _isText){
		isText = _isText;
	}

	public boolean getIsPassword(){
		return isPassword;
	}

	public void setIsPassword(boolean _isPassword){
		isPassword = _isPassword;
	}

    public boolean getIsScriptCode(){
	    return isScriptCode;
    }

    public int getScriptType(){
        return scriptType;
    }

    public void setIsScriptCode(boolean _isScriptCode, int _scriptType){
	    isScriptCode = _isScriptCode;
	    scriptType = _scriptType;
    }

	@Override
	public void reset() {
		setValue("");
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		// A ByteBufferPort's bytes are decoded to text directly instead of going through its
		// getStringValue.
		if(_var instanceof ByteBufferPort)
			setValue(getString(((ByteBufferPort)_var).getValue()));
		else
			setValue(_var.getStringValue());
	}

	@Override
	public boolean setValue(String _value){
		// Equal text, including two nulls, returns false with no broadcast unless forced broadcast
		// is set. Otherwise the value is assigned before listeners are notified, so they see the
		// new text.
		if (!isForceBroadcast() && Objects.equals(getValue(), _value)) return false;

		assign (_value);
		broadcastValueChange();
		return true;
	}

	@Override
	public boolean getBooleanValue() {
		// The match ignores case, so "TRUE" and "True" read as true, while any other text,
		// including "1", reads as false.
		return getValue().toLowerCase().equals(BOOLEAN_TRUE);
	}

	@Override
	public boolean setBooleanValue(boolean _value) {
		return setStringValue(_value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
	}

	@Override
	public ByteBuffer getByteBufferValue() {
		// Encodes as UTF-8, as ByteBufferPort decodes.
		return ByteBuffer.wrap(getValue().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean setByteBufferValue(ByteBuffer _value) {
		return setValue(getString(_value));
	}

	private static String getString(ByteBuffer _value) {
		return ByteBufferPort.getString(_value);
	}

	@Override
	public double getDoubleValue() {
		if(getValue().isEmpty()) return 0.0;
		if((getValue().equals("."))||(getValue().equals(","))) return 0.0;

		// Unparsable text is logged and NaN is returned. Double.valueOf does accept exponents, so
		// "1e3" reads as 1000.0.
		double v = Double.NaN;
		try {
			v = Double.valueOf(getValue());
		}catch(NumberFormatException e){
			Logging.error("bad double value: "+ getValue());
		}
		return v;
	}

	@Override
	public boolean setDoubleValue(double _value) {
		// Double.toString keeps a fraction, so 3 is stored as "3.0".
		return setValue(Double.toString(_value));
	}

	@Override
	public int getIntValue() {
		if(getValue().isEmpty()) return 0;
		if((getValue().equals("."))||(getValue().equals(","))) return 0;

		int v = 0;
		try {
			// Integer.valueOf rejects fractions, so "3.5" is logged and read as 0.
			v = Integer.valueOf(getValue());
		}catch(NumberFormatException e){
			Logging.error("bad int value: "+ getValue());
		}
		return v;

	}

	@Override
	public boolean setIntValue(int _value) {
		return setValue(Integer.toString(_value));
	}

    @Override
    public long getLongValue() {
        if(getValue().isEmpty()) return 0;
        if((getValue().equals("."))||(getValue().equals(","))) return 0;

        long v = 0;
        try {
            // Text with a fraction, or beyond the long range, is logged and read as 0.
            v = Long.valueOf(getValue());
        }catch(NumberFormatException e){
            Logging.error("bad long value: "+ getValue());
        }
        return v;

    }
    @Override
    public boolean setLongValue(long _value) {
        return setValue(Long.toString(_value));
    }

 	@Override
 	public String getStringValue() {
 		return getValue();
 	}
 
 	@Override
 	public boolean setStringValue(String _value) {
 		return setValue(_value);
 	}
 

    @Override
	public Color getColorValue(){
		// Empty text, or text that Colors cannot parse, gives null; a parse failure is logged with
		// its exception.
		if(!getValue().isEmpty()){
			try{
				return Colors.colorFromStringRGBA(getValue());
			}catch (Exception e){
				Logging.logException("bad color value: " + getValue() + ", " , e);
			}
		}
		return null;
	}

	@Override
	public boolean setColorValue(Color _value){
		return setValue(Colors.colorToStringRGBA(_value));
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
			VariableType.COLOR,
			VariableType.BYTEBUFFER
	};

	@Override
	public boolean isCompatible(long _type){
		// Unlike the numeric ports' lists, this list also admits BYTEBUFFER, which setValueFrom
		// decodes as text.
		return VariableType.isCompatible(_type, compatiblePortTypes);
	}

	@Override
	public boolean isCompatible(Variable<?> _var){
		if (_var != null) {
			// Between two StringPorts only the password flags must match; the type list is not
			// consulted.
			if (_var instanceof StringPort) {
				return ((StringPort) _var).getIsPassword()==isPassword;
			}else {
				// A password port refuses every source that is not a StringPort.
				if (isPassword){
					return false;
				}
				return isCompatible(_var.getType());
			}
		}
		return false;
	}
	//==============================================================================================
	/**
	 * This section makes StringPort work als String
	 **/
	public String get(){
		return getValue();
	}

	public void set(String _value){
		setStringValue(_value);
	}

	public String getPasswordString(char _echoChar) {
        if (getValue() == null){
            return null;
        }
		// Produces one echo char per UTF-16 unit, so "abc" with '*' gives "***".
		char[] buffer = new char[getValue().length()];
		Arrays.fill(buffer, _echoChar);
		return new String(buffer);
	}

	public boolean isEmpty(){
		return getValue().isEmpty();
	}
}
