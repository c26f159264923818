/*
 * Describes one workflow. The id is resolved through the application singleton. A found workflow
 * is converted by OCP.createWorkflowDescription and returned with 200. A null lookup result
 * becomes a 404 whose ApiResponseMessage (code 1) contains the requested id. Both branches run
 * RestResponseHeader.addHeaderFields on the builder before build.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.description.WorkflowDescription;
import com.fensabex.core.workflow.model.Workflow;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.GetWorkflowApiService;
import io.swagger.api.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

public class GetWorkflowApiServiceImpl extends GetWorkflowApiService {

	@Override
	public Response getWorkflowPost(String id, SecurityContext securityContext) throws NotFoundException {
		Workflow wf = OnCoreApplicationBase.onCoreInstance().findWorkflowById(id);
		if (wf != null)
		{
			WorkflowDescription desc = OCP.createWorkflowDescription(wf);
			return RestResponseHeader.addHeaderFields(Response.ok().entity(desc)).build();
		}
		else
		{
			return RestResponseHeader.addHeaderFields(
					Response.status(Status.NOT_FOUND)
							.entity(new ApiResponseMessage(1, "no worfklow for this id: " + id)))
					.build();
		}
	}
}
