/*
 * Extends TriggerPort with an error code, a description and a Throwable that travel with the
 * trigger. reset clears them along with the trigger value. setValueFrom copies them from another
 * FailTriggerPort and clears them for any other source. clone carries over only the boolean value,
 * so the clone's error fields start at their defaults, and isCompatible accepts nothing but the
 * TRIGGER type.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;

/**
 * Trigger port that can carry error handling information (errorCode, errorDescription, exception).
 */
public class FailTriggerPort extends TriggerPort {
	private final String EMPTY_DESC = "";

	private int errorCode;
	/**
	 * Starts as the empty description rather than null, and resetVars restores it.
	 */
	private String errorDescription = EMPTY_DESC;
	private Throwable exception;

	public FailTriggerPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid);
		setType(VariableType.TRIGGER);
	}

	public FailTriggerPort(Unit _unit, String _name, boolean _value, long _uid) {
		super(_unit, _name, _value, _uid);
		setType(VariableType.TRIGGER);
	}

	@Override
	public FailTriggerPort clone(long _newuid) {
		return new FailTriggerPort(unitReference, getName(), getBooleanValue(), (_newuid == 0) ? getUID() : _newuid );
	}

	private void resetVars() {
		errorCode = 0;
		errorDescription = EMPTY_DESC;
		exception = null;
	}

	@Override
	public void reset() {
		super.reset();
		resetVars();
	}

	@Override
	public boolean setValue(Boolean _value) { return super.setValue(_value); }

	@Override
	public void set(boolean _value) { super.set(_value); }

	@Override
	public void setValueFrom(Variable<?> _var) {
		// The trigger value is copied first through TriggerPort, then the error fields.
		super.setValueFrom(_var);
		if (_var instanceof FailTriggerPort) {
			errorCode = ((FailTriggerPort) _var).getErrorCode();
			errorDescription = ((FailTriggerPort) _var).getErrorDescription();
			// The Throwable reference is copied, so both ports hold the same exception object.
			exception = ((FailTriggerPort) _var).getException();
		} else {
			resetVars();
		}
	}
	
	/**
	 * Only an exact TRIGGER type matches; ANY is not accepted here.
	 */
	@Override
	public boolean isCompatible(long _type) { return (_type == VariableType.TRIGGER); }

	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int _errorCode) { errorCode = _errorCode; }
	public Throwable getException() { return exception; }
	public void setException(Throwable _exception) { exception = _exception; }
	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String _errorDescription) { errorDescription = _errorDescription; }
}
