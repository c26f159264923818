package com.fensabex.core.protocol;

/**
 * Entity to hold a port id and a value.
 *
 */
public class OCPPortValue extends OCPPort
{
	private Object value;

	public OCPPortValue()
	{
		// Both the port id and the value start as null.
		this(null, null);
	}

	public OCPPortValue(String _id, Object _value)
	{
		super();
		setId(_id);
		this.value = _value;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

}
