package com.fensabex.core.protocol;

/**
 * Entity to hold a port id and, for the short port id notation, the id of its unit.
 *
 */
public class OCPPort extends Id
{
	/**
	 * Null until set; the port's own id comes from Id.
	 */
	private String unit;

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(final String _unit)
	{
		this.unit = _unit;
	}

}
