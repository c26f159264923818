/*
 * Turns a project into a plain snapshot for JSON (version, run flags, variables, workflows,
 * selected assets and the front-end asset) and builds a new live Project back from such a
 * snapshot. Rebuilding restores variables and assets first, then handles workflows in phases. Each
 * workflow is set up with its variables and units, then a workflows-restored event is posted, then
 * each workflow gets its port connections, leftover references and completion step. Pending
 * connections are processed last, and a running project is stopped and started again.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.events.OnCoreProjectEvent;
import com.fensabex.core.lib.CodeTimer;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Asset;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Stream;

public class ProjectReflector
  implements IReflectable<Project>
{

  @JsonProperty
  public String oncoreVersion;

  @JsonProperty
  public boolean isRunning;

  @JsonProperty
  public boolean frontEndOnRun;

  @JsonProperty
  public ArrayList<VariableReflector> variables;

  @JsonProperty
  public ArrayList<WorkflowReflector> workflows;

  @JsonProperty
  public ArrayList<AssetReflector> assets;

  @JsonProperty
  public AssetReflector frontEndAsset;

  public ProjectReflector ()
  {

  }

  public ProjectReflector ( Project _project )
  {
    this ();

    this.oncoreVersion = _project.getOncoreVersion ();
    this.isRunning     = _project.isRunning ();
    this.frontEndOnRun = _project.frontEndOnRun;

    this.variables = new ArrayList<> ();
    _project.getVariables ().forEach (_variable -> this.variables.add (new VariableReflector (_variable)));

    this.workflows = new ArrayList<> ();
    _project.getWorkflows ().forEach (_workflow -> this.workflows.add (new WorkflowReflector (_workflow)));

    this.assets = new ArrayList<> ();
    _project.getAssets ().forEach (_asset -> {
      // Only file assets, and string assets that something references, go into the snapshot;
      // unreferenced string assets are dropped and do not come back on load.
      if( _asset.isFile () || (_asset.isString () && _asset.isReferenced ()) )
      {
        this.assets.add (new AssetReflector (_asset));
      }
    });

    // The front-end asset is always wrapped, so it is written even when the assets list above
    // leaves it out.
    this.frontEndAsset = new AssetReflector (_project.getFrontEndAsset ());
  }

  @Override
  public ProjectReflector create ()
  {
    return new ProjectReflector ();
  }

  @Override
  public Project createInstance ()
  {
    // The new project has an empty name and is bound to the application's single core instance;
    // resolveToNew fills in everything else.
    return new Project ("", OnCoreApplicationBase.onCoreInstance ());
  }

  @Override
  public Project resolveToNew ()
  {
    // Without a file, the rebuilt project has a null location.
    return resolveToNew (null);
  }

  public Project resolveToNew ( File _location )
  {
    Project project = this.createInstance ();

    project.setOncoreVersion (this.oncoreVersion);
    project.setLocation (_location);

    // The project offers only toggles, so each flag is flipped only when it differs. A saved false
    // never switches a flag off, so the new project's default stays in that case.
    if( this.isRunning && !project.isRunning () )
    {
      project.toggleIsRunning ();
    }

    if ( this.frontEndOnRun && !project.getRunFrontEndCode ())
    {
      project.toggleRunFrontEndCode ();
    }

    // Lists can be null when the JSON omits them, so each one is checked before use.
    if( this.variables != null )
    {
      this.variables.forEach (_variableReflector -> project.addVariable (_variableReflector.resolveToNew ()));
    }

    if( this.assets != null )
    {
      this.assets.forEach (_assetReflector -> project.addAsset (_assetReflector.resolveToNew ()));
    }

    if( this.frontEndAsset != null )
    {
      // The front-end asset is assumed to hold a String; the cast is unchecked.
      project.setFrontEndAsset ((Asset<String>) this.frontEndAsset.resolveToNew ());
    }

    if( this.workflows != null )
    {
      // parallel loading is switched off
      final boolean doParallel = false;

      double timeinit = CodeTimer.measureMillis (() ->{
      if( doParallel )
      {
      try (Stream<WorkflowReflector> stream = this.workflows.parallelStream ())
      {
          stream.forEach (_workflowReflector -> {
            Workflow wf = _workflowReflector.resolveSetupWorkflow (project);

            project.addWorkflow (wf);

            _workflowReflector.resolveVariables();
            _workflowReflector.resolveUnits();
          });
        }
      }
      else
      {
        // Each workflow is added to the project before its variables and units are resolved, since
        // resolveSetupWorkflow receives the project.
        this.workflows.forEach (_workflowReflector -> {
          project.addWorkflow (_workflowReflector.resolveSetupWorkflow (project));
          _workflowReflector.resolveVariables();
          _workflowReflector.resolveUnits();
        });
      }}
      );
      // The logged figure is the time of the setup phase in milliseconds, as returned by
      // CodeTimer.measureMillis.
      Logging.info("workflows: variable, units: " + timeinit);

      // The restored event fires only after every workflow is set up and before any port
      // connection is resolved.
      double wfrestored = CodeTimer.measureMillis (() ->
        OnCoreApplicationBase.onCoreInstance ().postEvent(new OnCoreProjectEvent (OnCoreProjectEvent.ProjectCommand.CORE_WORKFLOWS_RESTORED, project))
      );
      Logging.info("restored: " + wfrestored);

      double connectionsEnd = CodeTimer.measureMillis (() -> {
        if( doParallel )
        {
          resolvePortConnectionsInParallel ();
          this.workflows.forEach (_workflowReflector -> _workflowReflector.resolveWorkflowDone (project));
        }
        else
        this.workflows.forEach (_workflowReflector -> {
          // Per workflow, the order is: connect ports, resolve what is still unresolved, then mark
          // the workflow done for the project.
          _workflowReflector.resolvePortConnections();
          _workflowReflector.resolveUnresolved();

          _workflowReflector.resolveWorkflowDone (project);
        });
      });
      Logging.info("connections, end: " + connectionsEnd);
    }

    // Connections left pending by any workflow are processed only once all workflows have finished
    // their phases.
    project.processPendingConnections ();

    // A project restored as running has its workflows stopped and then started, so they run on the
    // fully wired graph.
    if( project.isRunning () )
    {
      project.stopWorkflows();
      project.startWorkflows();
    }

    return project;
  }

  private void resolvePortConnectionsInParallel ()
  {
    try (Stream<WorkflowReflector> stream = this.workflows.parallelStream ())
    {
      stream.forEach (_workflowReflector -> {
        _workflowReflector.resolvePortConnections();
        _workflowReflector.resolveUnresolved();
      });
    }
    catch (Exception _e)
    {
      Logging.logException (_e);
    }
  }
}
