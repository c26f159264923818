/*
 * Callback that receives the Observable and an argument when notified.
 */
package com.fensabex.core.lib;

public interface Observer {
    void update(Observable o, Object arg);
}
