/*
 * Provides the OCP server over a ZeroMQ router socket bound to the configured endpoint, logging
 * when the server thread starts and stops.
 */
package com.fensabex.core.app;

import com.fensabex.absint.IAbsintServer;
import com.fensabex.absint.ZmqRouter;
import com.fensabex.core.lib.Logging;

import org.apache.log4j.Logger;
import org.zeromq.ZMQException;

public class OCAbsintServerOCPTcp extends OCAbsintServerOCP {

	public OCAbsintServerOCPTcp(OnCoreApplicationBase _onCore, String _endpoint) {
		super(_onCore, _endpoint);
	}
	
	@Override
	public void onServerStart() {
		Logger.getRootLogger().info("TCP AbsintServer started");
	}

	@Override
	public void onServerEnd() {
		Logger.getRootLogger().info("TCP AbsintServer stopped");
	}

	@Override
	public IAbsintServer createServer() {
		ZmqRouter router = null;
		try {
			router = new ZmqRouter(endpoint);
			Logger.getRootLogger().info("TCP Socket Server is listening on: "+endpoint);
        } catch(ZMQException zmqe) {
        	Logging.traceAndPrint("error creating TCP server.", zmqe);
        }
		return router;
	}

}
