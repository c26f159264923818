package com.fensabex.core.protocol;

/**
 * Defined command response format: the request's command and message id, a timestamp, the data
 * and an error, which is null while the command succeeded.
 *
 */
public final class Response
{
	private String command;
	private long messageID;
	private long timestamp;
	private Object data;
	private OCPError error;

	public Response()
	{
		// Default message id is -1 and timestamp 0.
		this(null, (Object) null);
	}

	public Response(final String _command, final Object _data)
	{
		command = _command;
		// Stays -1 until setMessageID; timestamp stays 0 until set.
		messageID = -1;
		data = _data;
	}

	public Response(final String _command, final OCPError _error)
	{
		// Leaves data null next to the error.
		this(_command, (Object) null);
		error = _error;
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(final String command)
	{
		this.command = command;
	}

	public long getMessageID()
	{
		return messageID;
	}

	public void setMessageID(final long messageID)
	{
		this.messageID = messageID;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(final long timestamp)
	{
		this.timestamp = timestamp;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(final Object data)
	{
		this.data = data;
	}

	public OCPError getError()
	{
		return error;
	}

	public void setError(final OCPError _error)
	{
		this.error = _error;
	}

	public void setError(final int _code, final String _name, final String _reason)
	{
		setError(new OCPError(_code, _name, _reason));
	}

	/**
	 * True while no error was set.
	 */
	public boolean getStatus()
	{
		// Depends on the error alone; data may be null on success too.
		return error == null;
	}

}
