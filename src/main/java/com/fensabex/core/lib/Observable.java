package com.fensabex.core.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of Observers and tells them of changes once setChanged() was called. Observers are
 * added and notified from several threads, so the list is guarded and notification runs on a copy
 * of it, outside the lock.
 */
public class Observable {

    private final List<Observer> observers = new ArrayList<>();
    private boolean changed = false;

    /**
     * Returns false when the observer is null or already registered.
     */
    public synchronized boolean addObserver(Observer _observer) {
        if (_observer == null || observers.contains(_observer)) {
            return false;
        }
        // Reached only for a new observer, so this returns true.
        return observers.add(_observer);
    }

    public synchronized void deleteObserver(Observer _observer) {
        observers.remove(_observer);
    }

    public synchronized void deleteObservers() {
        observers.clear();
    }

    public synchronized Object[] getObservers() {
        // Returns a copy; changing it does not touch the list.
        return observers.toArray();
    }

    protected synchronized void setChanged() {
        changed = true;
    }

    public synchronized boolean hasChanged() {
        return changed;
    }

    /**
     * Does nothing unless setChanged() was called since the last notification; clears the changed
     * state before the observers are told.
     */
    public void notifyObservers(Object _arg) {
        Object[] current;
        // Only the check and the copy are locked, so update() may add or remove observers, or
        // notify again, without deadlock or concurrent modification.
        synchronized (this) {
            if (!changed) {
                return;
            }
            // Cleared before the observers are told, so a setChanged() made during update() leads
            // to another notification.
            changed = false;
            current = observers.toArray();
        }
        for (Object observer : current) {
            ((Observer) observer).update(this, _arg);
        }
    }
}
