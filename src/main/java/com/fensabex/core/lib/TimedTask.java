package com.fensabex.core.lib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer that runs a fresh TimerTask from createTimerTask each time it is scheduled, because a
 * cancelled TimerTask cannot be scheduled again.
 */
public abstract class TimedTask extends Timer {

    private TimerTask timerTask;
    private boolean isPaused = false;

    private long lastDelay;
    private long lastInterval;

    /**
     * Create a Timer delay in (ms) and interval in (ms)
     */
    public TimedTask(long _delay, long _interval) {
        // Calls createTimerTask during construction, before subclass fields are set.
        schedule(_delay, _interval);
    }

    public abstract TimerTask createTimerTask();

    /**
     * Stop the timer
     */
    public void shutDown() {
        // Cancels the whole Timer; after this no further scheduling is possible.
        cancel();
    }

    /**
     * Create a Timer delay in (ms) and interval in (ms)
     */
    public void schedule(long _delay, long _interval) {
        lastDelay = _delay;
        lastInterval = _interval;
        timerTask = createTimerTask();
        // Fixed-rate scheduling: late runs are caught up so the mean period stays _interval ms.
        scheduleAtFixedRate(timerTask, _delay, _interval);
    }

    public void reschedule(long _delay, long _interval) {
        if (timerTask != null) {
            timerTask.cancel();
            // Only a timer that has been scheduled is rescheduled; a paused one runs again.
            schedule(_delay, _interval);
            isPaused = false;
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean pause() {
        if (!isPaused)
            if (timerTask != null) {
                timerTask.cancel();
                isPaused = true;
            }
        return isPaused;
    }

    public boolean resume() {

        if (isPaused) {
            // Resumes with the original delay and interval, not the time left when paused.
            schedule(lastDelay, lastInterval);
            isPaused = false;
        }
        // Returns false once running again.
        return isPaused;
    }

    public boolean pauseResume(boolean _doPause) {

        if (_doPause) {
            pause();
        } else {
            resume();
        }

        return isPaused;
    }
}
