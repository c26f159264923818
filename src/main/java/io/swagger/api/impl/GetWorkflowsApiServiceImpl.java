/*
 * Lists the running application's workflows as the WorkflowDescription list that OCP.getWorkflows
 * produces from the singleton, sent as a 200 body through RestResponseHeader. No branch checks the
 * list's size, so an empty list still goes out with 200.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.description.WorkflowDescription;

import io.swagger.api.GetWorkflowsApiService;
import io.swagger.api.NotFoundException;

import java.util.ArrayList;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class GetWorkflowsApiServiceImpl extends GetWorkflowsApiService {
	
	@Override
    public Response getWorkflowsGet(SecurityContext securityContext) throws NotFoundException {
    	ArrayList<WorkflowDescription> wfs = OCP.getWorkflows(OnCoreApplicationBase.onCoreInstance());
    	return RestResponseHeader.addHeaderFields(Response.ok().entity(wfs)).build();
    }
}
