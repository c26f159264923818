package com.fensabex.core.app.events;

import com.fensabex.core.workflow.model.Workflow;

import java.util.HashMap;

/**
 * Announces a workflow change. Only DUPLICATE uses the four-argument constructor, carrying the
 * source, the copy and the id mapping.
 */
public class OnCoreWorkflowEvent {

    public WorkflowCommand cmd;
    public Workflow workflow; // may be null depending on command
    public Workflow originalWorkflow; // may be null depending on command except when DUPLICATE command is used

    public HashMap<String, String> idMap; // may be null depending on command except when DUPLICATE command is used, this holds the mapping old_id -> new_id

    public enum WorkflowCommand {
        NEW, // create a new workflow, send with workflow object
        DUPLICATE, // a workflow has been duplicated, needs origin, target and idMap
        UPDATE, // data has changed (not structurally), sent with workflow object
        DELETE, // the workflow has been deleted, does not send any workflow objects
        RUN, // run the workflow ExecutionContext
        OPEN_EXTERNAL // requests that this workflow gets opened with external editor
    }

    /**
     * Leaves idMap null, so handlers must not read it for commands other than DUPLICATE.
     */
    public OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand _cmd, Workflow _workflow) {
        cmd = _cmd;
        workflow = _workflow;
        originalWorkflow = null;
    }

    /**
     * idMap maps old ids to new ids, letting references inside the copy be redirected.
     */
    public OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand _cmd, Workflow _originalWorkflow, Workflow _workflow, HashMap<String, String> _idMap) {
        cmd = _cmd;
        originalWorkflow = _originalWorkflow;
        workflow = _workflow;
        idMap = _idMap;
    }

}
