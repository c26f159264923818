/*
 * JAX-RS resource at /getVersion. It answers a GET by passing the SecurityContext to a
 * GetVersionApiService from its factory. The annotations document the 200 reply as a String,
 * though the actual body is whatever the service puts in its Response.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.GetVersionApiServiceFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/getVersion")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the getVersion API")

public class GetVersionApi  {
   // Fetched from the factory when each resource instance is created. No caching or checks happen
   // here.
   private final GetVersionApiService delegate = GetVersionApiServiceFactory.getGetVersionApi();

    @GET
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "get OnCore Version", 
        notes = "get OnCore Version", 
        response = String.class,
        tags= {"Application",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "OnCore Version", response = String.class) 
    })
    public Response getVersionGet(@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.getVersionGet(securityContext);
    }
}
