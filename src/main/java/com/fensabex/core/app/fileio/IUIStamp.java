/*
 * Pairs three stamp methods, which record lists of units, workflows or projects into a given
 * Stamp, with three resolve methods that read a Stamp back. Only unit and workflow resolution take
 * an id map.
 */
package com.fensabex.core.app.fileio;

import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Can create serialized Stamps for given UI-Objects and reinstantiate UI-Objects from Stamps.
 */
public interface IUIStamp {
    void stampUnitNodes(@SuppressWarnings("rawtypes") ArrayList<Unit> _u, Stamp _stamp);

    void stampVisualWorkflows(ArrayList<Workflow> _wfs, Stamp _stamp);

    void stampVisualProject(@SuppressWarnings("rawtypes") ArrayList<Project> _p, Stamp _stamp);

    void resolveUnitNodeStamp(Stamp _s, HashMap<String, String> idMap);

    void resolveVisualWorkflowStamp(Stamp _s, HashMap<String, String> idMap);

    void resolveVisualProjectStamp(Stamp _s);
}
