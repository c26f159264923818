package com.fensabex.core.lib;

/**
 * Hooks for objects that need state prepared before writing or rebuilt after reading.
 */
public interface OCPSerializable {

    /**
     * Called before the object is serialized.
     * Provide implementation if any variables need to be prepared.
     */
    void preSerializationHook();

    /**
     * Called when the object has just been deserialized.
     * Provide implementation if any variables need to be constructed.
     */
    void postDeserializationHook();
}
