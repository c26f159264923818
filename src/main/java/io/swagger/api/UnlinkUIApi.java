/*
 * Exposes POST /unlinkUI as a JAX-RS resource that reads the workflow id from the JSON request
 * body and forwards it, with the security context, to an UnlinkUIApiService. The delegate comes
 * from UnlinkUIApiServiceFactory, so every instance of this resource uses the same shared
 * implementation, which builds the complete reply.
 */
package io.swagger.api;

import io.swagger.api.factories.UnlinkUIApiServiceFactory;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/unlinkUI")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@io.swagger.annotations.Api(description = "the unlinkUI API")
public class UnlinkUIApi  {

private final UnlinkUIApiService delegate = UnlinkUIApiServiceFactory.getUnlinkUIApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @io.swagger.annotations.ApiOperation(value = "Unlink from UI Units", notes = "", response = void.class, tags={ "UI", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "unlink", response = void.class) })
    public Response unlinkUIPost(@io.swagger.annotations.ApiParam(value = "The Workflow ID to unlink from" ,required=true)  String id
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.unlinkUIPost(id,securityContext);
    }
}
