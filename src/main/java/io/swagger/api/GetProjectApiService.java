/*
 * Abstract contract behind GetProjectApi, taking only the security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetProjectApiService {
    public abstract Response getProjectGet(SecurityContext securityContext) throws NotFoundException;
}
