/*
 * Provides the OCP server over a WebSocket router. The listening address it logs carries the port
 * the router actually bound, not the one in the configured endpoint.
 */
package com.fensabex.core.app;

import com.fensabex.absint.IAbsintServer;
import com.fensabex.absint.WebSocketRouter;

import org.apache.log4j.Logger;

public class OCAbsintServerOCPWeb extends OCAbsintServerOCP {

	public OCAbsintServerOCPWeb(OnCoreApplicationBase _onCore, String _endpoint) {
		super(_onCore, _endpoint);
	}
	
	@Override
	public void onServerStart() {
		Logger.getRootLogger().info("WebSocket AbsintServer started");
	}

	@Override
	public void onServerEnd() {
		Logger.getRootLogger().info("WebSocket AbsintServer stopped");
	}

	@Override
	public IAbsintServer createServer() {
		WebSocketRouter webRouter = new WebSocketRouter(endpoint);
		int routerPort = webRouter.getRouterPort();
		// A negative router port means binding failed. Returning null keeps the base class from
		// starting a thread.
		if (routerPort < 0) {
			Logger.getRootLogger().error("error binding on endpoint: "+endpoint);
			return null;
		}
		Logger.getRootLogger().info("WebSocket Server is listening on: "+endpoint.substring(0,endpoint.lastIndexOf(":"))+":"+routerPort);
		return webRouter;
	}

}
