/*
 * Holds a Structure and does not keep the caller's instance on assignment: assign builds a fresh
 * Structure and copies the given one into it, and null becomes an empty one. Reads return the held
 * instance itself, so helpers such as addMember change it in place and must mark the port changed
 * on their own. The port is hidden from the inspector.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

import javax.annotation.Nonnull;

/**
 * Port holding a Structure value; assigned values are copied.
 */
public class StructurePort extends Port<Structure> {

	public StructurePort(Unit _unit, String _name, long _uid) {
		super(_unit, new Structure(), VariableType.STRUCTURE, _name, _uid);
		setIsInspectorVisible(false);
	}

	@Override
	public Port<Structure> clone(long _newuid) {
		StructurePort new_port = new StructurePort(unitReference, getName(), _newuid == 0L ? getUID() : _newuid);
		// setValue runs through assign, so the clone gets its own copy instead of sharing this
		// port's Structure.
		new_port.setValue(getValue());
		return new_port;
	}

	@Override
	protected void assign(Structure _value) {
		Structure newstr = new Structure();
		// For a null value the copy is skipped and the new Structure stays empty.
		if(_value != null)
			newstr.copyFrom(_value, true);
		super.assign(newstr);
	}

	@Override
	public void reset() {
		setValue(new Structure());
	}

	@Override
	public void setValueFrom(Variable<?> _var) {
		setValue(_var.getStructureValue());
	}

	@Nonnull
	@Override
	public Structure getStructureValue() {
		return getValue();
	}

	@Override
	public boolean setStructureValue(Structure _value) {
		return setValue(_value);
	}

	@Override
	public boolean isCompatible(Variable<?> _var) {
		// A variable typed ANY is accepted when it holds null or a Structure. Any other variable
		// must be STRUCTURE or ANY by type id.
		if(_var.isOfType(VariableType.ANY))
			if(_var.getValue() != null)
				return _var.getValue() instanceof Structure;
			else
				return true;
		else
			return isCompatible(_var.getType());
	}

	@Override
	public boolean isCompatible(long _type) {
		return (_type == getType()) || (_type == VariableType.ANY); 
	}

	public Structure get(){
		return getValue();
	}

	public void set(Object _value){
		// Arguments that are not a Structure, including null, are ignored without notice.
		if(_value instanceof Structure)
			setStructureValue((Structure)_value);
	}

	public void addMember(String _key, Object _value){
		get().addMember(_key, _value);
		// The member goes into the held Structure directly, bypassing setValue, so this call is
		// what marks the port as changed.
		setChanged();
	}

	public int size(boolean _deep) {
		return get().size(_deep);
	}

	public int size() {
		return get().size();
	}

	public int deepSize() {
		return get().deepSize();
	}

	public int deepFlatSize() {
		return get().deepFlatSize();
	}

	public boolean range(Structure _dest, int _index, int _length) {
		return get().range(_dest, _index, _length);
	}
}
