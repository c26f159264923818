/*
 * Abstract contract behind GetExposedPortsApi, called with the workflow ID and security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetExposedPortsApiService {
    public abstract Response getExposedPortsPost(String id,SecurityContext securityContext) throws NotFoundException;
}
