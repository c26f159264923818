/*
 * JAX-RS resource at /getProject that answers a GET with the current project. It takes no request
 * input beyond the SecurityContext, which it passes to a GetProjectApiService obtained from its
 * factory. The documented 200 reply is a Project.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetProjectApiServiceFactory;
import io.swagger.model.Project;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getProject")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getProject API")

public class GetProjectApi  {
   // Obtained from the factory per resource instance. Every outcome of this endpoint depends on
   // that implementation.
   private final GetProjectApiService delegate = GetProjectApiServiceFactory.getGetProjectApi();

    @GET
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "get current project", 
        notes = "get current project information", 
        response = Project.class,
        tags= {"Project",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "onCore Project", response = Project.class) 
    })
    public Response getProjectGet(@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getProjectGet(securityContext);
    }
}
