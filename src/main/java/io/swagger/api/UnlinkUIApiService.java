/*
 * Abstract contract the unlinkUI resource calls; an implementation builds the complete HTTP
 * response for a workflow id.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class UnlinkUIApiService {
    public abstract Response unlinkUIPost(String id,SecurityContext securityContext) throws NotFoundException;
}
