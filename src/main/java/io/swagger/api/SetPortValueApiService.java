/*
 * Abstract contract behind SetPortValueApi; it receives the deserialized PortValue and the
 * security context.
 */
package io.swagger.api;

import io.swagger.model.PortValue;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class SetPortValueApiService {
    public abstract Response setPortValuePost(PortValue portValue,SecurityContext securityContext) throws NotFoundException;
}
