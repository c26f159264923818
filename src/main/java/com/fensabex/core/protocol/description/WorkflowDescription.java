/*
 * Describes a workflow by id and name plus three independent flags, status, execute and locked,
 * each settable on its own. The no-argument constructor leaves id and name null and every flag
 * false.
 */
package com.fensabex.core.protocol.description;

import com.fensabex.core.protocol.IdName;

/**
 * Entity to hold a workflow description.
 *
 */
public class WorkflowDescription extends IdName
{
	private boolean status;
	private boolean execute;
	private boolean locked;

	public WorkflowDescription()
	{
		this(null, null, false, false, false);
	}

	public WorkflowDescription(String _id, String _name, boolean _status, boolean _execute, boolean _locked)
	{
		super(_id, _name);
		this.status = _status;
		this.execute = _execute;
		this.locked = _locked;
	}

	public boolean isStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	public boolean isExecute()
	{
		return execute;
	}

	public void setExecute(boolean execute)
	{
		this.execute = execute;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
}
