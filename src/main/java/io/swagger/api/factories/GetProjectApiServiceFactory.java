/*
 * Builds one GetProjectApiServiceImpl when the class initializes and returns that shared instance
 * on every call.
 */
package io.swagger.api.factories;

import io.swagger.api.GetProjectApiService;
import io.swagger.api.impl.GetProjectApiServiceImpl;

public class GetProjectApiServiceFactory {

   private final static GetProjectApiService service = new GetProjectApiServiceImpl();

   public static GetProjectApiService getGetProjectApi()
   {
      return service;
   }
}
