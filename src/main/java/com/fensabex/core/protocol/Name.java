package com.fensabex.core.protocol;

/**
 * Entity to hold a name.
 *
 */
public class Name
{
	/**
	 * Null until set; nothing checks the content.
	 */
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(final String _name)
	{
		this.name = _name;
	}

}
