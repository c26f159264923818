package com.fensabex.core.protocol;

import com.fensabex.absint.Mapper;
import com.fensabex.core.protocol.description.UnitDescription;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;

import org.apache.log4j.Logger;

public class OCPUtils
{
	/**
	 * Writes error 101 into the response and returns false when the request has no data.
	 */
	public static boolean checkData(final String command, final Request request, final Response response)
	{
		if (request.getData() == null)
		{
			response.setError(new OCPError(101, "no data",
					"no data provided for command: " + command));
			return false;
		}

		return true;
	}

	/**
	 * Returns null after setting error 101 if the data is missing or carries no name.
	 */
	public static String getName(final String command, final Request request, final Response response)
	{
		if (!checkData(command, request, response))
		{
			return null;
		}

		// The request data is mapped onto a Name, so only its name field is read.
		final Name n = Mapper.map(request.getData(), Name.class);
		final String name = n.getName();

		// The error text says "no id" although the missing field is the name.
		if (name == null)
		{
			Logger.getRootLogger().error("no id provided for command: " + command);
			response.setError(new OCPError(101, "no id",
					"no id provided for command: " + command));
			return null;
		}

		return name;
	}

	/**
	 * Helper to extract an id from a request.
	 * @param command the command that was issued.
	 * @param request the request object containing the request data.
	 * @param response the response object where errors will be written.
	 * @return the found Id, null if none.
	 */
	public static Id getId(final String command, final Request request, final Response response)
	{
		if (!checkData(command, request, response))
		{
			return null;
		}

		// Only the id field is checked here; other mapped fields may be null.
		final Id id = Mapper.map(request.getData(), Id.class);
		if (id.getId() == null)
		{
			Logger.getRootLogger().error("no id provided for command: " + command);
			response.setError(new OCPError(101, "no id",
					"no id provided for command: " + command));
			return null;
		}

		return id;
	}

	/**
	 * Helper to extract an id and name from a request.
	 * @param command the command that was issued.
	 * @param request the request object containing the request data.
	 * @param response the response object where errors will be written.
	 * @return the found IdName, null if none.
	 */
	public static IdName getIdName(final String command, final Request request, final Response response)
	{
		if (!checkData(command, request, response))
		{
			return null;
		}

		final IdName idname = Mapper.map(request.getData(), IdName.class);
		// Both the id and the name must be present for the IdName to be returned.
		final String wfid = idname.getId();
		final String portId = idname.getName();
		if (wfid == null || portId == null)
		{
			Logger.getRootLogger().error("no id provided for command: " + command);
			response.setError(new OCPError(101, "no id or no name",
					"no id or no name provided for command: " + command));
			return null;
		}

		return idname;
	}

	/**
	 * Returns null for a null workflow rather than an IdName with null fields.
	 */
	public static IdName createIdName(Workflow _wf)
	{
		if (_wf == null)
		{
			return null;
		}

		return new IdName(_wf.getUuid(), _wf.getName());
	}
	
	public static IdName createIdName(Unit _unit)
	{
		if (_unit == null)
		{
			return null;
		}

		return new IdName(_unit.getUuid(), _unit.getName());
	}
	
	/**
	 * A null workflow is passed on as is; only a null unit yields null.
	 */
	public static UnitDescription createUnitDescription(Unit _unit, IdName _wf)
	{
		if (_unit == null)
		{
			return null;
		}
		
		return new UnitDescription(_unit.getUuid(), _unit.getName(), _wf);
	}

}
