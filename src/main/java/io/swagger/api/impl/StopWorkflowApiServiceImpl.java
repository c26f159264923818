/*
 * REST handler that stops one workflow: it resolves the id through the running application,
 * answers 404 when no workflow matches, and otherwise stops that workflow and answers OK with
 * message code 4. Every answer passes through RestResponseHeader.addHeaderFields before it is
 * built.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.workflow.model.Workflow;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.NotFoundException;
import io.swagger.api.StopWorkflowApiService;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

public class StopWorkflowApiServiceImpl extends StopWorkflowApiService {
	
	@Override
    public Response stopWorkflowPost(String id,SecurityContext securityContext) throws NotFoundException {
		Workflow wf = OnCoreApplicationBase.onCoreInstance().findWorkflowById(id);		
		// An unknown id returns 404 with message code 1 and nothing is stopped.
		if (wf == null)
		{
			return RestResponseHeader.addHeaderFields(Response.status(Status.NOT_FOUND).entity(new ApiResponseMessage(1, "no worfklow for this id: " + id))).build();	
		}
		// Reached only when the lookup found a workflow, so stopWorkflowOnRun is never given null
		// here.
		OnCoreApplicationBase.onCoreInstance().stopWorkflowOnRun(wf);
		return RestResponseHeader.addHeaderFields(Response.ok().entity(new ApiResponseMessage(4,"OK"))).build();
    }
}
