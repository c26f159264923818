package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

/**
* Logs and outputs the name of the current thread.
*/
@UnitPluginImpl(
    name = "Print Thread",
    version = "1.0",
    uid = -4149274009888578509L,
    defaultInputTriggerUid = "trg1",
    defaultOutputTriggerUid = "trg2")

  public class PrintThreadUnit extends Unit {

    /**
     * The value matches the uid in the plugin annotation.
     */
    protected static final long serialVersionUID = -4149274009888578509L;

    // Mark ports which must be present and visible on the unit
    @AnyPortParam(isInput = true, name = "Input", uid = "inpu")
    public AnyPort inputAny;

    @StringPortParam(isOutput = true, name = "Thread Name", uid = "name")
    public StringPort outputThreadName;


    /**
     * @return The categories to which this unit belongs
     *
     * Return the category for this unit. This value is mainly used by the UI to show the unit in the toolbox
     * The category should always be the most specific one available!
     * For the actual constants see @see UnitCategory
     */
    @Override
    public UnitCategory[] getCategories() {
      // Listed under flow control rather than data, even though the unit only reports a thread
      // name.
      return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
    }


    /**
     * Initialize the unit's ports.
     */
    @Override
    protected void setupPorts() {
      // register input change listener
      setInputValueChangeListener(_var -> info(Thread.currentThread().getName()));
    }


    /**
     * Execute method. This method is called while the workflow is running.
     *
     * @param _workflow  workflow which is currently executed
     */
    @Override
    public void execute(Workflow _workflow) {
      // Logs at debug level, while the input change listener logs at info, so the two paths can
      // show up differently depending on the configured level.
      debug(Thread.currentThread().getName());
      // Reads the thread name at execution time, so the output shows the thread that ran the unit,
      // not the one that built it.
      outputThreadName.set(Thread.currentThread().getName());

      // trigger default output trigger
      setDefaultOutputTrigger();
    }
}
