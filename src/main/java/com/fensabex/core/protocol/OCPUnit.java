package com.fensabex.core.protocol;

/**
 * Entity to hold a unit together with the id and name of its workflow.
 *
 */
public class OCPUnit extends IdName
{
	/**
	 * Starts as an empty IdName so getWorkflow is not null on a default instance.
	 */
	private IdName workflow = new IdName();

	public OCPUnit()
	{
		// default: empty constructor
	}

	public OCPUnit(String _id, String _name, IdName _workflow)
	{
		super(_id, _name);
		// A null workflow keeps the empty default instead of replacing it.
		if (_workflow != null)
		{
			workflow = _workflow;
		}
	}

	public IdName getWorkflow()
	{
		return workflow;
	}

	public void setWorkflow(IdName workflow)
	{
		this.workflow = workflow;
	}
}
