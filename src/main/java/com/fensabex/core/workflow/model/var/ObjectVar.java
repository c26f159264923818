/*
 * Wraps an object of any kind under a type code fixed at construction, starting and resetting to
 * null.
 */
package com.fensabex.core.workflow.model.var;

import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

public class ObjectVar<E> extends Variable<E> {
	
	public ObjectVar(long _type, String _name, long _uid) {
		super(null, _type, _name, _uid);
	}
	
	@Override
	public Variable<E> clone() {
		
		ObjectVar<E> new_port = new ObjectVar<E>(getType(), getName(), getUID());
		new_port.setObjectValue(getValue());
		
		return new_port;
	}
	
	@Override
	public void reset() {
		setValue(null);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setValueFrom(Variable<?> _var) {
		
		// A source with another type code is ignored, leaving this value unchanged.
		if (_var.getType() == getType()) {
			
			setValue((E)_var.getValue());
			
		}
		
	}
	
	@Override
	public boolean isCompatible(long _type) {
		// An ANY type on this side accepts every type.
		return (_type == getType() || getType() == VariableType.ANY);
	}
	
}
