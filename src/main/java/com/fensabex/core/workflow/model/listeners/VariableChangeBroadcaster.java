/*
 * Contract for registering callbacks on four kinds of variable change: name, value, status and
 * description. Each kind has a setter for a listener that takes no variable (the "input" form), a
 * setter keyed by one variable, and a clear for that variable. Two bulk methods drop every input
 * listener, or every listener of one variable.
 */
package com.fensabex.core.workflow.model.listeners;

import com.fensabex.core.workflow.model.Variable;

public interface VariableChangeBroadcaster {

	public void setInputNameChangeListener(VariableNameChangeListener _listener);

	public void setNameChangeListener(Variable<?> _var, VariableNameChangeListener _listener);

	public void clearNameChangeListener(Variable<?> _var);

	public void setInputValueChangeListener(VariableValueChangeListener _listener);

	public void setValueChangeListener(Variable<?> _var, VariableValueChangeListener _listener);

	public void clearValueChangeListener(Variable<?> _var);

	public void setInputStatusChangeListener(VariableStatusChangeListener _listener);

	public void setStatusChangeListener(Variable<?> _var, VariableStatusChangeListener _listener);

	public void clearStatusChangeListener(Variable<?> _var);

	public void setInputDescriptionChangeListener(VariableDescriptionChangeListener _listener);

	public void setDescriptionChangeListener(Variable<?> _var, VariableDescriptionChangeListener _listener);

	public void clearDescriptionChangeListener(Variable<?> _var);

	public void clearAllInputChangeListeners();

	public void clearAllChangeListeners(Variable<?> _var);

}
