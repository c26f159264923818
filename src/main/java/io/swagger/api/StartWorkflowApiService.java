/*
 * Abstract contract behind StartWorkflowApi, taking the workflow ID and security context.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class StartWorkflowApiService {
    public abstract Response startWorkflowPost(String id,SecurityContext securityContext) throws NotFoundException;
}
