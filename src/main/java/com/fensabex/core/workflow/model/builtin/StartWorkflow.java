package com.fensabex.core.workflow.model.builtin;

import com.google.common.eventbus.Subscribe;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.lib.Logging;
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
import java.util.stream.Collectors;

/**
* Starts a given workflow
*/
@UnitDoc(doc = "Starts a given workflow.")
@UnitPluginImpl(
    name = "Start Workflow",
    version = "1.0",
    uid = 1427283160834390419L)
  public class StartWorkflow extends Unit {

    /**
     * The value matches the uid in the plugin annotation.
     */
    protected static final long serialVersionUID = 1427283160834390419L;

    // Mark ports which must be present and visible on the unit
    @PortDoc(doc = "Workflow to start.")
    @IndexPortParam(isInput = true, name = "Workflow", uid = "wkfl")
    public IndexPort inputWorkflow;

    /**
     * Holds the workflow resolved from the index; it stays null for "No Selection" and is
     * refreshed only by the value change listener.
     */
    private Workflow selectedWorkflow;

    /**
     * Index 0 is a placeholder for no selection, so real workflows sit at index+1. With two
     * workflows left after filtering, the size is 3 and index 2 maps to the second one.
     */
    private class WorkflowModel extends IndexPortModel<Workflow> {
        final transient Project project;
        final transient Workflow ownWorkflow;

        public WorkflowModel(Workflow _workflow) {
            this.project = _workflow.getProject();
            this.ownWorkflow = _workflow;
        }

        @Override
        public boolean isDynamic() {
            return true;
        }

        /**
         * Returns a filtered list of workflows
         * A workflow is filtered out if it is either this workflow, or it references this workflow recursively
         */
        private List<Workflow> workflowFilter() {
            // Filter workflows which are recursive or point to this workflow
            return project.getWorkflows().stream().filter(
                workflow -> !Objects.equals(workflow, ownWorkflow)
                && !(ownWorkflow.referencedByWorfklowUnitRecursive(workflow)))
                .collect(Collectors.toList());
        }

        @Override
        public int getSize() {
            // The list is filtered again on every call because the model is dynamic and the
            // project's workflows can change.
            return workflowFilter().size() + 1;
        }

        @Override
        public Workflow getElementAt(int index) {
            if (index == 0) {
                return null;
            }

            // An index past the end yields null instead of throwing.
            if (index >= getSize()) {
                return null;
            }

            return workflowFilter().get(index - 1);
        }

        public int getIndexOf(Workflow _wf) {
            // The own workflow is never in the list, so it maps to the no-selection index.
            if (_wf == ownWorkflow) {
                return 0;
            }

            // A workflow that is filtered out gives indexOf -1, and adding 1 turns that into index
            // 0, the same as no selection.
            return workflowFilter().indexOf(_wf) + 1;
        }

        @Override
        public String getElementNameAt(int _index) {
            if (_index >= getSize()) {
                return "";
            }

            if (_index == 0) {
                return "No Selection";
            }

            return getElementAt(_index).getName();
        }
    }

    /**
     * @return The category to which this unit belongs
     * 
     * Returns the category for this unit. This value is mainly used by the UI to show the unit in the toolbox
     * The category should always be the most specific one available!
     */
    @Override
    public UnitCategory[] getCategories() {
      return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
    }


    /**
     * Initialize the unit's ports.
     */
    @Override
    public void setupPorts() {
        // A unit not yet placed in a workflow gets no model and no event subscription.
        if (getWorkflow() != null) {
            inputWorkflow.setModel(new WorkflowModel(getWorkflow()));

            // register for workflow events (delete handling)
            getWorkflow().getProject().getOnCore().registerEventBusSubsriber(this);
        }

        // Set inputPort's value change listener once and never remove it, it should be active for the whole lifetime of this Unit.
        setValueChangeListener(inputWorkflow, _var -> selectedWorkflow = (Workflow) inputWorkflow.getModel().getElementAt(inputWorkflow.get()));
    }


    /**
     * Execute method. This method is called while the workflow runs.
     * @param _workflow  workflow which is currently executed
     */
    @Override
    public void execute(Workflow _workflow) {
        // With no selection the unit starts nothing but still fires its output trigger.
        if (selectedWorkflow != null) {
            _workflow.getProject().startWorkflowOnRun(selectedWorkflow);
        }
        setDefaultOutputTrigger();
    }

    @Subscribe
    public void receiveWorkflowEvent(OnCoreWorkflowEvent _event) {
        try {        
            switch (_event.cmd) {
            case DELETE:
                // Deleting the selected workflow resets the index to 0; the value change listener
                // then clears selectedWorkflow.
                if (selectedWorkflow != null 
                    && Objects.equals(_event.workflow.getUuid(), selectedWorkflow.getUuid())) {
                    // set input back to no selection
                    inputWorkflow.set(0);
                }
                break;
                
            default:
                break;
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so a failure here cannot break the event bus
            // dispatch.
            Logging.logException(e);
        }
    }
}
