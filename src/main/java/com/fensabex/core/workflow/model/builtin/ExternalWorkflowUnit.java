/*
 * Embeds another workflow file as a single unit. Setting the Workflow Name input loads that
 * workflow and mirrors its published inputs and outputs as ports of this unit, wired by observers
 * in both directions. A directory watcher reloads the file when it changes and drops it when it is
 * deleted. startUp, shutDown and execute forward to the inner workflow. removeWorkflow undoes all
 * of this and runs before every reload and on dispose.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.fileio.FileFormat;
import com.fensabex.core.lib.DirectoryWatcher;
import com.fensabex.core.lib.DirectoryWatcherListener;
import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitInspectorAction;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

@UnitDoc(doc = "Load external Workflow")
@UnitPluginImpl(name = "External Workflow", version = "1.0", uid = -1922601333051290946L)
public class ExternalWorkflowUnit extends Unit implements DirectoryWatcherListener {

    public static final long serialVersionUID = -1922601333051290946L;

    @StringPortParam(name = "Workflow Name", uid = "wfnm", isInput = true)
    public StringPort inputWorkflowName;

    /**
     * Null whenever no workflow is loaded; every lifecycle method checks it before forwarding.
     */
    private Workflow workflowRef = null;

    private DirectoryWatcher directoryWatcher;

    /**
     * Only the cloned dynamic ports, so that removeWorkflow can remove them again. The reused
     * default input and output triggers are never added here.
     */
    private ArrayList<Port<?>> ports = new ArrayList<Port<?>>();
    /**
     * Filled by the value listeners on mirrored output triggers during one inner run and emptied
     * at the start and end of execute.
     */
    private ArrayList<Port<?>> trueTriggerCache = new ArrayList<Port<?>>();
    private Path workflowPath;

    private final UnitInspectorAction openWorkflowAction =
            new UnitInspectorAction("Open Workflow", "Open external Workflow for editing") {

        @Override
        public boolean perform(final Unit _unit) {
            ExternalWorkflowUnit.this.info("open workflow...");
            return true;
        }
    };


    @Override
    public UnitInspectorAction[] getInspectorActions() {
        return new UnitInspectorAction[]{openWorkflowAction};
    }

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.NONE};
    }


    @Override
    public void setupPorts() {

        // Reloading is driven only by changes to the name input, so the inner workflow and its
        // ports are rebuilt each time the name is set.
        setValueChangeListener(inputWorkflowName, _var -> loadWorkflow());
    }


    @Override
    public boolean startUp(final Workflow _workflow, final long _delay) {

        // Starts the inner workflow before this unit's own startup, with no delay regardless of
        // _delay.
        if (workflowRef != null) {

            Logging.info("---- start execution of: " + workflowRef.getName());
            workflowRef.startExecution(0);
        }

        return super.startUp(_workflow, _delay);
    }

    @Override
    public boolean shutDown(final Workflow _workflow) {
        if (workflowRef != null) {

            // Stops the inner workflow before the base shutdown of this unit.
            workflowRef.stopExecution();
        }
        return super.shutDown(_workflow);
    }


    @Override
    public void dispose() {

        // Releases the mirrored ports, the inner workflow and the watcher before the base class
        // disposes the unit.
        removeWorkflow();
        super.dispose();
    }

    private void removeWorkflow() {
        // Each dynamic port is removed from the side it was added to. Ports with neither flag are
        // dropped from the list without being removed.
        ports.forEach(
                _port -> {

                    if (_port.isOutput()) {

                        removeOutput(_port);
                    }
                    else if (_port.isInput()) {

                        removeInput(_port);
                    }
                }
        );

        ports.clear();

        if (workflowRef != null) {

            // The default input trigger is reused, so it stops feeding the old inner trigger.
            workflowRef.getPublishedInputs().getOutputPorts().forEach(getDefaultInputTrigger()::removeObserver);
            // Disposed only after the observers are detached, and then nulled so later calls to
            // startUp, shutDown and execute skip it.
            workflowRef.dispose();
            workflowRef = null;
        }
        if (directoryWatcher != null) {

            directoryWatcher.stop();
            directoryWatcher = null;
        }
        // Cleared so that watcher events still arriving match nothing in fileDeleted and
        // fileModified.
        workflowPath = null;
    }

    private void loadWorkflow() {

        // An empty name releases the ports, inner workflow, watcher and path of a workflow that
        // was loaded before.
        if (inputWorkflowName.get().isEmpty()) {

            removeWorkflow();
            return;
        }
        // Appends the workflow suffix only when it is missing, so "pump" becomes "pump." plus the
        // suffix, while a name that already ends in it is used unchanged.
        final String wfname = (inputWorkflowName.get().endsWith("." + FileFormat.FILE_SUFFIX_WF)
                ? inputWorkflowName.get()
                : inputWorkflowName.get() + "." + FileFormat.FILE_SUFFIX_WF);
        final String path = FileUtils.checkPath(wfname, getWorkflow());

        // Runs after the path is worked out but before loading, so a reload always starts with no
        // ports, inner workflow or watcher left from the previous load.
        removeWorkflow();

        workflowRef =
                OnCoreApplicationBase.onCoreInstance().loadWorkflow(path, getWorkflow().getProject());

        if (workflowRef != null) {

            if (workflowRef.getProject() == null) {

                // if the loaded workflow is not in a project, use the project
                //      of its container workflow
                workflowRef.setProject(getWorkflow().getProject());
            }

            // Input Ports
            boolean found_inner_trigger_in = false;
            boolean found_inner_trigger_out = false;
            // The inner workflow's published inputs are its output ports, because they feed its
            // inner units. Each one gets an outer input port of this unit that observes into it.
            for (final Port<?> inner_in_port : workflowRef.getPublishedInputs().getOutputPorts()) {

                Port<?> new_port;
                // Only the first inner input trigger is mapped to this unit's own default input
                // trigger, taking its name. Any later trigger becomes a cloned dynamic input like
                // a data port.
                if (inner_in_port.isTrigger() && !found_inner_trigger_in) {

                    found_inner_trigger_in = true;
                    new_port = getDefaultInputTrigger();
                    new_port.setName(inner_in_port.getName());
                }
                else {

                    // The clone keeps the inner port's UID, so a reload of the same file gives the
                    // outer ports the same UIDs as before.
                    new_port = inner_in_port.clone(inner_in_port.getUID());
                    addDynamicInput(new_port);

                    ports.add(new_port);
                }
                // The outer port pushes its values into the inner port, and this unit also
                // observes it.
                new_port.addObserver(inner_in_port);
                new_port.addObserver(this);
            }

            // Output Ports
            for (final Port<?> inner_out_port : workflowRef.getPublishedOutputs().getInputPorts()) {

                Port<?> new_port;
                if (inner_out_port.isTrigger() && !found_inner_trigger_out) {

                    // first trigger port belongs to default
                    found_inner_trigger_out = true;

                    // The first inner output trigger drives this unit's own default output trigger
                    // instead of a new port, and it is not added to ports.
                    new_port = getDefaultOutputTrigger();
                }
                else {

                    new_port = inner_out_port.clone(inner_out_port.getUID());
                    addDynamicOutput(new_port);

                    ports.add(new_port);
                }

                // The inner port pushes its values out to the outer port, the reverse of the input
                // wiring.
                inner_out_port.addObserver(new_port);

                // remember output triggers that turned true during inner execution
                if (new_port.isTrigger()) {

                    // When an outer trigger becomes true during the inner run, it is recorded once
                    // so execute can set it true again after doExecute returns.
                    setValueChangeListener(new_port, _var -> {

                        if (_var.getBooleanValue() && !trueTriggerCache.contains(_var)) {

                            trueTriggerCache.add((Port<?>) _var);
                        }
                    });
                }
                new_port.addObserver(this);
            }

            // When the name is changed while this unit is already running, the new inner workflow
            // is started at once, because startUp will not be called again.
            if (isStartedUp()) {

                workflowRef.startExecution(0);
            }

            // watch external workflow file for modifications
            final Path wf_folder = Paths.get(path).getParent();
            // Watches the whole parent folder for modify and delete events. fileModified and
            // fileDeleted then keep only events for this file.
            directoryWatcher =
                    new DirectoryWatcher(wf_folder, DirectoryWatcher.MODIFY | DirectoryWatcher.DELETE);
            directoryWatcher.addListener(this);
            directoryWatcher.start();
            info("started directory watcher on: " + wf_folder.toFile().getAbsolutePath());

            // information about the workflow file
            workflowPath = Paths.get(path);

            setName(workflowRef.getName());

            // Tells observers that the port set changed, after every port, the watcher and the new
            // name are in place.
            broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
        }
    }

    @Override
    public void fileCreated(final Path path) {

        // not needed
    }

    @Override
    public void fileDeleted(final Path path) {

        // Path.endsWith compares whole name elements, so a stored path of /flows/pump.wf matches
        // an event path pump.wf but not ump.wf.
        if (workflowPath != null && workflowPath.endsWith(path)) {

            debug("external workflow was deleted: " + workflowPath);
            removeWorkflow();

            broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
        }
    }

    @Override
    public void fileModified(final Path path) {

        if (workflowPath != null && workflowPath.endsWith(path)) {
            // fixme do this in background
            debug("reloading external workflow: " + workflowPath);
            // Reloads on the watcher's callback thread. loadWorkflow first removes the old
            // workflow, which also stops and replaces this watcher.
            loadWorkflow();
        }
    }

    @Override
    public void execute(final Workflow _workflow) {

        if (workflowRef != null) {

            // Cleared before the run so that only triggers that turn true during this execution
            // are replayed.
            trueTriggerCache.clear();
            // Runs the inner workflow synchronously from its published inputs, so it returns only
            // after the inner flow has finished.
            workflowRef.doExecute(workflowRef.getPublishedInputs(), true);
            try {

            
                if (!trueTriggerCache.isEmpty()) {
    
                    // Sets each recorded outer trigger true again after the inner run, in the
                    // order it first became true. Any exception is logged and does not stop the
                    // default trigger below.
                    trueTriggerCache.forEach(_port -> _port.setBooleanValue(true));
                    trueTriggerCache.clear();
                }
            }
            catch (Exception e) {
    
                fatal(" --- trueTriggerCache --- ");
                Logging.logException(e);
            }
        }
        // set the default output trigger for this unit
        setDefaultOutputTrigger();
    }

    public Workflow getWorkflowRef() {
        return workflowRef;
    }
}
