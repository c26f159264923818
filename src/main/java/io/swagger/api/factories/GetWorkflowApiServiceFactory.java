/*
 * Creates a single GetWorkflowApiServiceImpl when the class initializes; every call gets that same
 * shared instance.
 */
package io.swagger.api.factories;

import io.swagger.api.GetWorkflowApiService;
import io.swagger.api.impl.GetWorkflowApiServiceImpl;

public class GetWorkflowApiServiceFactory {

   private final static GetWorkflowApiService service = new GetWorkflowApiServiceImpl();

   public static GetWorkflowApiService getGetWorkflowApi()
   {
      return service;
   }
}
