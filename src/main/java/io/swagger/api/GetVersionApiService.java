/*
 * Abstract contract behind GetVersionApi, receiving just the security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetVersionApiService {
    public abstract Response getVersionGet(SecurityContext securityContext) throws NotFoundException;
}
