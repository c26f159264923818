/*
 * Abstract contract behind StartProjectApi, receiving only the security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class StartProjectApiService {
    public abstract Response startProjectPost(SecurityContext securityContext) throws NotFoundException;
}
