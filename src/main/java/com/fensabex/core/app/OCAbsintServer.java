/*
 * Runs a message server on a background thread and passes each incoming client message to subclass
 * hooks. A subclass supplies the transport through createServer(), which may return null on
 * failure; in that case no thread starts. The constructor starts the thread at once. start, stop
 * and restart manage a single thread later. The thread and these methods share the server field.
 * Whoever ends first closes the server and sets the field to null.
 */
package com.fensabex.core.app;

import com.fensabex.absint.Absint;
import com.fensabex.absint.AbsintClient;
import com.fensabex.absint.IAbsintServer;
import com.fensabex.core.lib.Logging;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.zeromq.ZMQException;

public abstract class OCAbsintServer {
	
	/**
	 * Set by createServer(), used by the inner thread, and cleared by cleanup() once the server is
	 * closed.
	 */
	private IAbsintServer server;
	
	protected String endpoint;

	public OCAbsintServer(String _endpoint) {
		endpoint = _endpoint;
		server = createServer();
		
		if (server != null) {
			createServerThread();
		}
    }

	public abstract IAbsintServer createServer();

	private class ServerThread extends Thread {

		private final OCAbsintServer ocServer;

		public ServerThread(OCAbsintServer _server) {
			ocServer = _server;
		}
		
		@Override
		public void run() {
			ocServer.onServerStart();
            while(true){
            	try {
            		// A null result means no client message arrived in this poll, so the loop
            		// falls through to the interrupt check.
            		AbsintClient client = server.recvAsync(10);
            		if (client != null) {
            			ocServer.onClient(client);
            		}
            	}
        		catch(ZMQException zmqe) {
        			// A transport error ends the loop and asks the subclass to shut down the
        			// application rather than retrying.
        			requestShutdown();
        			break;
        		}
            	catch (Exception e) {
            		Logging.logException(e);
				}
            	// This is checked after every poll, so stop() via interrupt() takes effect within
            	// one poll round.
            	if (Thread.currentThread().isInterrupted() || Absint.isInterrupted()) {
            		Logger.getRootLogger().debug("interrupted. close sockets.");
            		break;
            	}
            }
			cleanup();
		}
		
		/**
		 * run() and stop() both call this. The null check makes the second call do nothing, so
		 * onServerEnd() and close() happen once per server.
		 */
		public void cleanup() {
			if (server != null) {
				ocServer.onServerEnd();
				server.close();
				server = null;
			}
		}

	}

	private ServerThread serverThread = null;
	
	private void createServerThread() {
		if (serverThread != null) {
			return;
		}
        serverThread = new ServerThread(this);
        serverThread.setName("OCAbsintServer-Thread");
        serverThread.start();
	}

	/**
	 * There are three cases. With no thread, it builds a server and thread. With a finished
	 * thread, it builds both again. With a live thread, it only logs.
	 */
	public void start() {
		if (serverThread == null) {
			server = createServer();
			if (server != null) {
				createServerThread();
			}
		}
		else if (!serverThread.isAlive()) {
			Logger.getRootLogger().info("restarting server thread");
			// a finished thread cannot be started again, so create a new one
			serverThread = null;
			server = createServer();
			if (server != null) {
				createServerThread();
			}
		}
		else {
			Logger.getRootLogger().info("Server is running...");
		}
	}
	
	public void start(String _endpoint) {
		if (serverThread != null) {
			// A new thread is started only when the endpoint really changed. Passing the same
			// endpoint to a running server leaves it alone.
			if (!endpoint.equals(_endpoint)) {
				endpoint = _endpoint;
				Logger.getRootLogger().info("got different endpoint, restarting server");
				stop();
				start();
			}
		}
		else {
			endpoint = _endpoint;
			start();
		}
	}
	
	public void restart() {
		stop();
		start();
	}
	
	/**
	 * It interrupts, then waits for the loop to leave before cleaning up. serverThread is nulled
	 * so a later start() builds a fresh server.
	 */
	public void stop() {
		if (serverThread != null) {
			serverThread.interrupt();
			try {
				serverThread.join();
			} catch (InterruptedException e) {
			}
			serverThread.cleanup();
			serverThread = null;
		}
	}
	
	public void sendToAll(ByteBuffer msgData) {
		server.sendToAll(msgData.array());
	}
	
	public void sendToAll(byte[] msgData) {
		server.sendToAll(msgData);
	}
	
	public boolean isServerThread(Thread _thread) {
		return Objects.equals(serverThread, _thread);
	}
	
	
	public abstract void requestShutdown();
	public abstract void onServerStart();
	public abstract void onServerEnd();
	public abstract void onClient(AbsintClient client);

}
