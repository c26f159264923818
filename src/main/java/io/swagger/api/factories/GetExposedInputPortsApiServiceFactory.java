/*
 * Creates one GetExposedInputPortsApiServiceImpl when the class initializes and returns that same
 * instance on every call, so all callers share it.
 */
package io.swagger.api.factories;

import io.swagger.api.GetExposedInputPortsApiService;
import io.swagger.api.impl.GetExposedInputPortsApiServiceImpl;

public class GetExposedInputPortsApiServiceFactory {

   private final static GetExposedInputPortsApiService service = new GetExposedInputPortsApiServiceImpl();

   public static GetExposedInputPortsApiService getGetExposedInputPortsApi()
   {
      return service;
   }
}
