/*
 * Reads the current value of one port. OCP.getPort resolves the port id for the getPortValue
 * command and records any failure in a protocol Response. A null port becomes a 404 carrying that
 * response's error reason. A found port is returned with 200 as a new PortValue: its id is rebuilt
 * with OCP.createPortID and its value is the port's string form. Header fields come from
 * RestResponseHeader on both paths.
 */
package io.swagger.api.impl;

import com.fensabex.core.app.RestResponseHeader;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.workflow.model.Port;

import io.swagger.api.ApiResponseMessage;
import io.swagger.api.GetPortValueApiService;
import io.swagger.api.NotFoundException;
import io.swagger.model.PortValue;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

public class GetPortValueApiServiceImpl extends GetPortValueApiService {
		
	@Override
    public Response getPortValuePost(String portId,SecurityContext securityContext) throws NotFoundException {
		// Collects the reason a lookup fails; the 404 message below is built from its error.
		com.fensabex.core.protocol.Response ocpResp = new com.fensabex.core.protocol.Response();
		Port<?> port = OCP.getPort(OCP.getPortValue,portId, ocpResp, null);
		if (port == null)
		{
			return RestResponseHeader.addHeaderFields(Response.status(Status.NOT_FOUND).entity(new ApiResponseMessage(1, ocpResp.getError().getReason()))).build();	
        }
  		PortValue value = new PortValue();
		value.setId(OCP.createPortID(port));
		value.setValue(port.getStringValue());
		return RestResponseHeader.addHeaderFields(Response.ok().entity(value)).build();
    }
}
