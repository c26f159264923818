/*
 * Replacement for the maker's absint message library (com.fensabex.absint), which is not served
 * anywhere; written from its callers. Absint holds the ZeroMQ context (jeromq) that the routers
 * share.
 */
package com.fensabex.absint;

import org.zeromq.ZContext;

public final class Absint {

    private static ZContext context = null;

    private Absint() {
    }

    /**
     * Creates the shared context, again after it was closed.
     */
    public static synchronized void init() {
        if (context == null || context.isClosed()) {
            context = new ZContext();
        }
    }

    /**
     * True while there is no open context, that is before init() or after the context was closed.
     */
    public static synchronized boolean isInterrupted() {
        return context == null || context.isClosed();
    }

    static synchronized ZContext context() {
        init();
        return context;
    }
}
