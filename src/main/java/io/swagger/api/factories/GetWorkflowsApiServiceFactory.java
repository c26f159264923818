/*
 * Creates one GetWorkflowsApiServiceImpl when the class initializes and returns that same instance
 * on every call, shared by all callers.
 */
package io.swagger.api.factories;

import io.swagger.api.GetWorkflowsApiService;
import io.swagger.api.impl.GetWorkflowsApiServiceImpl;

public class GetWorkflowsApiServiceFactory {

   private final static GetWorkflowsApiService service = new GetWorkflowsApiServiceImpl();

   public static GetWorkflowsApiService getGetWorkflowsApi()
   {
      return service;
   }
}
