/*
 * Describes a unit by id and name plus the id and name of its workflow; unlike OCPUnit, a null
 * workflow is stored as given.
 */
package com.fensabex.core.protocol.description;

import com.fensabex.core.protocol.IdName;

/**
 * Entity to hold a unit description.
 *
 */
public class UnitDescription extends IdName
{
	private IdName workflow;

	public UnitDescription()
	{
		this(null, null, null);
	}

	public UnitDescription(String _id, String _name, IdName _workflow)
	{
		super(_id, _name);
		this.workflow = _workflow;
	}

	public IdName getWorkflow()
	{
		return workflow;
	}

	public void setWorkflow(IdName _workflow)
	{
		this.workflow = _workflow;
	}
}
