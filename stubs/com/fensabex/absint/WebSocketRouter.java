/*
 * Replacement for the maker's absint message library (com.fensabex.absint): a WebSocket server
 * (Java-WebSocket) on the endpoint's port that takes binary frames from its clients.
 */
package com.fensabex.absint;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebSocketRouter implements IAbsintServer {

    private static final int START_TIMEOUT_SECONDS = 10;
    private static final Set<WebSocketRouter> routers = ConcurrentHashMap.newKeySet();

    private final BlockingQueue<AbsintClient> received = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Server server;
    private volatile int routerPort = -1;

    /**
     * The endpoint's text after its last ':' is the port, as in "tcp://*:10000".
     */
    public WebSocketRouter(String _endpoint) {
        int port = Integer.parseInt(_endpoint.substring(_endpoint.lastIndexOf(':') + 1));
        server = new Server(port);
        server.setReuseAddr(true);
        server.start();
        try {
            started.await(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (routerPort < 0) {
            close();
        } else {
            routers.add(this);
        }
    }

    /**
     * The bound port, or a negative number when the server could not bind.
     */
    public int getRouterPort() {
        return routerPort;
    }

    /**
     * Stops every router that is still open.
     */
    public static void destroyCtx() {
        for (WebSocketRouter router : routers) {
            router.close();
        }
    }

    @Override
    public AbsintClient recvAsync(int _timeoutMillis) {
        try {
            return received.poll(_timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private void send(Object _peer, byte[] _data) {
        WebSocket connection = (WebSocket) _peer;
        if (connection.isOpen()) {
            connection.send(_data);
        }
    }

    @Override
    public void sendToAll(byte[] _data) {
        server.broadcast(_data);
    }

    @Override
    public void close() {
        routers.remove(this);
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private class Server extends WebSocketServer {

        Server(int _port) {
            super(new InetSocketAddress(_port));
        }

        @Override
        public void onStart() {
            routerPort = getPort();
            started.countDown();
        }

        @Override
        public void onError(WebSocket _connection, Exception _e) {
            // without a connection the error is the server's own: it could not start
            if (_connection == null) {
                started.countDown();
            }
        }

        @Override
        public void onMessage(WebSocket _connection, ByteBuffer _message) {
            received.add(new AbsintClient(_connection, _message, WebSocketRouter.this::send));
        }

        @Override
        public void onMessage(WebSocket _connection, String _message) {
            onMessage(_connection, ByteBuffer.wrap(_message.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void onOpen(WebSocket _connection, ClientHandshake _handshake) {
        }

        @Override
        public void onClose(WebSocket _connection, int _code, String _reason, boolean _remote) {
        }
    }
}
