/*
 * Replacement for the maker's absint message library (com.fensabex.absint): a ZeroMQ ROUTER
 * socket (jeromq) bound on an endpoint. A ZeroMQ socket must only be used by one thread, so
 * messages that other threads send are queued and sent by the thread that receives.
 */
package com.fensabex.absint;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.zeromq.SocketType;
import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;
import org.zeromq.ZMsg;

public class ZmqRouter implements IAbsintServer {

    private final ZMQ.Socket socket;
    private final Set<ByteBuffer> peers = ConcurrentHashMap.newKeySet();
    private final Set<ByteBuffer> delimitedPeers = ConcurrentHashMap.newKeySet();
    private final Queue<Object[]> outgoing = new ConcurrentLinkedQueue<>();
    private volatile Thread owner = null;

    /**
     * @throws ZMQException when the endpoint cannot be bound
     */
    public ZmqRouter(String _endpoint) {
        socket = Absint.context().createSocket(SocketType.ROUTER);
        socket.setLinger(0);
        try {
            socket.bind(_endpoint);
        } catch (ZMQException e) {
            Absint.context().destroySocket(socket);
            throw e;
        }
    }

    @Override
    public AbsintClient recvAsync(int _timeoutMillis) {
        owner = Thread.currentThread();
        flush();
        socket.setReceiveTimeOut(_timeoutMillis);
        ZMsg msg;
        try {
            msg = ZMsg.recvMsg(socket);
        } catch (ZMQException e) {
            // a wait cut short by Thread.interrupt() is the end of receiving, not a failure; the
            // socket cleared the thread's interrupt flag, so it is set again for the caller
            if (e.getErrorCode() == ZMQ.Error.EINTR.getCode()) {
                Thread.currentThread().interrupt();
                return null;
            }
            throw e;
        }
        if (msg == null || msg.size() < 2) {
            return null;
        }
        ByteBuffer peer = ByteBuffer.wrap(msg.pop().getData());
        // a REQ peer puts an empty delimiter frame before its payload and expects it back
        if (msg.size() > 1 && msg.peek().size() == 0) {
            delimitedPeers.add(peer);
        }
        peers.add(peer);
        ZFrame payload = msg.getLast();
        return new AbsintClient(peer, ByteBuffer.wrap(payload.getData()), this::send);
    }

    private void send(Object _peer, byte[] _data) {
        if (Thread.currentThread() == owner) {
            sendNow((ByteBuffer) _peer, _data);
        } else {
            outgoing.add(new Object[]{_peer, _data});
        }
    }

    private void sendNow(ByteBuffer _peer, byte[] _data) {
        socket.sendMore(_peer.array());
        if (delimitedPeers.contains(_peer)) {
            socket.sendMore(new byte[0]);
        }
        socket.send(_data);
    }

    private void flush() {
        Object[] next;
        while ((next = outgoing.poll()) != null) {
            sendNow((ByteBuffer) next[0], (byte[]) next[1]);
        }
    }

    @Override
    public void sendToAll(byte[] _data) {
        for (ByteBuffer peer : peers) {
            send(peer, _data);
        }
    }

    @Override
    public void close() {
        Absint.context().destroySocket(socket);
    }
}
