/*
 * JAX-RS resource at /getExposedPorts for listing all exposed ports of a workflow. A POST body
 * holding the workflow ID is handed, with the SecurityContext, to a GetExposedPortsApiService
 * obtained from its factory. The documented 200 reply is a list of PortDescription.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetExposedPortsApiServiceFactory;
import io.swagger.model.PortDescription;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getExposedPorts")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getExposedPorts API")

public class GetExposedPortsApi  {
   // Looked up through the factory as each instance is created. This resource adds no logic of its
   // own around the delegate.
   private final GetExposedPortsApiService delegate = GetExposedPortsApiServiceFactory.getGetExposedPortsApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get all exposed Ports of a Workflow", 
        notes = "", 
        response = PortDescription.class,
        responseContainer = "List", 
        tags= {"Workflow",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "List of exposed Ports.", response = PortDescription.class, responseContainer = "List") 
    })
    public Response getExposedPortsPost(@ApiParam(value = "The Workflow ID to get exposed ports from" ,required=true )  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getExposedPortsPost(id,securityContext);
    }
}
