/*
 * Integer index into an array of item labels, with range 0 to length minus 1 and step 1, read as
 * text through the label at the current index.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.workflow.model.VariableType;

public class IndexVar extends IntegerVar {
	String[] items;

	public IndexVar(String _name, String[] _items, long _uid) {
		super(_name, _uid);

		setType(VariableType.INDEX);

		items = _items;
		setMinimum(0);
		setItems(_items);
		setStep(1);
	}

	@Override
	public IndexVar clone() {
		// The clone shares this variable's items array rather than copying it.
		IndexVar new_var = new IndexVar(getName(), items, getUID());
		new_var.setValue(getValue());
		return new_var;
	}

	public void setItems(String[] _items) {
		items = _items;
		// Three items give maximum 2; a null or empty array gives maximum 0.
		if (_items != null)
			setMaximum(items.length > 0 ? items.length - 1 : 0);
		else
			setMaximum(0);
	}

	public String[] getItems() {
		return items;
	}
	
	@Override
	public String getStringValue() {
		// Falls back to the number's text when there are no items or the index is past the end.
		if (items != null && getValue().intValue() < items.length)
			return items[getValue().intValue()];
		else
			return super.getStringValue();
	}
	
}
