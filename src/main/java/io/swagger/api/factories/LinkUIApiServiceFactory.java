/*
 * Builds a single LinkUIApiServiceImpl when the class initializes and returns that shared instance
 * every time.
 */
package io.swagger.api.factories;

import io.swagger.api.LinkUIApiService;
import io.swagger.api.impl.LinkUIApiServiceImpl;

public class LinkUIApiServiceFactory {

   private final static LinkUIApiService service = new LinkUIApiServiceImpl();

   public static LinkUIApiService getLinkUIApi()
   {
      return service;
   }
}
