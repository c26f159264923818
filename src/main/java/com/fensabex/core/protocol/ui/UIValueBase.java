/*
 * Generic mutable pair of a string id and a value of type T, used as the base of UIValue.
 */
package com.fensabex.core.protocol.ui;

public class UIValueBase<T> {

    private String id;
    private T value;

    /**
     * Leaves the id null.
     */
    public UIValueBase(T value) {
        this.value = value;
    }

    public UIValueBase(String _id, T value) {
        this.value = value;
        this.id = _id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public T getValue() {
        return value;
    }

}
