/*
 * Index port model backed by a String array, where each element's display name is the string
 * itself; the no-argument form holds one element, and a null array reports size zero.
 */
package com.fensabex.core.workflow.model.port.index;

public class DefaultIndexPortModel extends IndexPortModel<String> {

    final static String[] empty = {"empty"};

    String[] array;

    public DefaultIndexPortModel(String[] _array) { this.array = _array; }

    public DefaultIndexPortModel() { array = empty; }

    @Override
    public int getSize() {
        return array != null ? array.length : 0;
    }

    @Override
    public String getElementAt(int index) {
        return array != null ? array[index] : null;
    }


    @Override
    public String getElementNameAt(int _index) {
        return getElementAt(_index);
    }
}
