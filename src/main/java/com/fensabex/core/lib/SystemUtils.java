package com.fensabex.core.lib;

import java.util.Locale;

/**
 * Tells the running operating system from the "os.name" property.
 */
public enum SystemUtils {
    /**
     * No constants: the type only holds static methods.
     */
    ;
    /**
     * Read once; Locale.ROOT keeps the lowercasing independent of the default locale.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }
}
