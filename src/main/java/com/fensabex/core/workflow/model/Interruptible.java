/*
 * Declares a single method, interrupt, for objects whose work can be stopped.
 */
package com.fensabex.core.workflow.model;

public interface Interruptible {

    void interrupt();
}
