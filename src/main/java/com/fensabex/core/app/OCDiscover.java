/*
 * Answers multicast discovery requests so clients on the network can find this application. As a
 * Runnable it joins the configured multicast group and port. Then it loops receiving datagrams and
 * replies to the sender of each exact request string. The reply carries the application id, plus
 * the TCP, WebSocket and REST ports when a remote application has them. An I/O error ends the loop
 * and the run.
 */
package com.fensabex.core.app;

import com.fensabex.core.lib.Logging;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class OCDiscover implements Runnable {
	
	public final static String MCGROUP = "224.1.1.224";
	public final static int MCPORT = 8888;
	
	public final static String DISCOVER_STRING_REQ = "OC_DISCOVER_DAEMON_REQUEST";
	public final static String DISCOVER_STRING_RES_BASE = "OC_DISCOVER_DAEMON_RESPONSE";
	
	private OnCoreApplicationBase onCore;
	private boolean doRun = true;
	MulticastSocket socket = null;
	private int port = MCPORT;
	private String group = MCGROUP;

	public OCDiscover(OnCoreApplicationBase _onCore){
		onCore = _onCore;
	}
	
	/**
	 * Only a remote application gets ports in its discovery reply, and these constructors require
	 * one.
	 */
	public OCDiscover(OnCoreApplicationRemote _onCore, int _port) throws IOException {
		this(_onCore);
		setPort(_port);
	}
	
	public OCDiscover(OnCoreApplicationRemote _onCore, int _port, String _group) throws IOException {
		this(_onCore, _port);
		setGroup(_group);
	}
	
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int _port) {
		// Ports up to 1023 are refused and the current port, by default 8888, is kept.
		if (_port>1023) {
			port = _port;
		}
		else {
			Logging.info("did not set port: "+_port);
		}
	}

	
	@Override
	public void run() {
		try {
			
			socket = new MulticastSocket(port);
			InetAddress address = InetAddress.getByName(group);
			socket.joinGroup(address);
			
			Logging.info("Ready to be discovered multicast on "+group+":"+port);
			
			while (doRun) {
				// A fresh zeroed buffer each round, so old bytes never reach the next message.
				// trim() strips the trailing zero bytes, since their char values are below a
				// space.
				byte[] recvBuf = new byte[1024];
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                socket.receive(packet);
 
                String message = new String(packet.getData()).trim();
                
                if (message.equals(DISCOVER_STRING_REQ)) {
                	// The reply is the base string, a "|", then one "key:value" line per item. An
                	// example is "…RESPONSE|id:7\ntcp:5555\n".
                	String response = DISCOVER_STRING_RES_BASE+"|";
                	response += "id:"+onCore.getId()+"\n";
                	if (onCore instanceof OnCoreApplicationRemote) {
	                	OnCoreApplicationRemote onCoreRemote = (OnCoreApplicationRemote)onCore;
	                	if (onCoreRemote.hasTcpSocket()) {
	                		response += "tcp:"+onCoreRemote.getTcpSocketPort()+"\n";
	                	}
	                	if (onCoreRemote.hasWebSocket()) {
	                		response += "web:"+onCoreRemote.getWebSocketPort()+"\n";
	                	}
	                	if (onCoreRemote.hasRest()) {
	                		response += "rest:"+onCoreRemote.getRestPort()+"\n";
	                	}
                	}
                	byte[] sendData = response.getBytes();
                	// The reply goes straight back to the requester's address and port, not to the
                	// group.
                	DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, packet.getAddress(), packet.getPort());
                    socket.send(sendPacket);
                	
                }

				
			}
			
		} catch (IOException e) {
			// Any receive or send failure is logged, and the discovery thread stops.
			Logging.logException("Discover thread: ",e);
		}
		
	}
	
	
	
	
	
	
}
