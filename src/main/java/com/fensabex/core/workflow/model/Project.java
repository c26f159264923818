/*
 * Holds a project's workflows, variables, assets and front end code asset, and starts and stops
 * them together. Start and stop flip the shared isRunning flag, mark the project dirty and post a
 * RUN project event through the application instance, which other methods also use for workflow
 * and update events. Each workflow's run flag decides whether it starts with the project, and
 * changing that flag while the project runs starts or stops the workflow at once. dispose shuts
 * down the front end, stops and disposes every workflow, and then disposes the variables.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.events.OnCoreProjectEvent;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.app.fileio.OCPJSONCoreSerializerDeserializer;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.builtin.VariableUnit;
import com.fensabex.core.workflow.model.scripting.FrontendJavaCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

import javax.annotation.Nullable;

public class Project {

    /**
     * Read by startWorkflows to decide whether the front end code is compiled and run; flipped by
     * toggleRunFrontEndCode.
     */
    public boolean frontEndOnRun;
    private String name;
    private String oncoreVersion;
    private final ArrayList<Variable<?>> variables;
    private final ArrayList<Workflow> workflows;
    private final ArrayList<Asset<?>> assets;
    private Asset<String> frontEndAsset;
    private FrontendJavaCode frontendJavaCode;
    /**
     * location, dirty and onCore are marked transient, so serializers that honour the keyword
     * leave them out.
     */
    private transient File location = null;
    private transient boolean dirty = false;
    private boolean isRunning = false;
    private transient OnCoreApplicationBase onCore;

    public Project(String _projectName, OnCoreApplicationBase _onCore) {
        this(_projectName, null, _onCore);
    }

    /**
     * A null _onCore falls back to the shared application instance, whose version string is
     * recorded as the project's version. The workflows from the given list are added to the
     * project's own list; the list object itself is not kept.
     */
    public Project(String _projectName, ArrayList<Workflow> _wfs, OnCoreApplicationBase _onCore) {

        // fall back to the shared application instance
        if (_onCore == null) {
            _onCore = OnCoreApplicationBase.onCoreInstance();
        }

        workflows = new ArrayList<>();
        assets = new ArrayList<>();
        variables = new ArrayList<>();
        name = _projectName;
        onCore = _onCore;
        oncoreVersion = onCore.getVersionString();

        if (_wfs != null) {
            workflows.addAll(_wfs);
        }

    }

    /**
     * The front end is stopped before the workflows are disposed, and the variables are disposed
     * last.
     */
    public void dispose() {
        // stop all workflows
        // stop front end code
        shutdownFrontend();

        // dispose workflows
        disposeAllWorkflows();

        disposeVariables();
    }

    public OnCoreApplicationBase getOnCore() {
        return onCore;
    }

    public void setOnCore(OnCoreApplicationBase _onCore) {
        onCore = _onCore;
    }

    public void postEvent(Object _evt) {
        onCore.postEvent(_evt);
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    /**
     * Returns the live list, so changes made through it post no update event and leave the dirty
     * flag alone.
     */
    public ArrayList<Variable<?>> getVariables() {
        return variables;
    }

    public int getVariableCount() {
        return variables.size();
    }

    public int getVariableIndex(Variable<?> _variable) {
        return variables.indexOf(_variable);
    }

    /**
     * Counts VariableUnits in every workflow whose variable reference is this exact instance (==
     * rather than equals); for example, one getter and two setters for _var give 3.
     */
    public int getVariableGetterSetterCount(Variable<?> _var) {
        int count = 0;
        for (Workflow wf : workflows) {
            for (Unit u : wf.getUnitsReference()) {
                if (u instanceof VariableUnit) {
                    if (((VariableUnit) u).getVariableRef() == _var) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    public Variable<?> getVariable(int _index) {
        return variables.get(_index);
    }

    /**
     * Returns the first variable with that name; Objects.equals also lets a null name match.
     */
    @Nullable
    public Variable<?> getVariable(String _name) {
        for (Variable<?> var : variables) {
            if (Objects.equals(var.getName(), _name)) {
                return var;
            }
        }

        return null;
    }

    private void disposeVariables() {
        for (Variable<?> v : variables) {
            v.dispose();
        }
        variables.clear();
    }

    public void addVariables(ArrayList<Variable<?>> _variables) {
        for (Variable<?> var : _variables) {
            addVariable(var);
        }
    }

    /**
     * Three outcomes. With no variable of the same uid, the new one is appended. With one of the
     * same uid and type, only its value is copied and nothing is posted. With one of the same uid
     * but another type, the new one is renamed and appended next to it.
     */
    public void addVariable(Variable<?> _variable) {
        if (_variable == null) {
            return;
        }

        // if there is already a variable with the same id....
        Variable<?> existingVar = getvariableByID(_variable.getUID());

        if (existingVar != null) {
            // if the existing variable is of the same type..
            if (existingVar.getType() == _variable.getType()) {
                // just set the value from the newly found variable
                existingVar.setValueFrom(_variable);
            } else {
                // let's find how many variables' name have such a name...
                int count = 0;
                // Counts names that start with the new name rather than exact matches: with
                // "speed" and "speedMax" present, a new "speed" becomes "speed_2".
                for (Variable<?> ev : variables) {
                    if (ev.getName().startsWith(_variable.getName())) {
                        count++;
                    }
                }
                _variable.setName(_variable.getName() + "_" + count);
                // add variable
                variables.add(_variable);
                // trigger update project
                triggerUpdateProjectEvent();
            }
        } else {
            // add variable
            variables.add(_variable);
            // trigger update project
            triggerUpdateProjectEvent();
        }
    }

    public void changeVariableName(Variable<?> _var, String _name) {
        _var.setName(_name);
    }

    /**
     * Replaces the entry in place, keeping its index; no event is posted and the old variable is
     * not disposed.
     */
    public void replaceVariable(Variable<?> _src, Variable<?> _dst) {
        int index = variables.indexOf(_src);

        if (index != -1) {
            variables.set(index, _dst);
        } else {
            Logging.error("could not replaceVariable: variable not found: " + _src.getName());
        }
    }

    public void deleteVariable(Variable _var) {
        if (variables.contains(_var)) {
            variables.remove(_var);
            // trigger update project
            triggerUpdateProjectEvent();
        }
    }

    /**
     * The uid is the low 64 bits of a random UUID. Unlike the other addVariable, this one does no
     * duplicate check and posts no update event. If the factory gives null, nothing is added and
     * null is returned.
     */
    public Variable<?> addVariable(String _name, long type) {
        Variable<?> var = VariableFactory.createVar(type, _name, UUID.randomUUID().getLeastSignificantBits());
        if (var != null) {
            variables.add(var);
        }

        return var;
    }

    public final String serializeVariablesToString() {
        OCPJSONCoreSerializerDeserializer ser = new OCPJSONCoreSerializerDeserializer();
        return ser.serializeVariables(variables);
    }

    private final ArrayList<Variable<?>> variablesFromString(String jsonString) {
        OCPJSONCoreSerializerDeserializer ser = new OCPJSONCoreSerializerDeserializer();
        return ser.deserializeVariables(jsonString);
    }

    /**
     * Whenever the list is non-empty, an update event is posted at the end, even if every variable
     * was merged into an existing one and posted nothing of its own.
     */
    public void setVariablesFromString(String jsonString) {
        ArrayList<Variable<?>> variables = variablesFromString(jsonString);
        if (variables != null) {
            if (!variables.isEmpty()) {
                addVariables(variables);
                // trigger update project
                triggerUpdateProjectEvent();
            }
        }
    }

    /**
     * Skipped when no application instance is set.
     */
    public void triggerUpdateProjectEvent() {
        if (onCore != null) {
            OnCoreProjectEvent evt = new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.UPDATE, this);
            onCore.postEvent(evt);
        }
    }

    public final ArrayList<Workflow> getWorkflows() {
        return workflows;
    }

    /**
     * Any exception during creation or event posting is logged and turns into a null result. New
     * workflows are flagged to run on start, and are started at once if the project is already
     * running.
     */
    @Nullable
    public Workflow createWorkflow(String _name) {

        try {
            Workflow newWf = Workflow.createWorkflow(_name, this);
            OnCoreWorkflowEvent evt =
                    new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.NEW, newWf);
            onCore.postEvent(evt);

            startWorkflowOnRun(newWf);

            setDirty(true);

            return newWf;
        } catch (Exception e) {
            Logging.traceAndPrint("error creating Workflow", e);
            return null;
        }
    }

    public void addWorkflow(Workflow _wf) {
        if (!workflows.contains(_wf)) {
            workflows.add(_wf);
        }
    }

    public void addWorkflows(ArrayList<Workflow> wfs) {
        for (Workflow wf : wfs) {
            addWorkflow(wf);
        }
    }

    public boolean removeWorkflow(Workflow _wf) {
        return workflows.remove(_wf);
    }

    /**
     * The workflow's uuid is the receiver of equals, so a null _id matches nothing.
     */
    @Nullable
    public Workflow getWorkflowWithId(String _id) {
        for (var wf : workflows) {
            if (wf.getUuid().equals(_id)) {
                return wf;
            }
        }
        return null;
    }

    @Nullable
    public Workflow getWorkflowWithName(String _name) {
        for (var wf : workflows) {
            if (Objects.equals(wf.getName(), _name)) {
                return wf;
            }
        }
        return null;
    }

    public Vector<Workflow> getWorkflowsWithName(String _name) {
        Vector<Workflow> v = new Vector<>();
        for (var wf : workflows) {
            if (Objects.equals(wf.getName(), _name)) {
                v.add(wf);
            }
        }
        return v;
    }

    /**
     * A running workflow is stopped before it is disposed and then removed from the list.
     */
    public void disposeWorkflow(Workflow _wf) {
        if (_wf.isExecuting()) {
            _wf.stopExecution();
        }
        _wf.dispose();
        workflows.remove(_wf);
    }

    /**
     * Takes index 0 on each pass because disposeWorkflow removes that workflow from the list.
     */
    private void disposeAllWorkflows() {
        stopWorkflows();
        while (workflows.size() > 0) {
            disposeWorkflow(workflows.get(0));
        }
        workflows.clear();
    }

    public final ArrayList<String> getWorkflowList() {
        ArrayList<String> names = new ArrayList<>();

        for (Workflow wf : workflows) {
            names.add(wf.getName());
        }

        return names;
    }

    /**
     * Clears the workflow's run flag and stops it now only if the project is running; the RUN
     * workflow event is posted either way.
     */
    public void stopWorkflowOnRun(Workflow _wf) {
        _wf.setExecuteOnRun(false);
        if (isRunning) {
            _wf.stopExecution();
        }
        OnCoreWorkflowEvent evt =
                new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.RUN, _wf);
        onCore.postEvent(evt);
    }

    /**
     * Mirror of stopWorkflowOnRun: sets the flag and starts the workflow at once only while the
     * project is running.
     */
    public void startWorkflowOnRun(Workflow _wf) {
        _wf.setExecuteOnRun(true);
        if (isRunning) {
            _wf.startExecution(0);
        }
        OnCoreWorkflowEvent evt =
                new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.RUN, _wf);
        onCore.postEvent(evt);
    }

    /**
     * Does nothing when the project is not running. The flag is cleared before anything is
     * stopped, and the front end is shut down before the workflows.
     */
    public void stopWorkflows() {
        if (!isRunning) return;
        isRunning = false;
        setDirty(true);
        //stop front end
        shutdownFrontend();

        // stop all workflows that are running
        workflows.forEach(workflow -> {
            if (workflow.isExecuting()) {
                workflow.stopExecution();
            }
        });

        // trigger run event
        OnCoreProjectEvent evt =
                new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.RUN, this);
        onCore.postEvent(evt);
    }

    public void shutdownFrontend() {
        if (frontendJavaCode != null) {
            frontendJavaCode.dispose();
            frontendJavaCode = null;
        }
    }

    /**
     * frontEndAsset must be set, since it is read without a check. Null or empty content starts
     * nothing and leaves frontendJavaCode null.
     */
    private void runFrontend() throws Exception {
        // run the frontend java code
        String code = frontEndAsset.getContent();
        if (code != null && !code.isEmpty()) {
            // run
            frontendJavaCode = new FrontendJavaCode();
            frontendJavaCode.compileAndExecute(code);
        }
    }

    /**
     * A failing front end is logged and does not stop the workflows from starting. Only idle
     * workflows flagged to run on start are started, in two passes: first the units of all of
     * them, then their start callables, so no callable fires before every chosen workflow has its
     * units started.
     */
    public void startWorkflows() {
        if (isRunning) return;
        // start front end
        if (frontEndOnRun) {
            try {
                runFrontend();
            } catch (Exception e) {
                Logging.logException("unable to run frontend code: ", e);
            }
        }

        isRunning = true;
        setDirty(true);

        ArrayList<Workflow> doStart = new ArrayList<>();

        // start all workflows
        workflows.forEach(wf -> {
            if (!wf.isExecuting()) {
                if (wf.getExecuteOnRun()) {
                    wf.startUnits(0);
                    doStart.add(wf);
                }
            }
        });

        doStart.forEach(wf -> wf.fireStartCallables(0));

        // trigger run event
        OnCoreProjectEvent evt =
                new OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand.RUN, this);
        onCore.postEvent(evt);
    }

    /**
     * Switches between the two states, asking for a garbage collection after stopping and before
     * starting.
     */
    public void startStopWorkflows() {
        if (isRunning) {
            stopWorkflows();
            //hint the gc to do a sweep as now huge state was freed
            Runtime.getRuntime().gc();
        } else {
            //hint the gc to do a sweep before starting
            Runtime.getRuntime().gc();
            startWorkflows();
        }
    }

    /**
     * Returns null when no workflow has that uuid; otherwise the workflow's own lookup gives the
     * result.
     */
    @Nullable
    public Port<?> findPortByUID(String _workflowUID, String _unitUID, long _portUID) {
        Workflow workflow = getWorkflowWithId(_workflowUID);
        if (workflow == null) {
            return null;
        }

        return workflow.findPortByUID(_unitUID, _portUID);
    }

    public void processPendingConnections() {
        for (Workflow wf : workflows) {
            wf.processPendingConnections();
        }
    }

    public final ArrayList<Asset<?>> getAssets() {
        return assets;
    }

    /**
     * Names are unique: an asset whose name is already taken is dropped without notice, and only a
     * newly added asset marks the project dirty.
     */
    public void addAsset(Asset<?> _asset) {
        if (_asset == null) {
            return;
        }

        // if an asset with the same name exists already,
        // the new one is not added
        Asset<?> theAsset = null;
        for (Asset<?> asset : assets) {
            if (Objects.equals(asset.getName(), _asset.getName())) {
                theAsset = asset;
                break;
            }
        }

        if (theAsset == null) {
            // okay, so it's a new asset
            if (!assets.contains(_asset)) {
                assets.add(_asset);
            }
            theAsset = _asset;
            setDirty(true);
        }
    }

    /**
     * The bulk form skips only assets already in the list by equals, with no name check, and does
     * not mark the project dirty.
     */
    public void addAsset(ArrayList<Asset<?>> _assets) {
        for (Asset<?> asset : _assets) {
            if (!assets.contains(asset)) {
                assets.add(asset);
            }
        }
    }

    /**
     * Removes the first asset with that name; returns false when none matches.
     */
    public boolean removeAsset(String _assetName) {
        Asset<?> asset = getAssetWithName(_assetName);
        if (asset != null) {
            return assets.remove(asset);
        }
        return false;
    }

    @Nullable
    public final Asset<?> getAssetWithId(String _id) {
        for (Asset<?> asset : assets) {
            if (asset.getId().equals(_id)) {
                return asset;
            }
        }
        return null;
    }

    @Nullable
    public final Asset<?> getAssetWithName(String _name) {
        for (Asset<?> asset : assets) {
            if (Objects.equals(asset.getName(), _name)) {
                return asset;
            }
        }
        return null;
    }

    public final ArrayList<String> getAssetList() {
        ArrayList<String> list = new ArrayList<>();
        for (Asset<?> asset : assets) {
            list.add(asset.getName());
        }
        return list;
    }

    public String getOncoreVersion() {
        return oncoreVersion;
    }

    public void setOncoreVersion(String _version) {
        oncoreVersion = _version;
    }

    public boolean hasLocation() {
        return (location != null);
    }

    public File getLocation() {
        return location;
    }

    public void setLocation(File _location) {
        location = _location;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Flips the flag only; no workflow or front end is started or stopped and no event is posted.
     */
    public boolean toggleIsRunning() {
        isRunning = !isRunning;
        return isRunning;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public Asset<String> getFrontEndAsset() {
        return frontEndAsset;
    }

    /**
     * The previous asset is released before the new one is retained. The argument is dereferenced,
     * so it must be non-null.
     */
    public void setFrontEndAsset(Asset<String> _frontEndAsset) {
        if (frontEndAsset != null) {
            frontEndAsset.release();
        }
        frontEndAsset = _frontEndAsset;
        frontEndAsset.retain();
        setDirty(true);
    }

    /**
     * Does nothing when no front end asset is set.
     */
    public void setFrontendContent(String _code) {
        if (frontEndAsset != null) {
            frontEndAsset.setContent(_code);
            setDirty(true);
        }
    }

    public boolean getRunFrontEndCode() {
        return frontEndOnRun;
    }

    public void toggleRunFrontEndCode() {
        frontEndOnRun = !frontEndOnRun;
        setDirty(true);
    }

    /**
     * Linear search that returns the first variable with that uid, or null.
     */
    @Nullable
    public Variable getvariableByID(long _variableUID) {

        for (Variable var : variables) {
            if (var.getUID() == _variableUID) {
                return var;
            }
        }

        return null;
    }
}
