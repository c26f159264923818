/*
 * Exposes a referenced variable as an output port of this unit. setupVariablePort either reuses a
 * port already registered under PORT_UID or builds a new one from the variable's type and name,
 * seeds it with the variable's value and adds it as an output. For string variables, both paths
 * copy the password flag onto the port.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.lib.FourCC;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.var.StringVar;

/**
 * Variable Getter Unit
 */
@UnitDoc(doc = "Getter unit for a variable.")
@UnitPluginImpl(name = "Variable Getter", version = "1.0", uid = 5030554574372674457L)
public class VariableGetter extends VariableUnit {
    protected static final long serialVersionUID = 5030554574372674457L;

    public VariableGetter() {
        // With a null reference, setupVariablePort creates no port unless one under PORT_UID
        // already exists.
        this(null);
    }

    public VariableGetter(Variable<?> _var) {
        super(_var);
    }

    @Override
    public void postLoadHook() {
        updateValue();
        super.postLoadHook();
    }
    
    @Override
    protected void setupPorts() {
        super.setupPorts();
    }

    @Override
    void setupVariablePort() {
        // variablePort already created
        if (getPortWithId(PORT_UID) != null) {
            // Reusing the existing port keeps its identity; only the password flag is reapplied
            // here, not the value.
            variablePort = getPortWithId(PORT_UID);
            if (varRef instanceof StringVar && variablePort instanceof StringPort) {
                ((StringPort)variablePort).setIsPassword(((StringVar)varRef).getIsPassword());
            }

            return;
        }

        if (varRef != null) {
            // The new port's uid is PORT_UID converted to a FourCC, which is how later calls find
            // it through getPortWithId.
            variablePort = PortFactory.createPort(varRef.getType(), this, varRef.getName(),
                    FourCC.stringToFourCC(PORT_UID));

            if (varRef instanceof StringVar && variablePort instanceof StringPort) {
                ((StringPort)variablePort).setIsPassword(((StringVar)varRef).getIsPassword());
            }

            // Don't reset after execution
            variablePort.setNoReset(true);

            // Set value from the referenced variable
            variablePort.setObjectValue(varRef.getValue());

            // register as output
            addOutput(variablePort);
        }
    }

    @Override
    public String getName() {
        // The name is always empty, and setName ignores its argument.
        return "";
    }

    @Override
    public void setName(String _name) {
        // NOP
    }
}
