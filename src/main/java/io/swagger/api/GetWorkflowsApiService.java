/*
 * Abstract contract behind GetWorkflowsApi, taking only the security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetWorkflowsApiService {
    public abstract Response getWorkflowsGet(SecurityContext securityContext) throws NotFoundException;
}
