/*
 * Holds an ordered list of arbitrary objects and accepts only ARRAY-typed links. Lists passed to
 * assign are copied into a fresh ArrayList, so the caller's list and the stored list stay
 * separate, though the elements themselves are shared.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ArrayVar extends Variable<ArrayList<Object>> {
	public ArrayVar(String _name, long _uid) {
		super(new ArrayList<Object>(), VariableType.ARRAY, _name, _uid);
	}

	@Override
	public Variable<ArrayList<Object>> clone() {
		ArrayVar new_var = new ArrayVar(getName(), getUID());
		new_var.setValue(getValue());
		return new_var;
	}

	@Override
	protected void assign(ArrayList<Object> _value) {
		ArrayList<Object> newArr = new ArrayList<Object>();
		// Shallow copy: later adds or removals on the caller's list do not reach the stored one.
		newArr.addAll(_value);
		super.assign(newArr);
	}
	
	@Override
	public void reset() {
		setValue(new ArrayList<>());
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getArrayValue());
	}

	@Override
	public @Nonnull String getStringValue() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getValue().size(); i++) {
			// Elements are joined with single spaces: [1, "a", 2.5] gives "1 a 2.5", and an empty
			// list gives "".
			sb.append(getValue().get(i).toString());
			if (i < getValue().size()-1)
				sb.append(" ");
		}
		
		return sb.toString();
	}

	@Override
	public boolean setStringValue(String _value) {
		// Text is never parsed into a list; the call always reports no change.
		return false;
	}

	@Override
	public ArrayList<Object> getArrayValue() {
		return getValue();
	}
	
	@Override
	public boolean setArrayValue(ArrayList<Object> _array) {
		return setValue(_array);
	}

	public int getElementCount() {
		return getValue().size();
	}

	public @Nullable Object getElement(int _index) {
		// Indexes at or past the end give null; a negative index reaches ArrayList.get and throws
		// IndexOutOfBoundsException.
		if (getValue() != null && _index < getValue().size())
			return getValue().get(_index);
		
		return null;
	}

	@Override
	public boolean isCompatible(long _type) {
		return _type == VariableType.ARRAY;
	}
	
}
