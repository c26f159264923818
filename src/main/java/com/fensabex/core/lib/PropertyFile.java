/*
 * Wraps java.util.Properties with loading and saving through streams, key listing in sorted order,
 * and typed getters. Each typed getter has a strict form that lets parse exceptions propagate. Its
 * defaulting form returns the default for a null or empty key, a missing value or unparsable text,
 * except that colors fall back only on NumberFormatException.
 */
package com.fensabex.core.lib;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class PropertyFile {
    final Properties properties;

    public PropertyFile() {
        this.properties = new Properties();
    }

    public PropertyFile(InputStream _stream) throws IOException {
        this();
        this.load(_stream);
    }

    public void load(InputStream _stream) throws IOException {
        this.properties.load(_stream);
    }

    public void save(OutputStream _stream) throws IOException {
        this.properties.store(_stream, null);
    }

    public String get(String key) {
        // The raw value is cast, so a non-String stored through put throws ClassCastException
        // here.
        return (String) this.properties.get(key);
    }

    /**
     * It accepts any Object, unlike Properties.setProperty, which takes only strings.
     */
    public void put(String key, Object val) {
        this.properties.put(key, val);
    }

    /**
     * Keys are copied into a Vector and cast to String, so a non-String key stored with put throws
     * here.
     */
    public Enumeration<?> getKeys() {
        Enumeration<?> key_enum = this.properties.keys();
        Vector<String> key_list = new Vector<>();
        while (key_enum.hasMoreElements()) {
            key_list.add((String) key_enum.nextElement());
        }
        // Sorting gives a stable order, so keys "b" and "a" come back as "a", "b".
        Collections.sort(key_list);
        return key_list.elements();
    }

    public boolean getAsBoolean(String _key) {
        // parseBoolean gives false for a missing key and for any text other than "true" in any
        // case, such as "yes".
        return Boolean.parseBoolean(properties.getProperty(_key));
    }

    /**
     * A missing key yields _default rather than false, while a present "yes" still gives false.
     */
    public boolean getAsBoolean(String _key, boolean _default) {
        if ((_key == null) || _key.isEmpty()) {
            return _default;
        }
        String value = properties.getProperty(_key);
        if (value == null) {
            return _default;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * A missing key passes null to parseFloat, which throws NullPointerException.
     */
    public float getAsFloat(String _key) throws NumberFormatException, NullPointerException {
        return Float.parseFloat(properties.getProperty(_key));
    }

    public float getAsFloat(String _key, float _default) {
        if ((_key == null) || _key.isEmpty()) {
            return _default;
        }
        try {
            return Float.parseFloat(properties.getProperty(_key));
        } catch (Exception _e) {
            // This catches both the NullPointerException from a missing key and the
            // NumberFormatException from bad text.
            return _default;
        }
    }

    public double getAsDouble(String _key) throws NumberFormatException, NullPointerException {
        return Double.parseDouble(properties.getProperty(_key));
    }

    public double getAsDouble(String _key, double _default) {
        if ((_key == null) || _key.isEmpty()) {
            return _default;
        }
        try {
            return Double.parseDouble(properties.getProperty(_key));
        } catch (Exception _e) {
            return _default;
        }
    }

    public int getAsIntger(String _key) throws NumberFormatException, NullPointerException {
        // A missing key makes parseInt throw NumberFormatException, not NullPointerException as
        // the float and double forms do.
        return Integer.parseInt(properties.getProperty(_key));
    }

    public int getAsIntger(String _key, int _default) {
        if ((_key == null) || _key.isEmpty()) {
            return _default;
        }
        try {
            return Integer.parseInt(properties.getProperty(_key));
        } catch (Exception _e) {
            return _default;
        }
    }

    public Color getAsColor(String _key, Color _default) {
        if ((_key == null) || _key.isEmpty()) {
            return _default;
        }
        try {
            return Colors.colorFromStringRGBA(properties.getProperty(_key));
        } catch (NumberFormatException _e) {
            // Only NumberFormatException falls back to _default; any other exception from
            // colorFromStringRGBA propagates.
            return _default;
        }
    }
}
