/*
 * Describes a port for the protocol. Id and name come from IdName, alongside a port type, a value
 * type code, a value and documentation text, each settable individually.
 */
package com.fensabex.core.protocol.description.port;

import com.fensabex.core.protocol.IdName;

/**
 * Entity to hold a port description.
 *
 */
public class PortDescription extends IdName
{
	public enum portDirection
	{
		input,
		output
	};

	protected String portType;
	protected String portValueType;
	protected Object value;
	protected String portDoc;

	/**
	 * Leaves every field null.
	 */
	public PortDescription()
	{
		// default: empty constructor
	}

	public PortDescription(String _id, String _name, String _portType, String _valueType, Object _value, String _doc)
	{
		// Id and name go through the inherited setters, because the IdName constructor called here
		// leaves them null.
		super();
		setId(_id);
		setName(_name);
		this.portType = _portType;
		this.portValueType = _valueType;
		this.value = _value;
		this.portDoc = _doc;
	}

	public String getPortType()
	{
		return portType;
	}

	public void setPortType(String portType)
	{
		this.portType = portType;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String getPortValueType()
	{
		return portValueType;
	}

	public void setPortValueType(String portValueType)
	{
		this.portValueType = portValueType;
	}

	public String getPortDoc()
	{
		return portDoc;
	}

	public void setPortDoc(String _portDoc)
	{
		this.portDoc = _portDoc;
	}

}
