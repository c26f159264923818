/*
 * Pairs an id, stored through the inherited Id setter, with a name; the no-argument constructor
 * leaves both null.
 */
package com.fensabex.core.protocol;

/**
 * Entity to hold a uuid/name information.
 *
 */
public class IdName extends Id
{
	private String name;

	public IdName()
	{
		this(null, null);
	}

	public IdName(final String _id, final String _name)
	{
		super();
		setId(_id);
		this.name = _name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String _name)
	{
		this.name = _name;
	}

}
