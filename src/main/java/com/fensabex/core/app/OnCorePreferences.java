/*
 * Defines the preference key names and default values used by the core application, and factory
 * methods that open java.util.prefs user nodes. The enum has no constants and serves only to group
 * these static members; the remote-access port keys are read by OnCoreApplicationRemote.
 */
package com.fensabex.core.app;

import com.fensabex.oncore.PrefDummyCore;

import java.util.prefs.Preferences;

import org.apache.log4j.Level;

public enum OnCorePreferences {
    /**
     * The lone semicolon ends an empty constant list so that static members can follow.
     */
    ;
    public static final String PREFS_NODE = "onCore";

    public static final String KEY_PATH_TO_FFMPEG = "ffmpeg_path";
    public static final String KEY_PATH_TO_GST = "gst_path";
    public static final String KEY_LAST_SAVED_WORKFLOW = "lastSavedWorkFlow";
    public static final String KEY_LOAD_LAST_SAVED_WORKFLOW = "loadLastSavedWorkflow";
    public static final String KEY_AUTO_CLEAR_LOG = "autoClearLog";
    public static final boolean DEF_AUTO_CLEAR_LOG = true;
    public static final String KEY_LOG_FILE_LEVEL = "logFileLevel";
    /**
     * Stores the level name as a string, produced by log4j's Level.toString.
     */
    public static final String DEF_LOG_FILE_LEVEL = Level.DEBUG.toString();

    public static final String KEY_REMOTEACCESS_WS_PORT = "remoteAccessWebSocketPort";
    public static final String KEY_REMOTEACCESS_WS_ENABLED = "remoteAccessWebSocketEnabled";

    public static final String KEY_REMOTEACCESS_TCP_PORT = "remoteAccessTcpPort";
    public static final String KEY_REMOTEACCESS_TCP_ENABLED = "remoteAccessTcpEnabled";

    public static final String KEY_REMOTEACCESS_REST_PORT = "remoteAccessRESTPort";
    public static final String KEY_REMOTEACCESS_REST_ENABLED = "remoteAccessRESTEnabled";
    public static final String KEY_LICENSE_KEY = "licensekey";
    public static final String KEY_LOG_MASK = "logmask";

    public static final String KEY_AUTO_PURGE_MEMORY_ENABLED = "autoPurgeMemoryEnabled";
    public static final boolean DEF_AUTO_PURGE_MEMORY_ENABLED = true;
    public static final String KEY_AUTO_PURGE_MEMORY_INTERVAL = "autoPurgeMemoryInterval";
    /**
     * Lower limit for the auto-purge interval, next to its default of 60.
     */
    public static final int MIN_AUTO_PURGE_MEMORY_INTERVAL = 5;
    public static final int DEF_AUTO_PURGE_MEMORY_INTERVAL = 60;

    public static final String KEY_PORT_TOOLTIPS_ON = "portTooltips";
    public static final boolean DEF_PORT_TOOLTIPS_ON = true;


    /**
     * Opens the "onCore" child of the user node named after PrefDummyCore's package, creating the
     * child if it does not exist.
     */
    public static Preferences create() {
        return Preferences.userNodeForPackage(PrefDummyCore.class).node(PREFS_NODE);
    }

    /**
     * Same package node as create(), but with a caller-chosen child name.
     */
    public static Preferences create(String _node) {
        return Preferences.userNodeForPackage(PrefDummyCore.class).node(_node);
    }

    /**
     * Returns the package node of the given class itself, with no child node.
     */
    public static Preferences create(Class<?> _class) {
        return Preferences.userNodeForPackage(_class);
    }

    public static Preferences create(Class<?> _class, String _node) {
        return Preferences.userNodeForPackage(_class).node(_node);
    }


}
