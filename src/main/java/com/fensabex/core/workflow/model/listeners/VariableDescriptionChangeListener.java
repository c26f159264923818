/*
 * Single-method callback, usable as a lambda, receiving the variable whose description changed.
 */
package com.fensabex.core.workflow.model.listeners;

import com.fensabex.core.workflow.model.Variable;

@FunctionalInterface
public interface VariableDescriptionChangeListener extends VariableChangeListener {

	public void descriptionChanged(Variable<?> _variable);

}
