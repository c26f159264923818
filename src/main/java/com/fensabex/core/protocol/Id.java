package com.fensabex.core.protocol;

/**
 * Entity to hold a uuid.
 *
 */
public class Id
{
	/**
	 * Null until set; nothing checks that it is a uuid.
	 */
	private String id;

	public String getId()
	{
		return id;
	}

	public void setId(final String _id)
	{
		this.id = _id;
	}

}
