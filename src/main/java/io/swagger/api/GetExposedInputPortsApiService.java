/*
 * Abstract contract behind GetExposedInputPortsApi; it receives the workflow ID and the caller's
 * security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetExposedInputPortsApiService {
    public abstract Response getExposedInputPortsPost(String id,SecurityContext securityContext) throws NotFoundException;
}
