/*
 * Holds a Jackson-serializable snapshot of a Workflow and rebuilds a new Workflow from it. The
 * constructor copies the uuid, name, flags, variables, units and port connections, wrapping each
 * item in its own reflector. Loading runs `resolveToNew`, which keeps the workflow being built in
 * `workflowRef` so the later steps can add to it. Unit reflectors are given `unresolvedPorts`, and
 * those ports are resolved only after all units and connections exist. `resolveWorkflowDone` is a
 * separate, later call that attaches the project and announces the workflow.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.events.OnCoreProjectEvent;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.PortConnection;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Stream;

public class WorkflowReflector implements IReflectable<Workflow> {
  @JsonProperty
  public String                             uuid;
  @JsonProperty
  public String                             name;
  @JsonProperty
  public boolean                            executeOnRun;
  @JsonProperty
  public boolean                            isLocked;
  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ArrayList<VariableReflector>       variables;
  @JsonProperty
  public ArrayList<UnitReflector>           units;
  @JsonProperty
  public ArrayList<PortConnectionReflector> portConnections;
  
  
  /**
   * Resolves each pending port without keeping the original (`_keepOriginal` false).
   */
  public static void resolveUnresolved(List<PortReflector> _unresolvedPorts) {
    resolveUnresolved(_unresolvedPorts, false);
  }
  public static void resolveUnresolved(List<PortReflector> _unresolvedPorts, boolean _keepOriginal) {
    // An empty list skips the loop; otherwise each port is resolved against its own `unitRef`.
    if(!_unresolvedPorts.isEmpty()) {
      _unresolvedPorts.forEach(_portReflector -> _portReflector.resolveToUnit(_portReflector.unitRef, _keepOriginal));
    }
  }

  /** used while loading to be able to resolve later on */
  @JsonIgnore
  ArrayList<PortReflector> unresolvedPorts = new ArrayList<PortReflector>();
  
  /** used while loading to store while the unit resolving is in project->workflow context */
  @JsonIgnore
  Workflow workflowRef;
  
  
  public WorkflowReflector() {
    super();
  }
  
  /**
   * Each collection is rebuilt from the workflow, so an empty workflow list gives an empty list
   * here, not null.
   */
  public WorkflowReflector(Workflow _workflow) {
    this();
    
    uuid = _workflow.getUuid();
    name = _workflow.getName();
    executeOnRun = _workflow.getExecuteOnRun();
    isLocked = _workflow.isLocked();
    
    variables = new ArrayList<VariableReflector>();
    _workflow.getVariables().forEach(_variable -> {
      variables.add(new VariableReflector(_variable));
    });
    units = new ArrayList<UnitReflector>();
    _workflow.getUnitsReference().forEach(_unit -> {
      units.add(new UnitReflector(_unit));
    });
    portConnections = new ArrayList<PortConnectionReflector>();
    _workflow.getPortConnections().forEach(_portConnection -> {
      portConnections.add(new PortConnectionReflector(_portConnection));
    });
  }

  @Override
  public IReflectable<?> create() {
    return new WorkflowReflector();
  }
  @Override
  public Workflow createInstance() {
    try {
      return Workflow.createWorkflow("", null);
    }
    catch (Exception _e) {
      Logging.logException(_e);
    }
    return null;
  }
  @Override
  public Workflow resolveToNew() {
    return resolveToNew(null, false);
  }
  public Workflow resolveToNew(boolean _keepOriginal) {
    return resolveToNew(null, _keepOriginal);
  }
  public Workflow resolveToNew(Project _project) {
    return resolveToNew(_project, false);
  }
  /**
   * Order matters: the workflow must exist before variables and units are added, units must exist
   * before port connections refer to them, and pending ports are resolved last. _project is set on
   * the workflow before its units are restored.
   */
  public Workflow resolveToNew(Project _project, boolean _keepOriginal) {
    // Sets `workflowRef`, which `resolveVariables`, `resolveUnits` and `resolvePortConnections`
    // need; each of them does nothing while it is null.
    Workflow wf = resolveSetupWorkflow(_project);
    
    resolveVariables();
    resolveUnits(_keepOriginal);

    // Posted with a null payload once the units exist but before any port connection is restored.
    OnCoreApplicationBase.onCoreInstance().postEvent(new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.CORE_WORKFLOWS_RESTORED, null));

    resolvePortConnections();
    
    // Resolves the ports gathered while the units were being restored.
    resolveUnresolved();
    
    return wf;
  }

  /**
   * Uses the one-argument overload, so the ports are resolved with `_keepOriginal` false whatever
   * was passed to `resolveToNew`.
   */
  public void resolveUnresolved() {
    resolveUnresolved(unresolvedPorts);
  }


  /**
   * Creates an empty workflow, copies the scalar fields onto it and stores it in `workflowRef` for
   * the later steps.
   */
  public Workflow resolveSetupWorkflow() {
    Workflow workflow = createInstance();
    workflow.setUuid(uuid);
    workflow.setName(name);
    workflow.setExecuteOnRun(executeOnRun);
    workflow.setLocked(isLocked);
    workflowRef = workflow;
    return workflowRef;
  }

  public Workflow resolveSetupWorkflow(Project _project) {
    resolveSetupWorkflow();
    workflowRef.setProject(_project);
    return workflowRef;
  }
  
  
  public void resolveVariables() {
    // `variables` may be null after loading, because it is only written when non-null.
    if(workflowRef != null && variables != null) {
      variables.forEach(_variableReflector -> workflowRef.addVariable(_variableReflector.resolveToNew()));
    }
  }
  

  public void resolveUnits() {
    resolveUnits(false);
  }
  /**
   * Each unit reflector gets the workflow and the shared `unresolvedPorts` list, plus `true` and
   * the caller's `_keepOriginal`.
   */
  public void resolveUnits(boolean _keepOriginal) {
    if(workflowRef != null && units != null) {
      final boolean doParallel = false; // uses parallel stream execution
      if(doParallel) {
        ConcurrentLinkedDeque<Unit> allUnits = new ConcurrentLinkedDeque<Unit>();
        try(Stream<UnitReflector> stream = units.parallelStream()) { // parallelStream
          stream.forEach(_unitReflector -> {
            _unitReflector.resolveToNew(workflowRef, allUnits, unresolvedPorts, true, _keepOriginal);
          });
        }
        catch (Exception _e) {
          Logging.logException(_e);
        }
        allUnits.forEach(_unit -> workflowRef.addUnit(_unit));
      }
      else {
        // The null passed here stands in the place of the deque that the parallel branch collects
        // units into.
        units.forEach(_unitReflector -> {
          _unitReflector.resolveToNew(workflowRef, null, unresolvedPorts, true, _keepOriginal);
        });
      }
    }
  }
  
  
  public void resolvePortConnections() {
    // Connections are resolved against the units already restored in `workflowRef`, so this must
    // run after `resolveUnits`.
    if(workflowRef != null && portConnections != null) {
      final boolean doParallel = false; // uses parallel stream execution
      if(doParallel) {
        ConcurrentLinkedDeque<PortConnection> allPcs = new ConcurrentLinkedDeque<PortConnection>();
        try(Stream<PortConnectionReflector> stream = portConnections.parallelStream()) {
          stream.forEach(_pc -> {
            _pc.resolveToNew(workflowRef, allPcs);
          });
        }
        catch (Exception _e) {
          Logging.logException(_e);
        }
        allPcs.forEach(_portConnection -> {
          workflowRef.getPortConnections().add(_portConnection);
          workflowRef.notifyObserversOnNewPortConnection(_portConnection);
        });
      }
      else {
        portConnections.forEach(_portConnectionReflector -> _portConnectionReflector.resolveToNew(workflowRef, null));
      }
    }
  }
  
  
  /**
   * Not called from `resolveToNew`. It sets the project again and posts a NEW workflow event; it
   * does nothing if no workflow was set up.
   */
  public void resolveWorkflowDone(Project _project) {
    if(workflowRef != null) {
      workflowRef.setProject(_project);
      OnCoreApplicationBase.onCoreInstance().postEvent(new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.NEW, workflowRef));
    }
  }
  
}
