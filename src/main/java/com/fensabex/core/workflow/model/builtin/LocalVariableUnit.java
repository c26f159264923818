/*
 * Shared base for the local variable getter and setter units: it owns the Variable Name port and
 * ties the bound variable's lifetime to the unit, so rebinding or disposing removes the previous
 * variable from the workflow.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

/**
 * Abstract Local Variable Unit. Ensures that a variable gets removed from
 * the workflow of this unit.
 */
public abstract class LocalVariableUnit extends VariableUnit {

	@PortDoc(doc = "Name of Variable")
	@StringPortParam(isInput = true, name = "Variable Name", uid = "varn")
	public StringPort inputVariableName;

	public LocalVariableUnit() {
		super(null);
		setIsNotLibraryVisible(false);
	}

	@Override
	public void setVariable(Variable<?> _var) {
		// The old variable stops reporting to this unit and is taken out of the workflow before
		// the new one is bound.
		if (varRef != null) {
			varRef.removeObserver(this);
			Variable<?> ov = varRef;
			varRef = null;
			getWorkflow().removeVariable(ov);
		}

		super.setVariable(_var);
	}

	@Override
	public void dispose() {
		// Disposing removes the bound variable from the workflow as well.
		getWorkflow().removeVariable(varRef);
		super.dispose();
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.DATA };
	}

	@Override
	protected void setupPorts() {
		// The flag is set before super.setupPorts, so it is already in place while the base class
		// sets up its ports.
		inputVariableName.setForceBroadcast(true);
		super.setupPorts();
	}
}
