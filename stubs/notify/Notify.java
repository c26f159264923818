/*
 * Stand-in for the "notify" desktop-notification library (not served by any package registry).
 * There is no desktop to show a notification on here, so it hands the notification on to the
 * log.
 */
package notify;

import org.apache.log4j.Logger;

public final class Notify {

    private static final Notify INSTANCE = new Notify();

    public static Notify getInstance() {
        return INSTANCE;
    }

    public void notify(MessageType _type, String _title, String _message) {
        Logger.getLogger(Notify.class).info("notification [" + _type + "] " + _title + ": " + _message);
    }
}
