/*
 * Holds a mutable list of port descriptions: addPortDescription appends to the same list instance
 * that getData returns, and setData replaces that list.
 */
package com.fensabex.core.protocol;

import com.fensabex.core.protocol.description.port.PortDescription;

import java.util.ArrayList;

/**
 * Entity to hold a list of exposed ports.
 *
 */
public class ExposedPorts
{
	private ArrayList<PortDescription> data = new ArrayList<PortDescription>();
	
	public void addPortDescription(PortDescription _port)
	{
		data.add(_port);
	}
	
	public ArrayList<PortDescription> getData()
	{
		return data;
	}

	public void setData(ArrayList<PortDescription> data)
	{
		this.data = data;
	}

}
