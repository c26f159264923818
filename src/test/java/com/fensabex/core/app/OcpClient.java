/*
 * Drives an OCP server from tests over one of two transports, chosen by the factory used: tcp sets
 * up a ZeroMQ DEALER socket, and webSocket sets up a WebSocket client that connects before it is
 * returned. Whichever field is non-null decides how sendBytes sends and how receive collects
 * replies. All incoming messages go into one queue of unpacked maps, which the WebSocket callback
 * thread fills, or receive itself fills for TCP. call packs a Request with a rising message ID and
 * then waits for the reply carrying the same command.
 */
package com.fensabex.core.app;

import com.fensabex.absint.Packer;
import com.fensabex.core.protocol.Request;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * An OCP client of the tests, over ZeroMQ (a DEALER socket) or WebSocket: sends packed Requests
 * and raw bytes, and hands back the unpacked maps it receives.
 */
final class OcpClient implements AutoCloseable {

    /**
     * The WebSocket listener thread adds to this queue and receive polls it, so a blocking queue
     * is used for that handoff between threads.
     */
    private final BlockingQueue<Map<String, Object>> received = new LinkedBlockingQueue<>();
    private ZContext context;
    private ZMQ.Socket dealer;
    private WebSocketClient webSocket;
    /**
     * Starts at 1 and goes up by one per call, so one client's requests get IDs 1, 2, 3 and so on.
     */
    private long nextMessageID = 1;

    static OcpClient tcp(int _port) {
        OcpClient client = new OcpClient();
        client.context = new ZContext();
        client.dealer = client.context.createSocket(SocketType.DEALER);
        // With a 100 ms timeout, recv returns null when nothing arrives instead of blocking, so
        // the loop in receive can still check its deadline.
        client.dealer.setReceiveTimeOut(100);
        client.dealer.connect("tcp://127.0.0.1:" + _port);
        return client;
    }

    static OcpClient webSocket(int _port) throws InterruptedException {
        OcpClient client = new OcpClient();
        client.webSocket = new WebSocketClient(URI.create("ws://127.0.0.1:" + _port)) {
            public void onOpen(ServerHandshake _handshake) {
            }

            public void onMessage(String _message) {
            }

            public void onMessage(ByteBuffer _bytes) {
                // Only binary frames are kept; text frames, opening, closing and errors are all
                // ignored.
                client.received.add(unpack(_bytes.array()));
            }

            public void onClose(int _code, String _reason, boolean _remote) {
            }

            public void onError(Exception _e) {
            }
        };
        // Waits up to 10 seconds for the handshake; on a false return there is no connection, so
        // no client is handed out.
        if (!client.webSocket.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no WebSocket connection");
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> unpack(byte[] _bytes) {
        try {
            // The packed payload must be a map at its top level; any failure while unpacking is
            // rethrown as an unchecked IllegalStateException wrapping the cause.
            return (Map<String, Object>) Packer.unpack(ByteBuffer.wrap(_bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void sendBytes(byte[] _bytes) {
        if (dealer != null) {
            dealer.send(_bytes);
        } else {
            webSocket.send(_bytes);
        }
    }

    /**
     * The next message whose command is the one given; others (pushed ones) are dropped.
     */
    Map<String, Object> receive(String _command) throws InterruptedException {
        // The 10-second deadline covers the whole search, including time spent skipping messages
        // of other commands.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (dealer != null) {
                // Over TCP, each pass blocks for at most the 100 ms receive timeout and then polls
                // the queue without waiting; over WebSocket, the poll itself waits 100 ms for the
                // listener thread.
                byte[] bytes = dealer.recv();
                if (bytes != null) {
                    received.add(unpack(bytes));
                }
            }
            Map<String, Object> next = received.poll(dealer != null ? 0 : 100, TimeUnit.MILLISECONDS);
            if (next != null && _command.equals(next.get("command"))) {
                return next;
            }
        }
        throw new AssertionError("no " + _command + " message received");
    }

    Map<String, Object> call(String _command, Object _data) throws InterruptedException {
        // The post-increment sends the current ID and prepares the next one; the current time in
        // milliseconds becomes the request's timestamp.
        sendBytes(Packer.pack(new Request(_command, nextMessageID++, System.currentTimeMillis(), _data)));
        return receive(_command);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Map<String, Object> _response) {
        // Returns null when the response has no data entry.
        return (Map<String, Object>) _response.get("data");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> error(Map<String, Object> _response) {
        return (Map<String, Object>) _response.get("error");
    }

    @Override
    public void close() throws InterruptedException {
        if (context != null) {
            // Closing the ZContext also closes the DEALER socket created from it.
            context.close();
        }
        if (webSocket != null) {
            webSocket.closeBlocking();
        }
    }
}
