/*
 * Pairs an item's display name with its index; toString shows only the name.
 */
package com.fensabex.core.workflow.model.port.index;

public class IndexPortValueWrapper {
	IndexPortValueWrapper(String _stringValue, int _idx) {
		stringValue = _stringValue;
		idx = _idx;
	}

	String stringValue; int idx;

	@Override
	public String toString() { return stringValue; }
}
