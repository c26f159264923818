/*
 * Wraps text in single quotes, or in double quotes with inner double quotes escaped when it
 * contains an apostrophe.
 */
package com.fensabex.core.lib;

public class StringUtils {

    public static String quotate(String _in) {
        if (_in.contains("'")) {
            if (_in.contains("\"")) {
                String s = _in.replace("\"", "\\\"");
                return "\"" + s + "\"";
            }
            return "\"" + _in + "\"";
        }
        return "'" + _in + "'";
    }
}
