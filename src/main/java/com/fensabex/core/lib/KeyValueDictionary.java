package com.fensabex.core.lib;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * the KeyValueDictionary class stores arbitrary key-value pairs
 * of primitive types and complex objects
 */
public class KeyValueDictionary implements Serializable {

	/**
	 * Package-visible so that set(KeyValueDictionary) can read another instance's map directly.
	 * The values must be Serializable for the dictionary itself to serialize.
	 */
	final HashMap<String,Object> map;

	/**
	 * Creates an empty <code>KeyValueDictionary</code>.
	 */
	public KeyValueDictionary() {
		map = new HashMap<String,Object>();
	}

	/**
	 * Creates a copy of the given dictionary.
	 * @param _dictionary the dictionary to copy
	 */
	public KeyValueDictionary(KeyValueDictionary _dictionary) {
		map = new HashMap<String,Object>();
		set(_dictionary);
	}

	/**
	 * Returns the size of the stored dictionary entries.
	 *
	 * @return size of this dictionary.
	 */
	public int size() {
		return map.size();
	}

	/**
	 * Returns a set of keys for the stored dictionary entries.
	 *
	 * @return a set of key strings.
	 */
	public Set<String> keySet() {
		// Live view of the backing map; removals through it change the dictionary.
		return map.keySet();
	}

	/**
	 * Returns a set of key/value entries from the stored dictionary.
	 *
	 * @return a set of key/value pairs.
	 */
	public Set<Map.Entry<String,Object>> entrySet() {
		return map.entrySet();
	}

	/**
	 * Get generic <code>Object</code> associated with a key.
	 *
	 * @param _key — key string of value
	 * @return the value, or <code>null</code> if none is present
	 */
	public Object get(String _key) {
		return map.get(_key);
	}

	/**
	 * Set generic <code>Object</code>.
	 *
	 * @param _key — key string of value
	 * @param _value — any dictionary value .
	 */
	public void set(String _key, Object _value) {
		map.put(_key, _value);
	}

	/**
	 * Copies all entries of the given dictionary into this one.
	 *
	 * @param _dictionary the dictionary to copy
	 */
	public void set(KeyValueDictionary _dictionary) {
		// Shallow copy: existing keys are overwritten and the value objects are shared, not
		// cloned.
		map.putAll(_dictionary.map);
	}

	/**
	 * Get a <code>String</code>'s value.
	 *
	 * @param _key — string key for value to retrieve
	 * @return <code>String</code> value, may return <code>null</code>
	 */
	public String getString(String _key) {
        Object value = map.get(_key);

        if (value != null) {
		    if (value instanceof String) {
		        return (String) value;
		    } else { // try at least string conversions
		        return value.toString();
		    }
        } else {
            return null;
        }
	}

	/**
	 * Set a <code>String</code> value.
	 *
	 * @param _key — string key for value to store
	 * @param _value <code>String</code> value
	 */
	public void setString(String _key, String _value) {
		map.put(_key, _value);
	}

	/**
	 * Get a <code>boolean</code>'s value.
	 *
	 * @param _key — string key for value to retrieve
	 * @return <code>boolean</code> for this name, other types are converted via their string representation.
	 */
	public boolean getBoolean(String _key) {
		Object value = map.get(_key);
	    if (value instanceof Boolean) {
	        return ((Boolean) value);
	    } else { // try at least string conversions
	        // A missing key throws NullPointerException; any string other than "true"
	        // (case-insensitive) gives false.
	        return Boolean.valueOf(value.toString());
	    }
	}

	/**
	 * Set a <code>Boolean</code> value.
	 *
	 * @param key — string key for value to store
	 * @param value <code>boolean</code> value
	 */
	public void setBoolean(String key, boolean value) {
		map.put(key, value);
	}

	/**
	 * Get a <code>int</code>'s value.
	 *
	 * @param _key — string key for value to retrieve
	 * @return <code>int</code> value for this name, other types are converted via their string representation.
	 */
	public int getInt(String _key) {
		Object value = map.get(_key);
	    if (value instanceof Integer) {
	        return ((Integer) value);
	    } else { // try at least string conversions
	        // A missing key throws NullPointerException, and a non-numeric string throws
	        // NumberFormatException, as "1.5" or a Long value above the int range also do.
	        return Integer.valueOf(value.toString());
	    }
	}

	/**
	 * Set a <code>Integer</code> value.
	 *
	 * @param _key — string key for value to store
	 * @param _value <code>int</code> value
	 */
	public void setInt(String _key, int _value) {
		map.put(_key, _value);
	}

	/**
	 * Get a <code>long</code>'s value.
	 *
	 * @param _key — string key for value to retrieve
	 * @return <code>long</code> value for this name, other types are converted via their string representation.
	 */
	public long getLong(String _key) {
		Object value = map.get(_key);
	    if (value instanceof Long) {
	        return ((Long) value);
	    } else { // try at least string conversions
	        // Same failure cases as getInt, within the long range.
	        return Long.valueOf(value.toString());
	    }
	}

	/**
	 * Set a <code>Long</code> value.
	 *
	 * @param _key — string key for value to store
	 * @param _value <code>long</code> value
	 */
	public void setLong(String _key, long _value) {
		map.put(_key, _value);
	}

	/**
	 * Clears all entries of the dictionary.
	 */
	public void clear() {
		map.clear();
	}

	/**
	 * Returns a {@link KeyValueDictionary} containing the entries of
	 * <code>this</code> {@link KeyValueDictionary} which differ from the given one.
	 * Entries of the given one, which are not part of this dictionary, but which could be
	 * part of the difference dictionary, are neglected.
	 *
	 * @param _dict the {@link KeyValueDictionary} to compare with
	 * @return a dictionary containing the difference
	 */
	public KeyValueDictionary getDifferenceDictionary(KeyValueDictionary _dict) {

		KeyValueDictionary differDictionary = new KeyValueDictionary();
		/* calculate difference */
		Iterator<Map.Entry<String,Object>> it = entrySet().iterator();
		// Only keys of this dictionary are visited, so keys found only in _dict never appear in
		// the result.
		while (it.hasNext()) {

			Map.Entry<String,Object> entry =  it.next();
			String key = entry.getKey();
			Object value = entry.getValue();

			/* compare value */
			boolean differs = false;
			Object otherValue =  _dict.get(key);
			if (otherValue != null) {
				// Values of different classes always differ, so Integer 1 and Long 1 differ even
				// though their strings are the same.
				if (value.getClass() != otherValue.getClass()) {
					differs = true;
				} else if (!value.toString().equals(otherValue.toString())) {
					differs = true;

				}

			} else {
				// A key that is missing from _dict or mapped to null there counts as differing. A
				// null value in this dictionary throws at getClass() whenever _dict holds that
				// key.
				differs = true;
			}

			/* if they differ, add to dict */
			if (differs) {
				differDictionary.set(key, value);
			}
		}

		return differDictionary;
	}
}
