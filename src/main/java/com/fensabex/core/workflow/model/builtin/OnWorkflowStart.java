/*
 * Event unit flagged START_CALLABLE with no input trigger; each execution does nothing but fire
 * its default output trigger, whose uid is declared as "tggr" in the plugin annotation.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.UnitDoc;

@UnitDoc(doc = "The OnWorkflowStart Unit gets called when a workflow is started.")
@UnitPluginImpl(name = "Trigger on Start", version = "1.0", uid = 6931279645252280481L, defaultOutputTriggerUid = "tggr")
public class OnWorkflowStart extends Unit {

	protected static final long serialVersionUID = 6931279645252280481L;

	public OnWorkflowStart() {
		super(START_CALLABLE | PURE_OUTPUT_TRIGGER_UNIT);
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
