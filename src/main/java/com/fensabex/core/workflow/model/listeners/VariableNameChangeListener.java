/*
 * Single-method callback, usable as a lambda, receiving the variable whose name changed.
 */
package com.fensabex.core.workflow.model.listeners;

import com.fensabex.core.workflow.model.Variable;

@FunctionalInterface
public interface VariableNameChangeListener extends VariableChangeListener {

	public void nameChanged(Variable<?> _variable);

}
