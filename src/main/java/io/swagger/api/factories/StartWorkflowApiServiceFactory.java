/*
 * Builds one StartWorkflowApiServiceImpl when the class initializes and returns that same instance
 * on every call, so all callers share it.
 */
package io.swagger.api.factories;

import io.swagger.api.StartWorkflowApiService;
import io.swagger.api.impl.StartWorkflowApiServiceImpl;

public class StartWorkflowApiServiceFactory {

   private final static StartWorkflowApiService service = new StartWorkflowApiServiceImpl();

   public static StartWorkflowApiService getStartWorkflowApi()
   {
      return service;
   }
}
