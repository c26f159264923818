/*
 * Abstract contract behind StopProjectApi, taking only the security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class StopProjectApiService {
    public abstract Response stopProjectPost(SecurityContext securityContext) throws NotFoundException;
}
