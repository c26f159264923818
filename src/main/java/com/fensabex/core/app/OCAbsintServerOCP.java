/*
 * Handles client messages for the OCP request protocol on top of the threaded server. Each message
 * is first decoded as a Request and answered through OCP.checkRequest. Messages that fail that
 * decode are decoded as generic data and analyzed. The analysis sends a format error, a greeting,
 * or nothing back. A "quit" command or an "exit"/"quit" text marks the server to quit. Exiting the
 * application always happens on a separate thread.
 */
package com.fensabex.core.app;

import com.fensabex.absint.AbsintClient;
import com.fensabex.absint.Packer;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.OCPError;
import com.fensabex.core.protocol.Request;
import com.fensabex.core.protocol.Response;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public abstract class OCAbsintServerOCP extends OCAbsintServer {
	
	private final OCP proto;

	/**
	 * Once set, it is never reset in this class.
	 */
	private boolean shouldQuit = false;
	
	public OCAbsintServerOCP(OnCoreApplicationBase _onCore, String _endpoint) {
		super(_endpoint);
		proto = new OCP(_onCore);
	}
	
	@Override
	public void requestShutdown() {
		exitOnCore();
	}

	/**
	 * exit() stops this server and waits for its thread to end, so it must not run on that thread.
	 */
	private void exitOnCore() {
		new Thread(() -> proto.getOnCore().exit(), "OnCore-exit").start();
	}
	
	@Override
	public void onClient(AbsintClient client) {
		ByteBuffer msgdata = client.getData();
		Request request = null;
		try {
			// parsing message
			request = Packer.unpack(msgdata, Request.class);
		}
		catch (Exception e) {
			Logging.logException(e);
			Logging.debug("non-OCP request - try to figure out request");
			try {
				Object msgPackObject = Packer.unpack(msgdata);
				Logging.debug("non-OCP request - unpacked to: "+msgPackObject.getClass().getName());
				Response response = analyzeMsgPackObject(msgPackObject, client);
				if (response != null) {
					Logging.debug("non-OCP request - send response");
					client.send(Packer.pack(response));
				}
				return; // do not continue processing!!!
			}
			catch (Exception e2) {
				Logging.traceAndPrint("unknown request.",e2);
				// Both decodes failed, so the client gets a generic "invalid message" error with
				// code -1.
				Response response = new Response("unknown", new OCPError(-1,"invalid message", "received message is invalid (could not parse)"));
				client.send(Packer.pack(response));
			}
			return;
		}
		// A quit command gets no response; only the flag is set and the exit starts below.
		if (request != null && request.getCommand() != null && request.getCommand().equals("quit")) {
			Logging.debug("received valid quit command - should quit!");
			shouldQuit = true;
		}
		else {
			// check request (cmd, args)
			Response response = proto.checkRequest(request, client);
			client.send(Packer.pack(response));
		}
		
		if (shouldQuit) {
			Logging.info("exiting onCore");
			exitOnCore();
		}
		
	}
	
	@Nullable
	private Response analyzeMsgPackObject(Object msgPackObject, AbsintClient client) {
		Response response = null;
		
		if (msgPackObject instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map<Object, Object>) msgPackObject;
			Logging.debug("non-OCP request - got map: "+map);
			Object cmd = map.get("command");
			if (cmd!=null) {
				Logging.debug("non-OCP request - command in map: "+cmd);
				response = new Response(cmd.toString(), new OCPError(-1,"wrong format", "received command '"+cmd+"' in wrong format"));
				return response;
			}
			else {
				Logging.debug("non-OCP request - no command in map");
				Set<Object> keys = map.keySet();
				// The first non-null value that does not start with "exit" ends the scan with an
				// error. A map whose values are all null or "exit…" gets no response.
				for (Object key : keys) {
					Object value = map.get(key);
					if (value!=null) {
						Logging.debug("non-OCP request - KV - "+key+": "+value);
						if (value.toString().startsWith("exit")) {
							Logging.debug("non-OCP request - EXIT");
							shouldQuit = true;
							continue;
						}
						else {
							Logging.debug("non-OCP request - ? - return error response");
							return new Response("unknown", new OCPError(-1,"wrong format", "received some data in wrong format [Map]"));
						}
					}
				}
			}
		}
		else if (msgPackObject instanceof List) {
			List<Object> list = (List<Object>) msgPackObject;
			Logging.debug("non-OCP request - got list: "+list);
			for (Object entry : list) {
				Logging.info("non-OCP request - list entry: "+entry);
			}
			Logging.info("non-OCP request - list - return error response");
			return new Response("unknown", new OCPError(-1,"wrong format", "received some data in wrong format [Array]"));
		}
		else if (msgPackObject instanceof String) {
			String str = (String) msgPackObject;
			Logging.info("non-OCP request - got string: "+str);
			// "exit…" or "quit…" sets the quit flag, yet still falls through to the error response
			// below. Only "hello…" gets a non-error reply.
			if (str.startsWith("exit") || str.startsWith("quit")) {
				Logging.info("non-OCP request -  string - EXIT");
				shouldQuit = true;
			}
			else if (str.startsWith("hello")) {
				return new Response("hello", (Object)null);
			}
			Logging.info("non-OCP request -  string - returning error response");
			return new Response("unknown", new OCPError(-1,"wrong format", "received a string in wrong format: "+str));
			
		
		} 
		else {
			Logging.error("non-OCP request - unknown command: "+msgPackObject.getClass().getName()+": "+msgPackObject+" - returning error response");
			return new Response("unknown", new OCPError(-1,"wrong format", "received some data in wrong format of a wrong type"));
		}
		
		// Only the map branch can reach here, when no entry produced an error.
		return null;
	}

}
