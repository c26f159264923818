/*
 * Replacement for the maker's absint message library (com.fensabex.absint): a server that
 * receives client messages and sends to its clients.
 */
package com.fensabex.absint;

public interface IAbsintServer {

    /**
     * Waits up to the timeout for the next client message; null when none came.
     */
    AbsintClient recvAsync(int _timeoutMillis);

    void sendToAll(byte[] _data);

    void close();
}
