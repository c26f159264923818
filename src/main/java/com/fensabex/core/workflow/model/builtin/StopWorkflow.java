package com.fensabex.core.workflow.model.builtin;

import com.google.common.eventbus.Subscribe;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.index.IndexPortModel;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;

import java.util.List;
import java.util.Objects;

/**
 * Stops a running workflow
 */
@UnitDoc(doc = "Stops a given workflow. By default this is the Workflow the Unit is located in.")
@UnitPluginImpl(name = "Stop Workflow", version = "1.0", uid = 9046812115231680655L, defaultInputTriggerUid = "tggr")
public class StopWorkflow extends Unit {

	/**
	 * The value matches the uid in the plugin annotation.
	 */
	protected static final long serialVersionUID = 9046812115231680655L;

	// Mark ports which must be present and visible on the unit
	@PortDoc(doc = "Workflow to stop. A value of 0 (No Selection (this)) refers to the workflow this unit is located in")
	@IndexPortParam(isInput = true, name = "Workflow", uid = "wkfl")
	public IndexPort inputWorkflow;

	private Workflow selectedWorkflow;

	/**
	 * Unlike the start model, no workflow is filtered out, so a unit can stop its own workflow.
	 * Index 0 means "this".
	 */
	private class WorkflowModel extends IndexPortModel<Workflow> {
		final transient Project project;

		public WorkflowModel(Workflow _workflow) {
			this.project = _workflow.getProject();
		}

		@Override
		public boolean isDynamic() {
			return true;
		}

		private List<Workflow> workflowFilter() {
			return project.getWorkflows();
		}

		@Override
		public int getSize() {
			return workflowFilter().size() + 1;
		}

		@Override
		public Workflow getElementAt(int index) {
			// Index 0 and out-of-range indices both give null, which execute treats as "stop own
			// workflow".
			if (index != 0 && index < getSize()) {

				return workflowFilter().get(index - 1);
			}

			return null;
		}

		public int getIndexOf(Workflow _wf) {
			// Because the own workflow is in the list, it gets a non-zero index here.
			return workflowFilter().indexOf(_wf) + 1;
		}

		@Override
		public String getElementNameAt(int _index) {
			if (_index >= getSize()) {
				return "";
			}
			if (_index == 0) {
				return "No Selection (this)";
			} else {
				return getElementAt(_index).getName();
			}
		}
	}

	/**
	 * @return The category to which this unit belongs
	 * 
	 *         Returns the category for this unit. This value is mainly used by the
	 *         UI to show the unit in the toolbox The category should always be the
	 *         most specific one available!
	 */
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
	}

	/**
	 * Initialize the unit's ports.
	 */
	@Override
	protected void setupPorts() {
		if (getWorkflow() != null) {
			WorkflowModel model = new WorkflowModel(getWorkflow());
			inputWorkflow.setModel(model);

			// register on the event bus
			getWorkflow().getProject().getOnCore().registerEventBusSubsriber(this);

			// The default selection is the unit's own workflow, chosen explicitly instead of
			// through index 0.
			int idx = model.getIndexOf(getWorkflow());

			inputWorkflow.set(idx);
		}

		// The listener is added after the initial set, so whether selectedWorkflow is filled
		// depends on the port notifying on a later change.
		setValueChangeListener(inputWorkflow,
				_var -> selectedWorkflow = (Workflow) inputWorkflow.getModel().getElementAt(inputWorkflow.get()));
	}

	/**
	 * Execute method. This method is called while the workflow is running.
	 * 
	 * @param _workflow workflow which is currently executed
	 */
	@Override
	public void execute(Workflow _workflow) {
		if (selectedWorkflow != null) {
			_workflow.getProject().stopWorkflowOnRun(selectedWorkflow);
		} else {
			// no selection means stop the workflow this unit is located in
			_workflow.getProject().stopWorkflowOnRun(getWorkflow());
		}

		setDefaultOutputTrigger();
	}

	/**
	 * Deleting the selected workflow resets the selection to 0, so the unit stops its own workflow
	 * again.
	 */
	@Subscribe
	public void receiveWorkflowEvent(OnCoreWorkflowEvent _event) {
		if (_event.cmd == OnCoreWorkflowEvent.WorkflowCommand.DELETE && selectedWorkflow != null
				&& Objects.equals(_event.workflow.getUuid(), selectedWorkflow.getUuid())) {
			inputWorkflow.set(0);
		}
	}
}
