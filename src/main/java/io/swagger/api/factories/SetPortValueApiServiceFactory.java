/*
 * Creates one SetPortValueApiServiceImpl when the class initializes and returns that same instance
 * on every call, so all callers share it.
 */
package io.swagger.api.factories;

import io.swagger.api.SetPortValueApiService;
import io.swagger.api.impl.SetPortValueApiServiceImpl;

public class SetPortValueApiServiceFactory {

   private final static SetPortValueApiService service = new SetPortValueApiServiceImpl();

   public static SetPortValueApiService getSetPortValueApi()
   {
      return service;
   }
}
