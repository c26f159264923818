/*
 * Abstract contract behind LinkUIApi, given the workflow ID and security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class LinkUIApiService {
    public abstract Response linkUIPost(String id,SecurityContext securityContext) throws NotFoundException;
}
