package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

/**
* The Print String Unit prints the input string to the log.
*/
@UnitDoc(doc = "The Print String Unit prints the input string to the log.")
@UnitPluginImpl(
    name = "Print String",
    version = "1.0",
    uid = 8416687325371599L,
    defaultInputTriggerUid = "trg1",
    defaultOutputTriggerUid = "trg2")

  public class PrintString extends Unit {

    /**
     * The value matches the uid in the plugin annotation, so both identify the same unit type.
     */
    protected static final long serialVersionUID = 8416687325371599L;

    // Mark ports which must be present and visible on the unit
    @PortDoc(doc = "String to print")
    @StringPortParam(isInput = true, name = "String", uid = "str_")
    public StringPort stringPort;

    @PortDoc(doc = "Print direct flag: if set, prints \"String\" on every change without the need for a trigger")
    @BooleanPortParam(isInput = true, name = "Print Direct", uid = "idrc")
    public BooleanPort inputDirect;

    @PortDoc(doc = "Log level")
    @IndexPortParam(isInput = true, name = "Level", uid = "levl")
    public IndexPort inputLevel;

    /**
     * @return The category to which this unit belongs
     *
     * Return the category for this unit. This value is mainly used by the UI to show the unit in the toolbox
     * The category should always be the most specific one available!
     */
    @Override
    public UnitCategory[] getCategories() {
      return new UnitCategory[] { UnitCategory.DATA };
    }


    /**
     * Initialize the unit's ports.
     */
    @Override
    public void setupPorts() {
      // Set the items for the level index
      inputLevel.setItems(Logging.levelNames);

      // Set the string port's value change listener once and never remove it, it should be active for the whole lifetime of this Unit.
      setValueChangeListener(stringPort, _port -> printString());
    }


    /**
     * Print the text on a change of the string port, if direct printing is enabled
     */
    private void printString() {
      // Direct printing is skipped until the unit has started up, so value changes applied while
      // the unit is still being set up or loaded are never logged.
      if (isStartedUp() && inputDirect.get()) {
        doPrint();
      }
    }


    /**
     * Execute method. This method is called while the workflow runs.
     *
     * @param _workflow  workflow which is currently executed
     */
    @Override
    public void execute(Workflow _workflow) {
      // Prints regardless of the Print Direct flag, so a triggered run always logs the current
      // string.
      doPrint();

      setDefaultOutputTrigger();
    }

    private void doPrint() {
      // The level index is one of the Logging level constants, which are the positions in
      // Logging.levelNames.
      switch (inputLevel.get()) {
      case Logging.INFO:
        info(stringPort.get());
        break;
      case Logging.DEBUG:
        debug(stringPort.get());
         break;
      case Logging.WARN:
        warn(stringPort.get());
          break;
      case Logging.ERROR:
        error(stringPort.get());
          break;
      case Logging.FATAL:
        fatal(stringPort.get());
          break;
      case Logging.TRACE:
        trace(stringPort.get());
        break;
      // An index outside 0 to 5 is reported at fatal level with the number rather than being
      // dropped silently.
      default:
        fatal("bad level: " + inputLevel.get());
        break;
      }
    }
}
