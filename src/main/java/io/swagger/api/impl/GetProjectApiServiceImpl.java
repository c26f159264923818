/*
 * Returns with 200 the project description that OCP.getProjectDesc builds from the application
 * singleton, after RestResponseHeader adds its header fields. There is no failure branch, so any
 * runtime exception from OCP propagates to the JAX-RS runtime.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.description.ProjectDescription;

import io.swagger.api.GetProjectApiService;
import io.swagger.api.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class GetProjectApiServiceImpl extends GetProjectApiService {
	
	@Override
    public Response getProjectGet(SecurityContext securityContext) throws NotFoundException {
		ProjectDescription desc = OCP.getProjectDesc(OnCoreApplicationBase.onCoreInstance());		
    	return RestResponseHeader.addHeaderFields(Response.ok().entity(desc)).build();
    }
}
