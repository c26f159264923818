/*
 * Shows a desktop notification. On macOS it starts osascript with an AppleScript
 * display-notification command built from the escaped message, title, subtitle and sound.
 * Elsewhere, or if the process fails to start, it falls back to a Notify popup of
 * MessageType.NONE, and start failures are logged through Logging.
 */
package com.fensabex.core.lib;

import java.io.IOException;

import notify.MessageType;
import notify.Notify;

/**
 * An enum with no constants serves as a holder for static methods that cannot be instantiated.
 */
public enum Notifications {
    ;
    private static final String OSA_CMD                 = "osascript";
    private static final String OSA_PARAM               = "display notification \"%s\" with title \"%s\" subtitle \"%s\" sound name \"%s\"";
    private static final String NOTIFICATION_FAILED     = "notification failed: ";

    public static void notify(String _title, String _message) {
        notify(_title, _message, " ", " ");
    }

    public static void notify(String _title, String _message, String _subtitle, String _sound) {
        boolean needs_display = true;

        if (SystemUtils.isMac()) {
            try {
                String args = String.format(OSA_PARAM, escape(_message), escape(_title), escape(_subtitle), escape(_sound));
                new ProcessBuilder(OSA_CMD, "-e", args).start();
                // Only a successful start clears the flag; the exit status of osascript is never
                // checked.
                needs_display = false;
            } catch (IOException e) {
                Logging.logException(NOTIFICATION_FAILED, e);
            }
        }
        if (needs_display) {
            Notify.getInstance().notify(MessageType.NONE, _title, _message);
        }
    }

    // escapes backslashes and quotes so the text stays inside an AppleScript string literal
    private static String escape(String _value) {
        return String.valueOf(_value).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
