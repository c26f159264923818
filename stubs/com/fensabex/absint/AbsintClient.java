/*
 * Replacement for the maker's absint message library (com.fensabex.absint): one received message
 * and the peer it came from, to which answers and pushed messages are sent.
 */
package com.fensabex.absint;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.function.BiConsumer;

public class AbsintClient {

    private final Object peer;
    private final ByteBuffer data;
    private final BiConsumer<Object, byte[]> sender;

    AbsintClient(Object _peer, ByteBuffer _data, BiConsumer<Object, byte[]> _sender) {
        peer = _peer;
        data = _data;
        sender = _sender;
    }

    public ByteBuffer getData() {
        return data.duplicate();
    }

    /**
     * Sends to this peer only; may be called from any thread.
     */
    public void send(byte[] _data) {
        sender.accept(peer, _data);
    }

    /**
     * True when both messages came from the same peer.
     */
    public boolean compareID(AbsintClient _other) {
        return _other != null && Objects.equals(peer, _other.peer);
    }
}
