/*
 * Writes a value to one port and echoes the result. The id inside the PortValue body is resolved
 * with OCP.getPort for the setPortValue command, and OCP.setPortValueCmd then applies the value. A
 * failed lookup and a failed set both answer 404 with the reason recorded in one protocol
 * Response. On success a new PortValue is read back from the port after the write.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.workflow.model.Port;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.NotFoundException;
import io.swagger.api.SetPortValueApiService;
import io.swagger.model.PortValue;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

public class SetPortValueApiServiceImpl extends SetPortValueApiService {
	

	@Override
    public Response setPortValuePost(PortValue portValue,SecurityContext securityContext) throws NotFoundException {
		// Written with its full package name because Response here already means the imported
		// javax.ws.rs.core.Response; this one object collects status and error for both OCP calls
		// below.
		com.fensabex.core.protocol.Response ocpResp = new com.fensabex.core.protocol.Response();
		Port<?> port = OCP.getPort(OCP.setPortValue,portValue.getId(), ocpResp, null);
		if (port == null)
		{
			return RestResponseHeader.addHeaderFields(Response.status(Status.NOT_FOUND).entity(new ApiResponseMessage(1, ocpResp.getError().getReason()))).build();	
        }
		OCP.setPortValueCmd(port, portValue.getValue(), ocpResp);
		if (!ocpResp.getStatus())
		{
			return RestResponseHeader.addHeaderFields(Response.status(Status.NOT_FOUND).entity(new ApiResponseMessage(1,ocpResp.getError().getReason()))).build();	
		}
		PortValue value = new PortValue();
		value.setId(OCP.createPortID(port));
		value.setValue(port.getStringValue());
		return RestResponseHeader.addHeaderFields(Response.ok().entity(value)).build();
    }
	
}
