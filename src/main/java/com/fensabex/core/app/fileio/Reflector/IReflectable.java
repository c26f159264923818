/*
 * Contract for JSON-mapped helpers that build model objects and fresh helpers.
 */
package com.fensabex.core.app.fileio.Reflector;

public interface IReflectable<T> {
    public T resolveToNew();

    public T createInstance();

    public IReflectable<?> create();
}
