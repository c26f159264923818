/*
 * JAX-RS resource at /getWorkflows that lists the workflows of the project. A GET carries no input
 * besides the SecurityContext, which is passed to a GetWorkflowsApiService from its factory. The
 * documented 200 reply is a list of Workflow.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetWorkflowsApiServiceFactory;
import io.swagger.model.Workflow;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getWorkflows")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getWorkflows API")

public class GetWorkflowsApi  {
   // Looked up from the factory during construction of each resource instance.
   private final GetWorkflowsApiService delegate = GetWorkflowsApiServiceFactory.getGetWorkflowsApi();

    @GET
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get all workflows in project", 
        notes = "Get all workflows in project", 
        response = Workflow.class,
        responseContainer = "List", 
        tags= {"Project",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "List of workflows", response = Workflow.class, responseContainer = "List") 
    })
    public Response getWorkflowsGet(@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getWorkflowsGet(securityContext);
    }
}
