/*
 * Binds this unit to a workflow variable chosen by name and writes values into it through a
 * dynamic Value input. Changing Variable Name unbinds the old variable, then either binds an
 * existing one and syncs the Type index from it, or creates and registers a new one. Changing Type
 * replaces an existing variable whose type or password flag no longer matches, and rebinds every
 * getter and setter observing it. setupVariablePort rebuilds the Value port from the bound
 * variable's type, and each value received on that port is copied into the variable.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableFactory;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.var.StringVar;

/**
 * Sets the LocalVariable and creates in workflow if it does not exist.
 */
@UnitDoc(doc = "Local Variable Units access Variables local to the current Workflow")
@UnitPluginImpl(name = "Local Variable Setter", version = "1.0", uid = -4821409013381451342L)
public class LocalVariableSetterUnit extends LocalVariableUnit {

	protected static final long serialVersionUID = -4821409013381451342L;

	@PortDoc(doc = "Type of local variable")
	@IndexPortParam(isInput = true, name = "Type", uid = "vart")
	public IndexPort inputVariableType;

	private Port<?> inputPort = null;

	@Override
	protected void setupPorts() {
		super.setupPorts();
		// Type changes go through changeVariableType and name changes through changeVariableName.
		setValueChangeListener(inputVariableType, port -> {
			changeVariableType();
		});
		setValueChangeListener(inputVariableName, port -> {
			changeVariableName();
		});
		inputVariableType.setItems(LocalVariableMasterUnit.variableTypesStr);
		// Index 3 is the plain string choice, matching the STRING mapping in changeVariableName.
		inputVariableType.set(3);
	}

	@Override
	void setupVariablePort() {
		boolean shouldUpdatePorts = false;
		// With no bound variable there is no type to build a Value port from, so any existing port
		// is left in place.
		if (varRef == null) {
			return;
		}

		if (inputPort != null) {
			removeInput(inputPort); // remove existing port instances
			inputPort = null;
			shouldUpdatePorts = true;
		}

		// The port kind follows the variable's type, and a string port built for a password string
		// variable is itself marked as a password.
		inputPort = PortFactory.createPort(varRef.getType(), this, "Value", Unit.PORT_UID("ival"));
		if (inputPort != null) {
			if (inputPort instanceof StringPort && ((StringVar) varRef).getIsPassword()) {
				((StringPort) inputPort).setIsPassword(true);
			}
			// Each value arriving on the port is copied into the currently bound variable.
			setValueChangeListener(inputPort, port -> {
				varRef.setValueFrom(inputPort);
			});

			inputPort.setForceBroadcast(true);
			addDynamicInput(inputPort);
			shouldUpdatePorts = true;
		} else {
			fatal("could not create port");
		}

		// Observers hear about the rebuild only when an old port was removed or a new one was
		// added; if creation fails and there was no old port, no broadcast is sent.
		if (shouldUpdatePorts) {
			broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
		}
	}

	/**
	 * Creates a new Variable with selected type and name
	 */
	private Variable<?> createVariable() {
		// The Type index selects the variable type from the master unit's table, and index 4 also
		// marks the new string variable as a password.
		long myType = LocalVariableMasterUnit.variableTypes[inputVariableType.get()];
		Variable<?> newVar = VariableFactory.createVar(myType, inputVariableName.get(), Unit.PORT_UID("_val"));
		if (inputVariableType.get() == 4) {
			((StringVar) newVar).setIsPassword(true);// special handling of password variable
		}
		return newVar;
	}

	/**
	 * Called when the variable type changes
	 */
	private void changeVariableType() {
		// Nothing happens while the name is empty or while no variable of that name exists yet,
		// because changeVariableName creates it.
		if (!inputVariableName.get().isEmpty()) {
			Variable<?> var = getWorkflow().getVariable(inputVariableName.get());
			// As in the master unit, the variable is replaced only when its type or password flag
			// differs from the selected Type.
			if (var != null && (var.getType() != LocalVariableMasterUnit.variableTypes[inputVariableType.get()]
					|| (var instanceof StringVar && ((StringVar) var).getIsPassword() != (inputVariableType.get() == 4)))) {
				// Binding the new variable first lets setVariable detach this unit from the old
				// one and remove it from the workflow, so the observer loop below reaches the
				// other units that still use the old variable.
				Variable<?> newVar = createVariable();
				// set this variable, remove the old var and add the new one
				setVariable(newVar);
				getWorkflow().removeVariable(var);
				getWorkflow().addVariable(newVar);
				// set newly created variable in all Getters and Setters
				for (Object observer : var.getObservers()) {
					// Other setters also receive the new Type index, so their Type port matches
					// the replacement variable.
					if (observer instanceof LocalVariableSetterUnit) {
						((LocalVariableSetterUnit) observer).setVariable(newVar);
						((LocalVariableSetterUnit) observer).inputVariableType.set(inputVariableType.get());
					} else if (observer instanceof LocalVariableGetterUnit) {
						((LocalVariableGetterUnit) observer).setVariable(newVar);
					}
				}
			}
		}
	}

	/**
	 * Called when the variable name changes
	 */
	private void changeVariableName() {
		// Unbinding first removes the previously bound variable from the workflow before the new
		// name is looked up.
		setVariable(null);
		if (!inputVariableName.get().isEmpty()) {
			Variable<?> var = getWorkflow().getVariable(inputVariableName.get());
			if (var != null) {
				setVariable(var);
				// Types map back to Type indexes 0 boolean, 1 integer, 2 double, and 3 string or 4
				// password string, the same indexes createVariable reads.
				if (var.getType() == VariableType.BOOLEAN) {
					inputVariableType.set(0);
				} else if (var.getType() == VariableType.INTEGER) {
					inputVariableType.set(1);
				} else if (var.getType() == VariableType.DOUBLE) {
					inputVariableType.set(2);
				} else if (var.getType() == VariableType.STRING) {
					inputVariableType.set(((StringVar) var).getIsPassword() ? 4 : 3);
				} else {
					error("no such type: " + var.getType());
				}
			} else {
				// create new variable
				Variable<?> newVar = createVariable();
				getWorkflow().addVariable(newVar);
				setVariable(newVar);
			}
		}
	}
}
