/*
 * Exposes POST /stopWorkflow as a JAX-RS resource that reads the workflow id from the JSON request
 * body and passes it, with the caller's security context, to a StopWorkflowApiService. The service
 * comes from StopWorkflowApiServiceFactory, so every instance of this resource shares one
 * implementation, and the status, headers and body of the reply are all built there.
 */
package io.swagger.api;

import io.swagger.api.factories.StopWorkflowApiServiceFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/stopWorkflow")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@io.swagger.annotations.Api(description = "the stopWorkflow API")
public class StopWorkflowApi  {

private final StopWorkflowApiService delegate = StopWorkflowApiServiceFactory.getStopWorkflowApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @io.swagger.annotations.ApiOperation(value = "Stop Workflow", notes = "Stop Workflow", response = void.class, tags={ "Workflow", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Workflow stopped", response = void.class) })
    public Response stopWorkflowPost(@io.swagger.annotations.ApiParam(value = "The Workflow ID to stop" ,required=true)  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.stopWorkflowPost(id,securityContext);
    }
}
