/*
 * JAX-RS resource at /stopProject. It handles a parameterless POST by passing the SecurityContext
 * to a StopProjectApiService from its factory. The annotations declare a 200 reply with no body.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.StopProjectApiServiceFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/stopProject")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the stopProject API")

public class StopProjectApi  {
   // Looked up from the factory when each resource instance is created. Stopping logic lives
   // entirely in that implementation.
   private final StopProjectApiService delegate = StopProjectApiServiceFactory.getStopProjectApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Stop Project", 
        notes = "Stop Project", 
        response = void.class,
        tags= {"Project",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Project stopped", response = void.class) 
    })
    public Response stopProjectPost(@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.stopProjectPost(securityContext);
    }
}
