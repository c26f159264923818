/*
 * JAX-RS resource at /startProject. It handles a POST that takes no parameters besides the
 * SecurityContext, passing it to a StartProjectApiService obtained from its factory. The
 * annotations declare a 200 reply with no body.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.StartProjectApiServiceFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/startProject")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the startProject API")

public class StartProjectApi  {
   // Resolved from the factory when the resource instance is constructed. What starting actually
   // does is left to that implementation.
   private final StartProjectApiService delegate = StartProjectApiServiceFactory.getStartProjectApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Start Project", 
        notes = "Start Project", 
        response = void.class,
        tags= {"Project",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Project started", response = void.class) 
    })
    public Response startProjectPost(@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.startProjectPost(securityContext);
    }
}
