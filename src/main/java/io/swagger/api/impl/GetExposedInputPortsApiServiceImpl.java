/*
 * Answers a request for a workflow's exposed input ports. The id is looked up through the
 * application singleton; a null result gives a 404 whose ApiResponseMessage includes the requested
 * id. Otherwise OCP.getExposedInputPorts collects the ports and their data becomes the 200 body.
 * Both branches pass the builder through RestResponseHeader.addHeaderFields before building, so
 * each reply gets the header fields it adds.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.protocol.ExposedPorts;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.workflow.model.Workflow;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.GetExposedInputPortsApiService;
import io.swagger.api.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

public class GetExposedInputPortsApiServiceImpl extends GetExposedInputPortsApiService {
	
	@Override
	public Response getExposedInputPortsPost(String id,SecurityContext securityContext) throws NotFoundException {
		Workflow wf = OnCoreApplicationBase.onCoreInstance().findWorkflowById(id);		
		if (wf == null)
		{
			return RestResponseHeader.addHeaderFields(Response.status(Status.NOT_FOUND).entity(new ApiResponseMessage(1, "no worfklow for this id: " + id))).build();	
		}
		ExposedPorts ports = OCP.getExposedInputPorts(wf);		
    	return RestResponseHeader.addHeaderFields(Response.ok().entity(ports.getData())).build();
	}
}
