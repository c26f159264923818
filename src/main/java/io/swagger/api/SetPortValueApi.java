/*
 * JAX-RS resource at /setPortValue. A POST whose JSON body is deserialized into a PortValue is
 * handed, with the SecurityContext, to a SetPortValueApiService from its factory. The documented
 * 200 reply is the resulting PortValue.
 */
package io.swagger.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.api.factories.SetPortValueApiServiceFactory;
import io.swagger.model.PortValue;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/setPortValue")
@Consumes({ "application/json" })
@Produces({ "application/json" })
@Api(description = "the setPortValue API")

public class SetPortValueApi  {
   // Fetched from the factory per resource instance and used for every update that instance
   // serves.
   private final SetPortValueApiService delegate = SetPortValueApiServiceFactory.getSetPortValueApi();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Set Port Value", 
        notes = "", 
        response = PortValue.class,
        tags= {"Port",}
    )
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Current Port Value", response = PortValue.class) 
    })
    public Response setPortValuePost(@ApiParam(value = "update port with value" ,required=true )  PortValue portValue
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.setPortValuePost(portValue,securityContext);
    }
}
