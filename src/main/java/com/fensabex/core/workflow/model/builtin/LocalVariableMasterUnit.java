/*
 * Creates and owns a workflow-local variable, named by inputVariableName and typed by
 * inputVariableType, and serves it through the exposed Set, Get and Clear functions. The name
 * listener finds an existing variable, or creates one, and aligns the type index with it. The type
 * listener replaces the variable when the chosen type differs, then moves other master and getter
 * units that observed the old variable onto the new one. Password variables are string variables
 * flagged as passwords and travel through the separate Password parameters.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.SyntheticUnit;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableFactory;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;
import com.fensabex.core.workflow.model.var.StringVar;

import java.util.ArrayList;

@UnitDoc(doc = "Access Local variable. In case the local variable is a Password, please use the extra Password ports in the Getter and Setter Synthetic Units.")
@UnitPluginImpl(name = "Local Variable", version = "1.0", uid = 492368010190122121L)
public class LocalVariableMasterUnit extends LocalVariableUnit {
	protected static final long serialVersionUID = 492368010190122121L;

	/**
	 * Parallel to variableTypes: each label names the type at the same index, and index 4 is a
	 * string with the password flag.
	 */
	static String[] variableTypesStr = { VariableType.getReadableTypeFromVarType(VariableType.BOOLEAN),
			VariableType.getReadableTypeFromVarType(VariableType.INTEGER),
			VariableType.getReadableTypeFromVarType(VariableType.DOUBLE),
			VariableType.getReadableTypeFromVarType(VariableType.STRING), "Password" };
	static long[] variableTypes = { VariableType.BOOLEAN, VariableType.INTEGER, VariableType.DOUBLE,
			VariableType.STRING, VariableType.STRING };

	@PortDoc(doc = "Type of local variable")
	@IndexPortParam(name = "Type", uid = "vart", isInput = true)
	public IndexPort inputVariableType;

	@Override
	protected void setupPorts() {
		super.setupPorts();

		this.setValueChangeListener(inputVariableType, (_port) -> {
			changeVariableType();
		});

		this.setValueChangeListener(inputVariableName, (_port) -> {
			changeVariableName();
		});

		// The listeners are registered first, so setting the default String type (index 3) already
		// runs changeVariableType.
		this.inputVariableType.setItems(variableTypesStr);
		this.inputVariableType.set(3);
	}

	/**
	 * No value port on this unit; its variable is reached only through the exposed functions.
	 */
	@Override
	void setupVariablePort() {

	}

	@Override
	public void setVariable(Variable<?> _var) {
		super.setVariable(_var);
		//log the synthetic setter units that belong to this unit

		if(_var!=null) {
			ArrayList<SyntheticUnit>child_units=getWorkflow().getSyntheticUnits(this);
			for(SyntheticUnit _syntheticUnit:child_units) {
				// Logs only the units created for the "setv" (Set) function.
				if(_syntheticUnit.getFunctionUid()==PORT_UID("setv")) {
					info("update port: "+_syntheticUnit.getName());
				}
			}
		}
	}

	private void changeVariableType() {
		if (!this.inputVariableName.get().isEmpty()) {
			Variable<?> var = this.getWorkflow().getVariable(this.inputVariableName.get());
			if (var != null) {
				long myType = LocalVariableMasterUnit.variableTypes[this.inputVariableType.get()];
				// For example, an INTEGER variable with index 4 selected has type STRING, which
				// differs, so it is replaced; a plain STRING variable with index 4 has matching
				// types but a differing password flag, so it is replaced as well.
				if (var.getType() != myType 
						|| (var.isOfType(VariableType.STRING)&&((StringVar)var).getIsPassword()!=(this.inputVariableType.get()==4))
						) {

					Variable<?> newVar = VariableFactory.createVar(myType, this.inputVariableName.get(), PORT_UID("_val"));
					
					if(this.inputVariableType.get()==4) {
						((StringVar)newVar).setIsPassword(true);
					}

					// This unit binds to the new variable before the workflow swaps variables; the
					// old one's observers are then repointed.
					this.setVariable(newVar);
					this.getWorkflow().removeVariable(var);
					this.getWorkflow().addVariable(newVar);

					// Setting the type on other master units re-runs their changeVariableType,
					// which now finds the new variable already bound, so no further replacement
					// happens.
					for (Object o : var.getObservers()) {
						if (o instanceof LocalVariableMasterUnit) {
							((LocalVariableMasterUnit) o).setVariable(newVar);
							((LocalVariableMasterUnit) o).inputVariableType.set(this.inputVariableType.get());
						}
						else if (o instanceof LocalVariableGetterUnit) {
							((LocalVariableGetterUnit) o).setVariable(newVar);
						}
					}
				} else {
					// Same type: bind only if this unit is not already bound to it.
					if (var != this.varRef)
						this.setVariable(var);
				}
			}
		}
	}
	
	private void changeVariableName() {
		// Unbinds first so a failed lookup or a new name never leaves the old variable attached.
		this.setVariable(null);
		
		if(!this.inputVariableName.get().isEmpty()) {
			Variable<?> var = this.getWorkflow().getVariable(this.inputVariableName.get());
			if(var != null) {
				this.setVariable(var);
				// Setting the type index fires changeVariableType, which finds the types matching
				// and only binds.
				if(var.getType() == VariableType.BOOLEAN) {		//update the variable selection type
					this.inputVariableType.set(0);
				} else if(var.getType() == VariableType.INTEGER) {
					this.inputVariableType.set(1);
				} else if(var.getType() == VariableType.DOUBLE) {
					this.inputVariableType.set(2);
				} else if(var.getType() == VariableType.STRING) {
					if(!((StringVar)var).getIsPassword()) {
						this.inputVariableType.set(3);
					} else {
						this.inputVariableType.set(4);
					}
				} else {
					this.error("no such type: " + var.getType());
				}
			} else {
				//create a new variable
				long myType=LocalVariableMasterUnit.variableTypes[this.inputVariableType.get()];
				Variable<?> newVar = VariableFactory.createVar(myType, this.inputVariableName.get(), PORT_UID("_val"));
				
				if(this.inputVariableType.get()==4) {
					((StringVar)newVar).setIsPassword(true);
				}
					
				this.getWorkflow().addVariable(newVar);
				this.setVariable(newVar);
			}
			// The unit takes the variable's name, or its default unit name when the name is empty.
			setName(this.inputVariableName.get());
		} else {
			setName(this.getUnitName());
		}
	}
	
	@ExposedUnitFunction(name="Set", uid="setv")
	public void doSetVariable(Unit _unit, @AnyPortParam(name="Value", uid="valu") Object _value,@StringPortParam(name="Password", uid="pass", isPassword=true) String _pass) {
		if(this.varRef == null) {
			this.error("no variable");
			return;
		}
		
		// Password variables take the Password parameter and ignore Value; other variables convert
		// Value and report a NumberFormatException without firing the trigger.
		if(varRef instanceof StringVar&&((StringVar)varRef).getIsPassword()) {
			varRef.setStringValue(_pass);
			_unit.setDefaultOutputTrigger();
		}
		else {
			try {
				this.varRef.setObjectValue(_value);
				_unit.setDefaultOutputTrigger();
			}catch(NumberFormatException e) {
				this.error(e.getMessage());
			}
		}
	}

	@ExposedUnitFunction(name="Get", uid="getv")
	@AnyPortParam(name="Value", uid="oval")
	@StringPortParam(name="Password", uid="pass", isPassword=true)
	public void doGetVariable(Unit _unit){
		Port<?> outputValue = _unit.getPortWithId("oval");
		Port<?> outputPassword = _unit.getPortWithId("pass");

		if(outputValue == null) {
			this.fatal("could not get Value port");
			return;
		}
		if(outputPassword == null) {
			this.fatal("could not get Password port");
			return;
		}

		if(this.varRef == null) {
			this.error("no variable");
			outputValue.safeReset();
			outputPassword.safeReset();
			return;
		}

		// Exactly one output carries the value and the other is reset, depending on the password
		// flag.
		if(varRef instanceof StringVar&&((StringVar)varRef).getIsPassword()) {
			outputValue.safeReset();
			outputPassword.setValueFrom(varRef);
		}
		else {
			outputValue.setValueFrom(varRef);
			outputPassword.safeReset();
		}
		
		_unit.setDefaultOutputTrigger();
	}
	
	@ExposedUnitFunction(name="Clear", uid="_clr")
	public void doClearVariable(Unit _unit){	
		if(this.varRef == null) {
			this.error("no variable");
			return;
		}
		
		this.varRef.safeReset();
		_unit.setDefaultOutputTrigger();
	}
}
