/*
 * JAX-RS resource at /getExposedOutputPorts that takes a POST whose JSON body is a workflow ID. It
 * forwards that ID and the request's SecurityContext to a GetExposedOutputPortsApiService from its
 * factory. The annotations document the 200 result as a list of PortDescription.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetExposedOutputPortsApiServiceFactory;
import io.swagger.model.PortDescription;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getExposedOutputPorts")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getExposedOutputPorts API")

public class GetExposedOutputPortsApi  {
   // Resolved from the factory when each resource instance is built. The resource keeps no other
   // state, so replacing the factory's implementation changes every behaviour of this endpoint.
   private final GetExposedOutputPortsApiService delegate = GetExposedOutputPortsApiServiceFactory.getGetExposedOutputPortsApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get exposed Outputports of a Workflow", 
        notes = "", 
        response = PortDescription.class,
        responseContainer = "List", 
        tags= {"Workflow",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "List of exposed Ports.", response = PortDescription.class, responseContainer = "List") 
    })
    public Response getExposedOutputPortsPost(@ApiParam(value = "The Workflow ID to get exposed ports from" ,required=true )  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getExposedOutputPortsPost(id,securityContext);
    }
}
