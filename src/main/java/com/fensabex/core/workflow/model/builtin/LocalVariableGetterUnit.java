/*
 * Gives read access to a workflow-local variable through one "Value" output port whose type
 * follows the variable. The variable is looked up by the name in inputVariableName; each name
 * change rebuilds the binding through onValueChanged and updateVar. setupVariablePort replaces the
 * output port with one created for the current variable's type and makes the port an observer of
 * the variable.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.var.StringVar;

@UnitDoc( doc="Local Variable Units access Variables local to the current Workflow")
@UnitPluginImpl(name="Local Variable Getter", version = "1.0", uid = 8883143907031607453L)
public class LocalVariableGetterUnit extends LocalVariableUnit {
	protected static final long serialVersionUID=8883143907031607453L;
	private Port<?> outputPort = null;

	@Override
	protected void setupPorts() {
		super.setupPorts();

		this.setValueChangeListener(inputVariableName, (_port) -> {
			this.onValueChanged(inputVariableName);
		});

		this.updateVar();
	}

	@Override
	void setupVariablePort() {
		boolean shouldUpdatePorts = false;

		// The old port is detached and removed before a new one is built, so at most one Value
		// port exists.
		if((this.outputPort != null)) {
			//remove old ports
			if(this.varRef != null)
				this.varRef.removeObserver(this.outputPort);
			this.removeOutput(this.outputPort);
			this.outputPort = null;
			
			shouldUpdatePorts = true;
		}	

		if(this.varRef != null) {
			//create port from variable reference
			this.outputPort = PortFactory.createPort(this.varRef.getType(), this, "Value", PORT_UID("ival"));
			if(this.outputPort != null) {
				// A string port bound to a password string variable is marked as a password too.
				if(this.outputPort instanceof StringPort) {
					if(((StringVar)this.varRef).getIsPassword()) {
						((StringPort)this.outputPort).setIsPassword(true);
					}
				}
				this.addDynamicOutput(this.outputPort);
				// Registering the port as observer is how the variable's value reaches the output.
				this.varRef.addObserver(this.outputPort);
				shouldUpdatePorts = true;
			} else {
				this.fatal("could not create port");
			}
		}

		if(shouldUpdatePorts) {
			this.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
		}
	}
	
	@Override
	public void setVariable(Variable<?> _var) {		
		// Detaches the output port from the outgoing variable before the base class replaces
		// varRef.
		if((this.varRef != null)) {
			if(this.outputPort!=null) {
				varRef.removeObserver(this.outputPort);
			}
		}
		
		super.setVariable(_var);
	}

	
	public void updateVar() {
		Variable<?> var = this.getWorkflow().getVariable(this.inputVariableName.get());
		
		this.setVariable(var);
		
		// A name with no matching variable is cleared, and through the listener set in setupPorts
		// that leads to onValueChanged with an empty name.
		if(var==null) {
			this.debug("could not find local variable with name: " + this.inputVariableName.get());
			this.inputVariableName.set("");
		}
	}

	public void onValueChanged(Port<?> _port) {		
		// An empty name unbinds the variable instead of searching for it.
		if(!this.inputVariableName.get().isEmpty()) {
			updateVar();
		} 	
		else {
			this.setVariable(null);
		}
	}
	
}
