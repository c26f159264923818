/*
 * Creates a single GetExposedOutputPortsApiServiceImpl when the class initializes and hands back
 * that same object on every call, so any state it holds is shared.
 */
package io.swagger.api.factories;

import io.swagger.api.GetExposedOutputPortsApiService;
import io.swagger.api.impl.GetExposedOutputPortsApiServiceImpl;

public class GetExposedOutputPortsApiServiceFactory {

   private final static GetExposedOutputPortsApiService service = new GetExposedOutputPortsApiServiceImpl();

   public static GetExposedOutputPortsApiService getGetExposedOutputPortsApi()
   {
      return service;
   }
}
