/*
 * JAX-RS resource at /getPortValue that reads one port's current value. The POST body is a port
 * ID, which is passed with the SecurityContext to a GetPortValueApiService from its factory. The
 * documented 200 reply is a single PortValue.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetPortValueApiServiceFactory;
import io.swagger.model.PortValue;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getPortValue")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getPortValue API")

public class GetPortValueApi  {
   // Built from the factory when the resource instance is constructed, and used for every request
   // that instance serves.
   private final GetPortValueApiService delegate = GetPortValueApiServiceFactory.getGetPortValueApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get Port Value", 
        notes = "", 
        response = PortValue.class,
        tags= {"Port",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Current Port Value", response = PortValue.class) 
    })
    public Response getPortValuePost(@ApiParam(value = "get port value" ,required=true )  String portId
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getPortValuePost(portId,securityContext);
    }
}
