/*
 * Abstract contract behind GetWorkflowApi; it receives the workflow ID and security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class GetWorkflowApiService {
    public abstract Response getWorkflowPost(String id,SecurityContext securityContext) throws NotFoundException;
}
