/*
 * Creates a single UnlinkUIApiServiceImpl when the class initializes and returns that same shared
 * instance on every call.
 */
package io.swagger.api.factories;

import io.swagger.api.UnlinkUIApiService;
import io.swagger.api.impl.UnlinkUIApiServiceImpl;

public class UnlinkUIApiServiceFactory {

   private final static UnlinkUIApiService service = new UnlinkUIApiServiceImpl();

   public static UnlinkUIApiService getUnlinkUIApi()
   {
      return service;
   }
}
