/*
 * Incoming command message made of a command name, a message id, a timestamp and an untyped data
 * payload, each mutable through setters.
 */
package com.fensabex.core.protocol;

/**
 * Defined command request format.
 *
 */
public final class Request
{
	private String command;
	private long messageID;
	private long timestamp;
	/**
	 * OCPUtils maps this payload into Id, IdName or Name and treats null as missing data.
	 */
	private Object data;

	public Request()
	{
		// Defaults are a null command and payload, message id -1 and timestamp 0.
		this(null, -1, 0, null);
	}

	public Request(String _command, long _id, long _timestamp, Object _data)
	{
		command = _command;
		messageID = _id;
		timestamp = _timestamp;
		data = _data;
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	public long getMessageID()
	{
		return messageID;
	}

	public void setMessageID(long messageID)
	{
		this.messageID = messageID;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

}
