/*
 * Single-method callback, usable as a lambda, receiving the changed variable and an int status.
 */
package com.fensabex.core.workflow.model.listeners;

import com.fensabex.core.workflow.model.Variable;

@FunctionalInterface
public interface VariableStatusChangeListener extends VariableChangeListener {

	public void statusChanged(Variable<?> _variable, int _status);

}
