/*
 * Stand-in for the "notify" desktop-notification library (not served by any package registry):
 * the kinds of message that Notify shows.
 */
package notify;

public enum MessageType {
    NONE
}
