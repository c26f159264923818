/*
 * Creates a single StopProjectApiServiceImpl when the class initializes and returns that same
 * shared instance on every call.
 */
package io.swagger.api.factories;

import io.swagger.api.StopProjectApiService;
import io.swagger.api.impl.StopProjectApiServiceImpl;

public class StopProjectApiServiceFactory {

   private final static StopProjectApiService service = new StopProjectApiServiceImpl();

   public static StopProjectApiService getStopProjectApi()
   {
      return service;
   }
}
