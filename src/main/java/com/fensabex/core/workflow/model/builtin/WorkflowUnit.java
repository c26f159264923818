/*
 * Embeds another workflow of the same project as a single unit. Selecting a workflow through the
 * index port rebuilds this unit's ports from the inner workflow's published inputs and outputs,
 * and each outer/inner pair is recorded in inputMap and outputMap. On execute, values flow from
 * the outer inputs into the published inputs, the inner workflow runs from the published trigger,
 * non-trigger outputs are copied back, and output triggers that turned true in the meantime are
 * fired again. While isLoading is set, selection is deferred until the project reports its
 * workflows restored. postLoadHook then restores the workflow by its stored ID, or offers to
 * recreate it from the stored stamp.
 */
package com.fensabex.core.workflow.model.builtin;

import com.google.common.eventbus.Subscribe;
import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.app.events.OnCoreProjectEvent;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.app.fileio.OCStampCore;
import com.fensabex.core.app.fileio.Stamp;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.IWorkflowObserver;
import com.fensabex.core.workflow.model.Interruptible;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitDefaultTrigger;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.index.IndexPortModel;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 *
 * creates a reference to another workflow and uses the published ports as input/output ports. a
 * workflow-unit will transfer input values to the sub-workflow when it is executed. likewise
 * output values are transferred back when the sub-workflow finished it's execution. therefore
 * workflow-units must publish at least one input-trigger and if the values are needed at least one
 * output-trigger.
 */
@UnitDoc( //
    doc = "creates a reference to another workflow and uses the published ports as input/output"
        + " ports. a workflow-unit will transfer input values to the sub-workflow when it is "
        + "executed. likewise output values are transferred back when the sub-workflow finished "
        + "it's execution. therefore workflow-units must publish at least one input-trigger and "
        + "if the values are needed at least one output-trigger.")
@UnitPluginImpl( //
    name = "Workflow Unit", //
    version = "1.0", //
    uid = 4875897546017961481L)
