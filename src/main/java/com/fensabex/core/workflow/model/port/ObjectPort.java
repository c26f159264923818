/*
 * Wraps a value of any class under a port type id chosen at construction. The value starts as null
 * and the port is hidden from the inspector. setValueFrom copies a value only from a variable
 * whose type equals this port's, and does nothing otherwise.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

/**
 * Port holding an arbitrary object. Only values from variables of the same type are accepted.
 */
public class ObjectPort<T> extends Port<T> {
	
	public ObjectPort(Unit _unit, long _type, String _name, long _uid) {
		super(_unit, null, _type, _name, _uid);
		setIsInspectorVisible(false);
	}

	@Override
	public Port<T> clone(long _newuid) {
		ObjectPort<T> new_port = new ObjectPort<>(unitReference, getType(), getName(), _newuid == 0L ? getUID() : _newuid);
		new_port.setObjectValue(getValue());
		return new_port;
	}

	@Override
	public void reset() {
		setValue((T)null);
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		if(_var.getType() == getType())
			setValue(((Variable<T>)_var).getValue());
	}

	@Override
	public boolean isCompatible(long _type) {
		// Triggers are always refused. An ANY-typed port accepts any other type id here, while the
		// Variable overload below still requires an exact type match.
		return (_type != VariableType.TRIGGER) && ((_type == getType()) || (getType() == VariableType.ANY)); 
	}

	@Override
	public boolean isCompatible(Variable<?> _var) {
		return (_var.getType() != VariableType.TRIGGER) && (_var.getType() == getType());
	}

}
