/*
 * Abstract contract the stopWorkflow resource calls; an implementation builds the whole HTTP
 * response for a workflow id.
 */
package io.swagger.api;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class StopWorkflowApiService {
    public abstract Response stopWorkflowPost(String id,SecurityContext securityContext) throws NotFoundException;
}
