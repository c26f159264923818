package com.fensabex.core.lib;

import com.fensabex.core.workflow.model.PortConnection;

/**
 * <code>LogItemPortConnection</code> is a <code>LogItem</code> with a {@link PortConnection} as value.
 */
public class LogItemPortConnection extends LogItem<PortConnection> {

	/**
	 * Private and never called; only the three-argument constructor can create instances.
	 */
	private LogItemPortConnection(String _message) {
		this(null,_message);
	}

	private LogItemPortConnection(String _level, String _message) {
		this(_level, _message, null);
	}

	/**
	 * Creates an instance of a <code>LogItemPortConnection</code>.
	 *
	 * @param _level the severity level of a <code>LogItemPortConnection</code>
	 * @param _message the message of a <code>LogItemPortConnection</code>
	 * @param _val the value represented by a <code>LogItemPortConnection</code>
	 */
	public LogItemPortConnection(String _level, String _message, PortConnection _val)
	{
		super(_level,_message,_val);
	}

}
