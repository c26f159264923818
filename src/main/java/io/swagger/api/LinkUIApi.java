/*
 * JAX-RS resource at /linkUI. A POST whose body is a workflow ID is forwarded, with the caller's
 * SecurityContext, to a LinkUIApiService taken from its factory. The annotations document the 200
 * reply as a list of UIPortDescription.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.LinkUIApiServiceFactory;
import io.swagger.model.UIPortDescription;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/linkUI")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the linkUI API")

public class LinkUIApi  {
   // Obtained from the factory when each resource instance is built. This class only routes
   // requests to it.
   private final LinkUIApiService delegate = LinkUIApiServiceFactory.getLinkUIApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Link to UI Units", 
        notes = "", 
        response = UIPortDescription.class,
        responseContainer = "List", 
        tags= {"UI",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "UI Port Descriptions", response = UIPortDescription.class, responseContainer = "List") 
    })
    public Response linkUIPost(@ApiParam(value = "The Workflow ID to link to" ,required=true )  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.linkUIPost(id,securityContext);
    }
}
