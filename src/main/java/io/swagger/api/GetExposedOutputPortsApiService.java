/*
 * Abstract contract behind GetExposedOutputPortsApi; it gets the workflow ID and the caller's
 * security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetExposedOutputPortsApiService {
    public abstract Response getExposedOutputPortsPost(String id,SecurityContext securityContext) throws NotFoundException;
}
