/*
 * Builds one GetVersionApiServiceImpl when the class initializes and returns that same shared
 * instance on every call.
 */
package io.swagger.api.factories;

import io.swagger.api.GetVersionApiService;
import io.swagger.api.impl.GetVersionApiServiceImpl;

public class GetVersionApiServiceFactory {

   private final static GetVersionApiService service = new GetVersionApiServiceImpl();

   public static GetVersionApiService getGetVersionApi()
   {
      return service;
   }
}
