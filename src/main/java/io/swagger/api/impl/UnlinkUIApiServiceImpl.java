/*
 * REST handler for unlinking a UI from a workflow: it resolves the id through the running
 * application and answers 404 with message code 1 when no workflow has that id. RestResponseHeader
 * adds its header fields to each answer before it is built.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.workflow.model.Workflow;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.UnlinkUIApiService;
import io.swagger.api.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

public class UnlinkUIApiServiceImpl extends UnlinkUIApiService {
	
	@Override
    public Response unlinkUIPost(String id,SecurityContext securityContext) throws NotFoundException {
		Workflow wf = OnCoreApplicationBase.onCoreInstance().findWorkflowById(id);
		// This not-found answer matches the stop-workflow handler's, and DaemonTest checks both
		// paths for status 404 with an unknown id.
		if (wf == null)
		{
			return RestResponseHeader.addHeaderFields(Response.status(Status.NOT_FOUND).entity(new ApiResponseMessage(1, "no worfklow for this id: " + id))).build();	
		}

		// TODO: not implemented yet
		return RestResponseHeader.addHeaderFields(Response.ok().entity(new ApiResponseMessage(1, "not implemented"))).build();
    }
}
