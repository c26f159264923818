package com.fensabex.core.app;

import com.fensabex.absint.Packer;
import com.fensabex.core.protocol.Request;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Run by DaemonProcessTest inside the daemon's network namespace: waits for the daemon, asks
 * discovery for it, runs and stops its project, and sends quit.
 */
public final class DaemonProbe {

    public static void main(String[] args) throws Exception {
        String group = args[0];
        int port = Integer.parseInt(args[1]);
        // The daemon runs on its default ports inside the namespace, so the default TCP port
        // reaches it.
        try (OcpClient client = OcpClient.tcp(OnCoreApplicationRemote.defaultTCPPort)) {
            System.out.println("version: " + client.call("getVersion", null).get("data"));

            // discovery starts after the servers, so the request is repeated until it is answered
            try (MulticastSocket socket = new MulticastSocket()) {
                byte[] request = OCDiscover.DISCOVER_STRING_REQ.getBytes(StandardCharsets.UTF_8);
                // One-second timeout over at most 20 attempts gives the daemon about 20 seconds to
                // answer.
                socket.setSoTimeout(1000);
                // The length stays 1024 until a packet arrives and then drops to its size, which
                // ends the loop; a 1024-byte answer would not end it.
                DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
                for (int attempt = 0; attempt < 20 && answer.getLength() == 1024; attempt++) {
                    socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(group), port));
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        // not answered yet
                    }
                }
                System.out.println("discovered: " + new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).replace('\n', ' '));
            }

            client.call("startProject", null);
            System.out.println("running: " + OcpClient.data(client.call("getProject", null)).get("status"));
            // Gives the started workflows a second to run, so the print text reaches the daemon
            // log.
            Thread.sleep(1000);
            client.call("stopProject", null);
            System.out.println("running after stop: " + OcpClient.data(client.call("getProject", null)).get("status"));
            // quit is sent without waiting for an answer, since the daemon exits on it.
            client.sendBytes(Packer.pack(new Request("quit", 99, 0, null)));
        }
    }
}
