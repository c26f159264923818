/*
 * Takes the place of a unit whose plugin is not available. It adds no ports beyond the base setup,
 * does nothing when executed, and only keeps the name and uid of the unit it replaces through
 * plain getters and setters.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.UnitDoc;

/**
 * A dummy unit that can be used to replace a missing unit plugin implementation.
 */
@UnitDoc(doc = "This unit is a dummy unit because onCore is missing the unit plugin")
@UnitPluginImpl(name = "Dummy", version = "1.0", uid = 6338279645222280481L)
public class DummyUnit extends Unit {

    public static final long serialVersionUID = 6338279645222280481L;

    // name and uid of the unit this dummy stands for
    private String dummy_referenceUnitName;
    /**
     * Stays 0 until setReferenceUnitUid is called, and the name field stays null until
     * setReferenceUnitName is called.
     */
    private long   dummy_referenceUnitUid;

    @Override
    protected void setupPorts() {
        super.setupPorts();
    }

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.DATA};
    }

    /**
     * A deliberate no-op that sets no output trigger, so execution does not continue past this
     * unit.
     */
    @Override
    public void execute(final Workflow _workflow) {
    }

    public void setReferenceUnitName(final String _referenceUnitName) {
        dummy_referenceUnitName = _referenceUnitName;
    }

    public String getReferenceUnitName() {
        return dummy_referenceUnitName;
    }

    public void setReferenceUnitUid(final long _refuid) {
        dummy_referenceUnitUid = _refuid;
    }

    public long getReferenceUnitUid() {
        return dummy_referenceUnitUid;
    }

}
