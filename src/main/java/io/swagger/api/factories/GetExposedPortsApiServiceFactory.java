/*
 * Creates one GetExposedPortsApiServiceImpl when the class initializes; every call returns that
 * same instance, so all resources share it.
 */
package io.swagger.api.factories;

import io.swagger.api.GetExposedPortsApiService;
import io.swagger.api.impl.GetExposedPortsApiServiceImpl;

public class GetExposedPortsApiServiceFactory {

   private final static GetExposedPortsApiService service = new GetExposedPortsApiServiceImpl();

   public static GetExposedPortsApiService getGetExposedPortsApi()
   {
      return service;
   }
}
