/*
 * Abstract contract behind GetPortValueApi; it receives the port ID and the caller's security
 * context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetPortValueApiService {
    public abstract Response getPortValuePost(String portId,SecurityContext securityContext) throws NotFoundException;
}
