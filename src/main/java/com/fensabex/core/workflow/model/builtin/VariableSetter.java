/*
 * Binds one input port to a project variable so that values flow both ways: a change on the port
 * is copied into the variable by updateIP, and a change on the variable is copied into the port by
 * updateVar. Each copy detaches this unit as an observer before writing, so the unit is not
 * notified of its own write. setupVariablePort either reuses a port already present under PORT_UID
 * or builds a new one from the variable's type and name. The password flag of a string variable is
 * mirrored onto the port in both cases.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.lib.FourCC;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.var.StringVar;

@UnitDoc(doc = "Setter unit for a variable.")
@UnitPluginImpl(name = "Variable Setter", version = "1.0", uid = -9173098610705867521L)
public class VariableSetter extends VariableUnit {
	
	protected static final long serialVersionUID = -9173098610705867521L;
	
	public VariableSetter() {
		this(null);
	}
	
	public VariableSetter(Variable<?> _var) {
		super(_var);
	}
	
	/**
	 * This method will update the variable reference with the value from the value input port.
	 */
	private void updateIP() {
		varRef.removeObserver(this);
		varRef.setValueFrom(variablePort);
		varRef.addObserver(this);
	}
	
	/**
	 * This method will update the input port with the value from the value reference.
	 */
	private void updateVar() {
		// The force flag is saved here and restored at the end, so the caller's setting survives
		// the copy.
		boolean force = varRef.isForceBroadcast();
		varRef.setForceBroadcast(false);
		variablePort.deleteObserver(this);
		varRef.removeObserver(this);
		// Both observers are detached at this point, so this copy triggers neither updateIP nor
		// updateVar.
		variablePort.setValueFrom(varRef);
		// Broadcasting is turned off on both sides while the observers are reattached, and turned
		// back on afterwards.
		varRef.setBroadcastValueChanges(false);
		variablePort.setBroadcastValueChanges(false);
		varRef.addObserver(this);
		variablePort.addObserver(this);
		varRef.setBroadcastValueChanges(true);
		variablePort.setBroadcastValueChanges(true);
		varRef.setForceBroadcast(force);
	}
	
	@Override
	void setupVariablePort() {
		// A port that is already present is reused, so a second input with the same id is not
		// added.
		if (getPortWithId(PORT_UID) != null) {
			variablePort = getPortWithId(PORT_UID);
			setValueChangeListener(variablePort, _port -> updateIP());
			setValueChangeListener(varRef, _var -> updateVar());
			// update possible password property change
			if (varRef instanceof StringVar && variablePort instanceof StringPort) {
				((StringPort) variablePort).setIsPassword(((StringVar) varRef).getIsPassword());
			}
		} else if (varRef != null) {
			// The port id is the FourCC of "varp", and its type and name come from the variable.
			variablePort = PortFactory.createPort(varRef.getType(), this, varRef.getName(), FourCC.stringToFourCC(PORT_UID));
			if (varRef instanceof StringVar && variablePort instanceof StringPort) {
				((StringPort) variablePort).setIsPassword(((StringVar) varRef).getIsPassword());
			}
			variablePort.setNoReset(true);
			addInput(variablePort);
			setValueChangeListener(variablePort, _port -> updateIP());
			setValueChangeListener(varRef, _var -> updateVar());
		}
	}
	
	/**
	 * Disable name changes.
	 */
	@Override
	public String getName() {
		// Always returns an empty string, and setName below ignores its argument, so the name
		// cannot be changed.
		return "";
	}
	
	@Override
	public void setName(String _name) {
		// no names for variable stuff
	}
}
