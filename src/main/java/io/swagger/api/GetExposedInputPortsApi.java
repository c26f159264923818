/*
 * JAX-RS resource at /getExposedInputPorts. A POST with a JSON body carrying a workflow ID is
 * forwarded, together with the caller's SecurityContext, to a GetExposedInputPortsApiService
 * supplied by its factory. The annotations declare the 200 reply as a list of PortDescription.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetExposedInputPortsApiServiceFactory;
import io.swagger.model.PortDescription;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getExposedInputPorts")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getExposedInputPorts API")

public class GetExposedInputPortsApi  {
   // The factory is asked once per resource instance, when that instance is constructed. All
   // request handling lives in the implementation it returns.
   private final GetExposedInputPortsApiService delegate = GetExposedInputPortsApiServiceFactory.getGetExposedInputPortsApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get exposed Inputports of a Workflow", 
        notes = "", 
        response = PortDescription.class,
        responseContainer = "List", 
        tags= {"Workflow",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "List of exposed Ports.", response = PortDescription.class, responseContainer = "List") 
    })
    public Response getExposedInputPortsPost(@ApiParam(value = "The Workflow ID to get exposed ports from" ,required=true )  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getExposedInputPortsPost(id,securityContext);
    }
}
