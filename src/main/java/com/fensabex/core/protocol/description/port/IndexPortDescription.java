/*
 * Port description that also carries a list of option strings for index ports. It declares no
 * no-argument constructor, so it can only be built through the full constructor.
 */
package com.fensabex.core.protocol.description.port;

/**
 * Entity to hold a port description, including options for IndexPorts.
 *
 */
public class IndexPortDescription extends PortDescription
{
	String[] options;

	public IndexPortDescription(String _id, String _name, String _portType, String _valueType, Object _value,
			String _doc, String[] _options)
	{
		super(_id, _name, _portType, _valueType, _value, _doc);
		this.options = _options;
	}

	public String[] getOptions()
	{
		return options;
	}

	public void setOptions(String[] _options)
	{
		this.options = _options;
	}

}
