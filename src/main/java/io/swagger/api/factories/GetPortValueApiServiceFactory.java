/*
 * Creates a single GetPortValueApiServiceImpl when the class initializes and returns that same
 * instance to every caller.
 */
package io.swagger.api.factories;

import io.swagger.api.GetPortValueApiService;
import io.swagger.api.impl.GetPortValueApiServiceImpl;

public class GetPortValueApiServiceFactory {

   private final static GetPortValueApiService service = new GetPortValueApiServiceImpl();

   public static GetPortValueApiService getGetPortValueApi()
   {
      return service;
   }
}
