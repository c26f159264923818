/*
 * Creates a single StartProjectApiServiceImpl when the class initializes and returns that same
 * instance on every call, shared by all callers.
 */
package io.swagger.api.factories;

import io.swagger.api.StartProjectApiService;
import io.swagger.api.impl.StartProjectApiServiceImpl;

public class StartProjectApiServiceFactory {

   private final static StartProjectApiService service = new StartProjectApiServiceImpl();

   public static StartProjectApiService getStartProjectApi()
   {
      return service;
   }
}
