/*
 * Event unit flagged TERM_CALLABLE with no input trigger; each execution does nothing but fire its
 * default output trigger, whose uid is declared as "tggr" in the plugin annotation.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.UnitDoc;

@UnitDoc(doc = "The OnWorkflowStop Unit gets called when a workflow is stopped.")
@UnitPluginImpl(name = "Trigger on Stop", version = "1.0", uid = 1658365181542467730L, defaultOutputTriggerUid = "tggr")
public class OnWorkflowStop extends Unit {

	protected static final long serialVersionUID = 1658365181542467730L;

	public OnWorkflowStop() {
		super(TERM_CALLABLE | PURE_OUTPUT_TRIGGER_UNIT);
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
