/*
 * JAX-RS resource at /getWorkflow that fetches one workflow. The POST body is a workflow ID, which
 * it forwards with the SecurityContext to a GetWorkflowApiService from its factory. The documented
 * 200 reply is a single Workflow.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetWorkflowApiServiceFactory;
import io.swagger.model.Workflow;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getWorkflow")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getWorkflow API")

public class GetWorkflowApi  {
   // Created through the factory once per resource instance, and it holds all the logic for this
   // endpoint.
   private final GetWorkflowApiService delegate = GetWorkflowApiServiceFactory.getGetWorkflowApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get workflow", 
        notes = "Get workflow with id", 
        response = Workflow.class,
        tags= {"Project",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Workflow", response = Workflow.class) 
    })
    public Response getWorkflowPost(@ApiParam(value = "The Workflow ID to get" ,required=true )  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getWorkflowPost(id,securityContext);
    }
}
