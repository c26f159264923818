/*
 * Event unit that fires its default output trigger each time it is executed. It also maps a port
 * uid saved under the literal "tggr" onto that default trigger, so stored connections keep
 * working.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.lib.FourCC;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitDefaultTrigger;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.UnitDoc;

@UnitDoc(doc = "Triggers an execution flow.")
@UnitPluginImpl(name = "UI Trigger", version = "1.0", uid = -4914719194822234836L)
public class OnSignalUnit extends Unit {

	protected static final long serialVersionUID = -4914719194822234836L;

	public OnSignalUnit() {
		super(EXEC_CALLABLE | PURE_OUTPUT_TRIGGER_UNIT);
	}

	@Override
	public long mapDeprecatedPortUID(long _uid) {
		// Only this one uid is redirected; every other uid is returned unchanged.
		if (_uid == FourCC.stringToFourCC("tggr")) {
			return UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID;
		}
		return _uid;
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.EVENT };
	}

	@Override
	public void execute(Workflow _workflow) {
		setDefaultOutputTrigger();
	}

}
