package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.NotFoundException;
import io.swagger.api.StopProjectApiService;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class StopProjectApiServiceImpl extends StopProjectApiService {
	
	@Override
    public Response stopProjectPost(SecurityContext securityContext) throws NotFoundException {
		// Stops every workflow in the project and always answers OK with code 4; no outcome is
		// checked.
		OnCoreApplicationBase.onCoreInstance().getProject().stopWorkflows();
		// The header fields are added on the builder before build(), as every REST answer here
		// does.
		return RestResponseHeader.addHeaderFields(Response.ok().entity(new ApiResponseMessage(4,"OK"))).build();
    }
}
