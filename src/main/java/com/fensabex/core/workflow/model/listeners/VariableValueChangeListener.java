/*
 * Single-method callback, usable as a lambda, receiving the variable whose value changed.
 */
package com.fensabex.core.workflow.model.listeners;

import com.fensabex.core.workflow.model.Variable;

@FunctionalInterface
public interface VariableValueChangeListener extends VariableChangeListener {

	public void valueChanged(Variable<?> _variable);

}
