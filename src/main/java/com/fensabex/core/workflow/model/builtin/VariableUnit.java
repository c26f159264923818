package com.fensabex.core.workflow.model.builtin;

import com.google.gson.JsonObject;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableFactory;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Base for units bound to one project variable through the port with id "varp". Subclasses create
 * or reuse that port in setupVariablePort.
 */
public abstract class VariableUnit extends Unit {
	
	public static final String PORT_UID = "varp";
	
	protected Variable<?> varRef;
	
	@PortDoc(doc = "Variable contents")
	public Port<?> variablePort;
	
	public VariableUnit(Variable<?> _var) {
		super(PURE_WRAPPER_UNIT);
		setIsNotLibraryVisible(true);
		
		if (_var != null) {
			setVariable(_var);
		}
	}
	
	public void setVariable(Variable<?> _var) {
		// remove whatsoever is present
		if (varRef != null) {
			varRef.removeObserver(this);
			clearValueChangeListener(varRef);
		}
		
		varRef = _var;
		
		// Runs before the observers below are added, so the port exists when the first change
		// arrives. varRef may be null here.
		setupVariablePort();
		
		if (varRef != null) {
			varRef.addObserver(this);
			setNameChangeListener(varRef, _changed -> updateName());
			setValueChangeListener(varRef, _changed -> updateValue());
		}
	}
	
	public void setIsPassword(boolean _state) {
		if (variablePort instanceof StringPort) {
			((StringPort) variablePort).setIsPassword(_state);
			// Changing the password flag rebuilds the port, so its existing connections are
			// removed first and observers are told the ports were rebuilt.
			getWorkflow().removePortConnections(variablePort);
			broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
		}
	}
	
	abstract void setupVariablePort();
	
	protected void updateName() {
		Port<?> port = getPortWithId(PORT_UID);
		if (port != null && varRef != null) {
			port.setName(varRef.getName());
			broadcastChange(UnitObserver.ChangeType.PORT_NAMES_CHANGED, 0);
		}
	}
	
	protected void updateValue() {
		Port<?> port = getPortWithId(PORT_UID);
		if (port != null && varRef != null) {
			// Copy only on a real difference so that equal values do not trigger another change
			// broadcast.
			if (!port.getValue().equals(varRef.getValue())) {
				port.setValueFrom(varRef);
			}
		}
	}
	
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.DATA };
	}
	
	@Override
	public JsonObject serialize() {
		// Without varRef no variable is written. deserialize looks the variable up again by name
		// and uses the type only if the name is not found.
		JsonObject jUnit = super.serialize();
		
		if (varRef != null) {
			jUnit.addProperty("variableName", varRef.getName());
			jUnit.addProperty("variableType", varRef.getType());
		}
		
		return jUnit;
	}
	
	@Override
	public void deserialize(JsonObject jUnit) {
		super.deserialize(jUnit);
		
		// get the variable this getter/setter is supposed to handle
		if (jUnit.has("variableName")) {
			String varName = jUnit.get("variableName").getAsString();
			// The variable is resolved by name in the workflow's project. When it is missing, a
			// new one is made with a random id and added to the project, so loading can change the
			// project.
			Variable<?> var = getWorkflow().getProject().getVariable(varName);
			if (var != null) {
				setVariable(var);
			} else {
				error("could not get variable, trying to create: " + varName);
				
				// try to create a variable if it could not be found.
				if (jUnit.has("variableType")) {
					long type = jUnit.get("variableType").getAsLong();
					
					var = VariableFactory.createVar(type, varName, UUID.randomUUID().getLeastSignificantBits());
					getWorkflow().getProject().addVariable(var);
					setVariable(var);
				} else {
					error("could not create variable, unknown type, possibly copied or saved by an older version of OnCore");
				}
			}
		} else {
			error("no variableName in object");
		}
	}
	
	@Override
	public void dispose() {
		if (varRef != null) {
			varRef.removeObserver(this);
		}
		super.dispose();
	}
	
	@Override
	public void execute(Workflow _workflow) {
		/*
		 * no execution but watching for changes
		 */
	}
	
	/**
	 * @return the name of the variable this unit represents, the name of the inner variable or the name of the
	 *         variable port.
	 */
	@Nullable
	public String getVariableName() {
		if (varRef != null) {
			return varRef.getName();
		}
		
		// no reference?
		Port<?> port = getPortWithId(PORT_UID);
		if (port != null) {
			return port.getName();
		}
		return null;
	}
	
	/**
	 * @return Get the variable value port or null if not available.
	 */
	@Nullable
	public Port<?> getVariablePort() {
		return getPortWithId(PORT_UID);
	}
	
	/**
	 * @return the type of the variable this unit represents, the type of the inner variable or the type of the
	 *         variable port.
	 */
	public long getVariableType() {
		if (varRef != null) {
			return varRef.getType();
		}
		
		// no reference?
		Port<?> port = getPortWithId(PORT_UID);
		if (port != null) {
			return port.getType();
		}
		// 0 means neither a variable nor a "varp" port is present.
		return 0;
	}
	
	/**
	 * Get the reference to the variable this unit represents.
	 *
	 * @return the variable reference, may be null if no variable reference is present
	 */
	public Variable<?> getVariableRef() {
		return varRef;
	}
}
