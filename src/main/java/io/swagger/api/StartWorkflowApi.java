/*
 * JAX-RS resource at /startWorkflow. A POST whose body is a workflow ID is forwarded, along with
 * the SecurityContext, to a StartWorkflowApiService from its factory. The annotations declare a
 * 200 reply with no body.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.StartWorkflowApiServiceFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/startWorkflow")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the startWorkflow API")

public class StartWorkflowApi  {
   // Obtained through the factory once per resource instance. The resource adds no validation of
   // its own.
   private final StartWorkflowApiService delegate = StartWorkflowApiServiceFactory.getStartWorkflowApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Start Workflow", 
        notes = "Start Workflow", 
        response = void.class,
        tags= {"Workflow",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Workflow started", response = void.class) 
    })
    public Response startWorkflowPost(@ApiParam(value = "The Workflow ID to start" ,required=true )  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.startWorkflowPost(id,securityContext);
    }
}
