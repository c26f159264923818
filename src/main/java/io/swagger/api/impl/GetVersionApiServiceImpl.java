/*
 * Answers every version request with 200 and an ApiResponseMessage of code 4 holding
 * OnCoreApplicationBase.onCoreVersionString, after RestResponseHeader adds its header fields.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.RestResponseHeader;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.GetVersionApiService;
import io.swagger.api.NotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class GetVersionApiServiceImpl extends GetVersionApiService {
	
	@Override
    public Response getVersionGet(SecurityContext securityContext) throws NotFoundException {
		return RestResponseHeader.addHeaderFields(
		Response.ok().entity(
		new ApiResponseMessage(4, OnCoreApplicationBase.onCoreVersionString)))
		.build();
    }
}
