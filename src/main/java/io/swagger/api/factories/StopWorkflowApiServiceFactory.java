/*
 * Builds one StopWorkflowApiServiceImpl when the class initializes; every call returns that same
 * instance, which the stopWorkflow resource delegates to.
 */
package io.swagger.api.factories;

import io.swagger.api.StopWorkflowApiService;
import io.swagger.api.impl.StopWorkflowApiServiceImpl;

public class StopWorkflowApiServiceFactory {

   private final static StopWorkflowApiService service = new StopWorkflowApiServiceImpl();

   public static StopWorkflowApiService getStopWorkflowApi()
   {
      return service;
   }
}