public class WorkflowUnit extends UnitPlugin //
    implements
    UnitObserver,
    IWorkflowObserver,
    IDialogCallback,
    Interruptible {
  public static final long serialVersionUID = 4875897546017961481L;

  /**
   * Holds the UUID of the selected workflow, written by selectWorkflow. It is hidden in setupPorts
   * and read back by postLoadHook and receiveWorkflowEvent to find the workflow again.
   */
  @StringPortParam(name = "Workflow ID", uid = "wfid", isInput = true)
  public StringPort inputSelectedWorkflowID;

  /**
   * Holds the stamp string written by saveWorkflowData. addNewWorkflow rebuilds the workflow from
   * it when its ID is no longer in the project.
   */
  @StringPortParam(name = "Workflow Data", uid = "wfd_", isInput = true)
  public StringPort inputStampData;

  /**
   * Only changes of this value matter: updateThumbnail flips it on every call, so each call yields
   * a new value whatever the previous one was.
   */
  @BooleanPortParam(name = "thumbnailChangeHandler", uid = "chng", isInput = true)
  public BooleanPort inputImageThumbnailChangePort;
  
  @PortDoc(doc= "Shows a thumbnail of the selected Workflow at the bottom of the Workflow Unit.")
  @BooleanPortParam(name = "Show Workflow Thumbnail", uid = "sthu", isInput = true)
  public BooleanPort showWorkflowThumbnail;

  /**
   * Index into WorkflowModel, where 0 means "No Selection" and i >= 1 is entry i-1 of the filtered
   * workflow list.
   */
  @PortDoc (doc = "Workflow to start.")
  @IndexPortParam(name = "Workflow", uid = "wofl", isInput = true)
  public IndexPort inputWorkflow;

  /**
   * Key is this unit's input port (the reused default input trigger or a clone); value is the
   * matching output port of the inner PublishedInputs.
   */
  private final transient HashMap<Port<?>, Port<?>> inputMap = new HashMap<>();
  /**
   * Key is this unit's output port; value is the matching input port of the inner
   * PublishedOutputs.
   */
  private final transient HashMap<Port<?>, Port<?>> outputMap = new HashMap<>();
  private transient Workflow selectedWorkflow;
  
  /**
   * Collects outer output triggers that became true while the inner workflow ran, via the value
   * listener added in selectWorkflow. execute sets them true again after the data outputs are
   * copied, then empties the list.
   */
  private transient ArrayList<Port<?>> trueTriggerCache = new ArrayList<>();

  /**
   * Set true before the dialog event is posted and cleared by dialogCallback on any answer but
   * YES. It is read right after postEvent returns, so only a callback that has already run by then
   * changes the outcome.
   */
  private boolean shouldAddNewWorkflow;

  /**
   * While true, selectWorkflow and setSelectedInputWorkflow return at once and thumbnail refreshes
   * are skipped; postLoadHook clears it.
   */
  public boolean isLoading;

  public WorkflowUnit() {
    super(JOINABLE);
  }

  public Workflow getSelectedWorkflow() {
    return selectedWorkflow;
  }

  public BooleanPort getImageThumbnailChangePort() {
    return inputImageThumbnailChangePort;
  }

  /**
   * selectWorkflow(null) drops every dynamic port. Clearing the ID and stamp afterwards keeps
   * addNewWorkflowCheck from offering to recreate the old workflow.
   */
  private void clearWorkflow() {
    selectWorkflow(null);
    broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
    inputSelectedWorkflowID.set("");
    inputStampData.set("");
    setName("Workflow Unit");
    updateThumbnail();
  }

  @Override
  public UnitCategory[] getCategories() {
    return new UnitCategory[] {UnitCategory.FLOW_CONTROL};
  }

  @Override
  protected void setupPorts() {
    // The model and the event-bus subscription both need the owning workflow, so a unit not yet in
    // a workflow gets neither. freeInstance undoes the registration.
    if (getWorkflow() != null) {
      inputWorkflow.setModel(new WorkflowModel(getWorkflow()));
      getWorkflow().getProject().getOnCore().registerEventBusSubsriber(this);
    }

    // The ID, stamp and thumbnail-toggle ports carry internal state, so they are hidden
    // everywhere. The thumbnail switch stays visible in the inspector.
    inputSelectedWorkflowID.setIsInspectorVisible(false);
    inputSelectedWorkflowID.setIsWorkflowVisible(false);
    inputStampData.setIsInspectorVisible(false);
    inputStampData.setIsWorkflowVisible(false);
    inputImageThumbnailChangePort.setIsInspectorVisible(false);
    inputImageThumbnailChangePort.setIsWorkflowVisible(false);
    showWorkflowThumbnail.setIsWorkflowVisible(false);

    // Any change of the selected index goes through setSelectedInputWorkflow, which picks, clears
    // or recreates the inner workflow.
    setValueChangeListener(inputWorkflow, _var -> setSelectedInputWorkflow());
  }

  @Override
  public boolean startUp(Workflow _workflow, long _delay) {
    // Forwards start-up to the inner workflow before the unit itself starts.
    if (selectedWorkflow != null) {
      selectedWorkflow.retainRun();
    }
    return super.startUp(_workflow, _delay);
  }

  @Override
  public boolean shutDown(Workflow _workflow) {
    if (selectedWorkflow != null) {
      selectedWorkflow.stopExecution();
    }
    return super.shutDown(_workflow);
  }

  @Override
  public void interrupt() {
    if (selectedWorkflow != null) {
      selectedWorkflow.interrupt();
    }
  }

  public void clearTriggerCache() {
    trueTriggerCache.clear();
  }

  /**
   * Only data ports are copied. Triggers reach the outer ports through the observers added in
   * selectWorkflow and are re-fired from trueTriggerCache.
   */
  public void explicitlySetOutputValues() {
    outputMap.forEach((output, innerOut) -> {
      if (!output.isTrigger()) {
        output.setValueFrom(innerOut);
      }
    });
  }

  /**
   * Runs the inner workflow once for each input port that is the caller's current active trigger.
   * Inputs are copied in, trigger ports that are not firing are forced false, and outputs are then
   * copied back. For example, with outer inputs trigA (current), trigB and x=5, the inner side
   * gets trigA's value, false for trigB and 5 for x.
   */
  @Override
  public void execute(Workflow _workflow) {
    if (selectedWorkflow == null) {
      return;
    }
    // The execution lock is held for the whole trigger loop and released at the end, also when
    // doExecute throws.
    selectedWorkflow.lockExecutionLock();
    // The calling workflow is exposed to the inner one only for this call; the finally block
    // resets it together with the lock.
    selectedWorkflow.otherWorkflowTemp = _workflow;
    
    try {
      for (final Port<?> p : getInputPorts()) {
        if (_workflow.isCurrentTrigger(p) && p.isActiveTrigger()) {
          final Port<?> published_trigger = inputMap.get(p);
          // Cleared before each run so only triggers set during this run are re-fired.
          trueTriggerCache.clear();
          inputMap.forEach((inport, pubPort) -> {
            if (inport.isTrigger() && !_workflow.isCurrentTrigger(inport)) {
              pubPort.setBooleanValue(false);  
            } else {
              pubPort.setValueFrom(inport);
            }
          });
          // Execution starts at the unit that owns the published trigger mapped to the firing
          // input.
          selectedWorkflow.doExecute(published_trigger.getUnitReference(), false);
          // set the output ports to the values of the internally processed
          // output ports. internally connected ports are not updated by
          // observers when working in another workflow. therefore we need
          // explicitly set the port values.
          explicitlySetOutputValues();
        
          // A failure while re-firing triggers is logged and does not stop the loop or skip the
          // unlock.
          try {
            if (!trueTriggerCache.isEmpty()) {
              trueTriggerCache.forEach(port -> port.setBooleanValue(true));
              trueTriggerCache.clear();
            }
          } catch (Exception e) {
            fatal(" --- trueTriggerCache --- ");
            Logging.logException(e);
          }
        }
      }
    } finally {
      selectedWorkflow.otherWorkflowTemp = null;
      selectedWorkflow.unlockExecutionLock();
    }
  }

  @Override
  public void unitUpdated(UnitObserver.ChangeData arg) {
    switch (arg.getType()) {
      case PORTS_REBUILT:
        // Only PORTS_REBUILT from other units is handled, and it triggers a rebuild by reselecting
        // the same workflow. Events whose unit is this one are skipped, so the broadcast at the
        // end of selectWorkflow cannot start another rebuild.
        if (!isLoading && !arg.getUnit().equals(this)) {
          synchronized (this) {
            selectWorkflow(selectedWorkflow);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Rebuilds all ports for _workflow, or removes them when it is null. Passing the already
   * selected workflow is allowed and used by unitUpdated to resync with changed published ports.
   */
  public void selectWorkflow(Workflow _workflow) {
    if (isLoading) {
      debug("is loading...");
      return;
    }
    // Compares with the owning workflow, not the selected one, so a unit can never select the
    // workflow it sits in.
    if (Objects.equals(getWorkflow(), _workflow)) {
      debug("wf already set");
      return;
    }
    if (selectedWorkflow != null) {
      removePortObservers();
      selectedWorkflow.removeWorkflowUnit(this);
      selectedWorkflow.dispose();
      // The default triggers were renamed after inner triggers, so their standard names are
      // restored before remapping.
      getDefaultInputTrigger().setName(UnitDefaultTrigger.DEFAULT_TRIGGER_IN_NAME);
      getDefaultOutputTrigger().setName(UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_NAME);
    }

    // The default input trigger is kept because the next mapping reuses it; every other mapped
    // input is removed.
    inputMap.keySet().forEach(_port -> {
      if (!_port.isDefaultInputTrigger()) {
        removeInput(_port);
      }
    });

    // Iterates over a copy because removeOutput changes the unit's output list.
    final ArrayList<Port<?>> ports = new ArrayList<>(getOutputPorts());

    ports.forEach(_port -> {
      if (!_port.isDefaultOutputTrigger() && !_port.isDefaultFailTrigger()) {
        removeOutput(_port);
      }
    });

    outputMap.values().forEach(_port -> {
      if (_port.isTrigger()) {
        _port.removeObserver(getDefaultOutputTrigger());
      }
    });

    inputMap.clear();
    outputMap.clear();

    selectedWorkflow = _workflow;
    if (selectedWorkflow != null) {
      selectedWorkflow.addWorkflowUnit(this);
      selectedWorkflow.retain();
      setName(selectedWorkflow.getName());
      // Creates a published trigger on either side if none exists, so the loops below always find
      // one to map onto the default triggers.
      checkForTriggers();
      boolean foundInnerTriggerIn = false;
      boolean foundInnerTriggerOut = false;
      Port<?> new_port;
      // The first inner trigger is mapped onto the existing default input trigger under its name;
      // every other port is cloned with its UID. For example, published [trigA, x, trigB] gives
      // the default trigger renamed "trigA" plus clones of x and trigB.
      for (final Port<?> innerInPort : selectedWorkflow.getPublishedInputs().getOutputPorts()) {
        if (innerInPort.isTrigger() && !foundInnerTriggerIn) {
          foundInnerTriggerIn = true;
          new_port = getDefaultInputTrigger();
          new_port.setName(innerInPort.getName());
        } else {
          new_port = innerInPort.clone(innerInPort.getUID());
          addDynamicInput(new_port);
        }
        innerInPort.addObserver(this);
        // Keeps this unit's port name equal to the inner port's name through portNameChanged.
        setNameChangeListener(innerInPort, _var -> portNameChanged(innerInPort));
        inputMap.put(new_port, innerInPort);
      }
      for (final Port<?> innerOutPort : selectedWorkflow.getPublishedOutputs().getInputPorts()) {
        if (innerOutPort.isTrigger() && !foundInnerTriggerOut) {
          foundInnerTriggerOut = true;
          new_port = getDefaultOutputTrigger();
          new_port.setName(innerOutPort.getName());
        } else {
          new_port = innerOutPort.clone(innerOutPort.getUID());
          addDynamicOutput(new_port);
        }
        // Outer output triggers observe their inner trigger. The listener records each one that
        // turns true in trueTriggerCache, at most once per run, for execute to fire again.
        if (new_port.isTrigger()) {
          innerOutPort.addObserver(new_port);
          setValueChangeListener(new_port, var -> {
            if (var.getBooleanValue()) {
              if (!trueTriggerCache.contains(var)) {
                trueTriggerCache.add((Port<?>) var);
              }
            }
          });
          
        }
        innerOutPort.addObserver(this);
        setNameChangeListener(innerOutPort, _var -> portNameChanged(innerOutPort));
        new_port.addObserver(this);
        outputMap.put(new_port, innerOutPort);
      }
      selectedWorkflow.getPublishedInputs().addObserver(this);
      selectedWorkflow.getPublishedOutputs().addObserver(this);
      selectedWorkflow.addObserver(this);
      // Stored so the selection can be found again by postLoadHook after loading.
      inputSelectedWorkflowID.setStringValue(selectedWorkflow.getUuid());
      updateThumbnail();
    }
    // Broadcast also after deselection, so listeners see the ports removed.
    broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
  }

  private void propagateChange() {
    getWorkflow().notifyObserversOnWorkflowUnitChanged(this);
  }

  /**
   * Detaches this unit from the published port holders, their ports and the workflow itself;
   * missing port holders are skipped.
   */
  private void removePortObservers() {
    final PublishedInputs ins = selectedWorkflow.getPublishedInputs();
    final PublishedOutputs outs = selectedWorkflow.getPublishedOutputs();
    if (ins != null) {
      ins.deleteObserver(this);
      ins.getOutputPorts().forEach(port -> port.removeObserver(this));
    }
    if (outs != null) {
      outs.deleteObserver(this);
      outs.getInputPorts().forEach(port -> port.removeObserver(this));
    }
    selectedWorkflow.deleteObserver(this);
  }

  private void checkForTriggers() {
    if (selectedWorkflow != null) {
      boolean triggerPublishedInExists = false;
      boolean triggerPublishedOutExists = false;
      for (final Port<?> port : selectedWorkflow.getPublishedInputs().getOutputPorts()) {
        if (port.isTrigger()) {
          triggerPublishedInExists = true;
          break;
        }
      }
      for (final Port<?> port : selectedWorkflow.getPublishedOutputs().getInputPorts()) {
        if (port.isTrigger()) {
          triggerPublishedOutExists = true;
          break;
        }
      }

      // adding the missing triggers changes the published ports, so it is done synchronized
      synchronized (this) {
        if (!triggerPublishedInExists) {
          selectedWorkflow.getPublishedInputs().createInputTrigger();
        }

        if (!triggerPublishedOutExists) {
          selectedWorkflow.getPublishedOutputs().createOutputTrigger();
        }
      }
    }
  }

  /**
   * Searches the input map first, then the output map, and renames the first outer port whose
   * inner port matches; an unmapped port changes nothing.
   */
  private void portNameChanged(Port<?> _port) {
    for (final Port<?> inmap : inputMap.keySet()) {
      if (inputMap.get(inmap).equals(_port)) {
        inmap.setName(_port.getName());
        return;
      }
    }
    for (final Port<?> outmap : outputMap.keySet()) {
      if (outputMap.get(outmap).equals(_port)) {
        outmap.setName(_port.getName());
        return;
      }
    }
  }

  public void saveWorkflowData() {
    if (selectedWorkflow != null) {
      // Serializes the selected workflow into inputStampData so it can be recreated if it later
      // disappears from the project. Observers are notified even when nothing is selected.
      inputStampData.setStringValue(OCStampCore.stampWorkflows(selectedWorkflow).getStampOutput());
    }
    propagateChange();
  }

  public void updateThumbnail() {
    inputImageThumbnailChangePort.set(!inputImageThumbnailChangePort.get());
  }

  @Override
  public void worklfowUpdated(UpdateData _arg) {
    // Structural changes only refresh the thumbnail, and not during loading. A rename updates this
    // unit's name and the names listed by the model.
    switch (_arg.getType()) {
      case CONNECTION_NEW:
      case CONNECTION_REMOVE:
      case UNIT_NEW:
      case UNIT_REMOVE:
      case WORKFLOW_UNIT_UPDATE:
        if (!isLoading) {
          updateThumbnail();
        }
        break;

      case NAME_CHANGED:
        setName(_arg.getWorkflow().getName());
        inputWorkflow.getModel().fireContentsUpdate();
        break;
      default:
        break;
    }
  }

  /**
   * Null or empty IDs never match; otherwise the project's workflows are scanned for an equal
   * UUID.
   */
  private boolean idExistsInProject(String _selectedWorkflowIDStr) {
    if (_selectedWorkflowIDStr == null || _selectedWorkflowIDStr.isEmpty()) {
      return false;
    }
    for (final Workflow wf : getWorkflow().getProject().getWorkflows()) {
      if (wf.getUuid().equals(_selectedWorkflowIDStr)) {
        return true;
      }
    }
    return false;
  }

  private void setSelectedInputWorkflow() {
    if (isLoading) {
      return;
    }
    // Index 0 is "No Selection". Any other index selects the model entry unless
    // addNewWorkflowCheck takes over; an index past the end yields null and so removes the ports.
    if (inputWorkflow.get() == 0) {
      clearWorkflow();
      return;
    }
    if (!addNewWorkflowCheck()) {
      selectWorkflow((Workflow) inputWorkflow.getModel().getElementAt(inputWorkflow.get()));
    }
  }

  /**
   * All four conditions must hold: stored ID and stamp are present, nothing is selected, and the
   * ID is unknown in the project.
   */
  private boolean addNewWorkflowCheck() {
    if (!inputSelectedWorkflowID.getStringValue().isEmpty() // there really has to be some data
        && !inputStampData.getStringValue().isEmpty() // on our ports...
        && selectedWorkflow == null // but no workflow was found
        && !idExistsInProject(inputSelectedWorkflowID.get())) { // so it really does not exist
      addNewWorkflow();
      return true;
    }
    return false;
  }

  private void addNewWorkflow() {
    shouldAddNewWorkflow = true;
    getWorkflow()
        .getProject()
        .getOnCore()
        .postEvent(new OnCoreDialogRequestEvent(this,
            OnCoreDialogRequestEvent.DialogMessageType.WARNING_MESSAGE,
            OnCoreDialogRequestEvent.DialogOptionType.OK_CANCEL_OPTION,
            "Workflow does not exist",
            "Workflow Unit refers to unknown Workflow.\nWould you like to add it to your project?"));
    if (shouldAddNewWorkflow) {
      // Resolves the stored stamp into the project and uses the first workflow it created.
      // Selection happens only if that workflow's UUID is now found in the project.
      final Stamp stamp = new Stamp(inputStampData.getStringValue());
      OCStampCore.resolveWorkflowStamp(stamp, getWorkflow().getProject(), false, false);
      final Workflow newWorkflow = stamp.getNewWorkflowsRef().get(0);
      if (idExistsInProject(newWorkflow.getUuid())) {
        final WorkflowModel model = (WorkflowModel) inputWorkflow.getModel();
        model.fireContentsUpdate(); // add it to our selectable wf ports
        inputWorkflow.set(model.getIndexOf(newWorkflow));
        selectWorkflow(newWorkflow);
      }
    } else {
      // On refusal the stored ID is dropped and the index is set to "No Selection".
      inputSelectedWorkflowID.set("");
      inputWorkflow.set(0);
    }
  }

  @Override
  public void dialogCallback(OnCoreDialogRequestEvent.DialogResult _status) {
    // Any result other than YES, including a cancel, means the workflow is not added.
    if (_status != OnCoreDialogRequestEvent.DialogResult.YES) {
      shouldAddNewWorkflow = false;
    }
  }

  public void setInputWorkflow(Workflow _workflow) {
    final WorkflowModel model = (WorkflowModel) inputWorkflow.getModel();
    // A workflow missing from the filtered list gets index -1 + 1 = 0, which is "No Selection".
    final int idx = model.getIndexOf(_workflow);
    inputWorkflow.set(idx);
  }

  public String getSelectedWorkflowID() {
    return inputSelectedWorkflowID.get();
  }

  @Override
  public void unitDispose(Unit _unit) {
    // nothing
  }

  @Override
  public void freeInstance() {
    // Reverses the subscription made in setupPorts and releases the selected workflow the same way
    // selectWorkflow does before switching.
    getWorkflow().getProject().getOnCore().unregisterEventBusSubsriber(this);
    if (selectedWorkflow != null) {
      removePortObservers();
      selectedWorkflow.removeWorkflowUnit(this);
      selectedWorkflow.dispose();
    }
    super.freeInstance();
  }

  /**
   * When the selected workflow was deleted, reset the selection.
   */
  @Subscribe
  public void receiveWorkflowEvent(OnCoreWorkflowEvent _event) {
    try {
      switch (_event.cmd) {
        case DELETE:
          // Setting index 0 goes through the value listener like a user deselection. Any exception
          // is logged and not rethrown.
          if (_event.workflow.getUuid().equals(inputSelectedWorkflowID.get())) {
            inputWorkflow.set(0);
          }
          break;
        default:
          break;
      }
    } catch (final Exception e) {
      Logging.logException(e);
    }
  }

  @Subscribe
  public void receiveProjectEvent(OnCoreProjectEvent _event) {
    // Only the restore event that arrives during loading completes the deferred selection.
    if (_event.cmd == OnCoreProjectEvent.ProjectCommand.CORE_WORKFLOWS_RESTORED && isLoading) {
      postLoadHook();
    }
  }

  @Override
  public void postLoadHook() {
    // isLoading is cleared before selecting, because selectWorkflow and setSelectedInputWorkflow
    // return early while it is set.
    if (!isLoading) {
      return;
    }
    isLoading = false;
    // A known ID is turned into a model index and broadcast so the value listener selects it. For
    // an unknown ID, addNewWorkflowCheck may offer recreation; otherwise an error is logged, even
    // when the ID is empty.
    if (idExistsInProject(inputSelectedWorkflowID.get())) {
      final WorkflowModel model = (WorkflowModel) inputWorkflow.getModel();
      final int idx = model
          .getIndexOf(getWorkflow().getProject().getWorkflowWithId(inputSelectedWorkflowID.get()));
      model.fireContentsUpdate(); // add it to our selectable wf ports
      inputWorkflow.set(idx);
      inputWorkflow.broadcastValueChange();
    } else if (!addNewWorkflowCheck()) {
      error("could not find workflow with id: " + inputSelectedWorkflowID.get());
    }
  }

  public Port<?> getShowThumbnailPort() {
    return showWorkflowThumbnail;
  }

  public Port<?> getWorkflowIDPort() {
    return inputSelectedWorkflowID;
  }


  /**
   * The list is recomputed from the project on every call. For example, project [Own, A, B] with
   * neither excluded gives size 3, where index 2 is B and index 0 is null.
   */
  private class WorkflowModel extends IndexPortModel<Workflow> {
    final transient Project project;
    final transient Workflow ownWorkflow;

    public WorkflowModel(Workflow _workflow) {
      project = _workflow.getProject();
      ownWorkflow = _workflow;
    }

    @Override
    public boolean isDynamic() {
      return true; // MUST return true for dynamic port model
    }

    private List<Workflow> workflowFilter() {
      // Excludes the owning workflow and every workflow for which
      // referencedByWorfklowUnitRecursive on the owning workflow returns true.
      return project.getWorkflows()
          .stream()
          .filter(workflow -> !Objects.equals(workflow, ownWorkflow)
              && !ownWorkflow.referencedByWorfklowUnitRecursive(workflow))
          .collect(Collectors.toList());
    }

    @Override
    public int getSize() {
      return workflowFilter().size() + 1; // Add "No Selection"
    }

    @Override
    public Workflow getElementAt(int index) {
      // Index 0 and indexes at or past getSize both yield null.
      if (index == 0) {
        return null;
      }
      if (index >= getSize()) {
        return null;
      }
      return workflowFilter().get(index - 1);
    }

    public int getIndexOf(Workflow _wf) {
      // The owning workflow is never listed and maps to 0, the same as any workflow not found.
      if (_wf == ownWorkflow) {
        return 0;
      }
      return workflowFilter().indexOf(_wf) + 1;
    }

    @Override
    public String getElementNameAt(int _index) {
      // Out-of-range indexes give an empty name instead of failing on the null element.
      if (_index >= getSize()) {
        return "";
      }
      if (_index == 0) {
        return "No Selection";
      }
      return getElementAt(_index).getName();
    }

  }

}
