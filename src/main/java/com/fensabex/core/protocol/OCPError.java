package com.fensabex.core.protocol;

/**
 * Entity to hold an error: its code, a short name and the reason.
 *
 */
public class OCPError
{
	private int code;
	private String name;
	private String reason;

	/**
	 * Leaves code at 0 and name and reason null until set.
	 */
	public OCPError()
	{
		// default: empty constructor
	}

	public OCPError(final int _code, final String _name, final String _reason)
	{
		this.code = _code;
		this.name = _name;
		this.reason = _reason;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(final int _code)
	{
		this.code = _code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String _name)
	{
		this.name = _name;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(final String _reason)
	{
		this.reason = _reason;
	}

}
