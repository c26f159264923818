package com.fensabex.core.lib;

/**
 * A semaphore with one permit: waitForNotify() blocks until notifyToWakeup() was called, and a
 * wake-up that comes first is kept for the next wait.
 */
public class BinarySemaphore {

    private boolean signalled = false;

    public synchronized void waitForNotify() throws InterruptedException {
        // The loop guards against spurious wake-ups.
        while (!signalled) {
            wait();
        }
        signalled = false;
    }

    public synchronized void notifyToWakeup() {
        signalled = true;
        // Several wake-ups before one wait count as one.
        notify();
    }
}
