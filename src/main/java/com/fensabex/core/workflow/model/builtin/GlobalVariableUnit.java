/*
 * Lets a workflow unit read, write and clear one project-wide variable picked from a drop-down
 * index port. The port's model lists "No Selection" at index 0 and then every project variable
 * shifted by one. setupPorts wires the model, subscribes to project events and swaps observers
 * whenever the selection changes. receiveProjectEvent re-finds the selected variable after project
 * updates. The exposed Set/Get/Clear functions act on the variable held in selectedVariable and
 * fire the calling unit's default output trigger on success.
 */
package com.fensabex.core.workflow.model.builtin;

import com.google.common.eventbus.Subscribe;
import com.fensabex.core.app.events.OnCoreProjectEvent;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.index.IndexPortModel;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

@UnitDoc(doc="Access global variables")
@UnitPluginImpl(name="Global Variable", version = "1.0", uid = -7015101628881548931L)
public class GlobalVariableUnit extends Unit {
	protected static final long serialVersionUID=-7015101628881548931L;
	
	@IndexPortParam(name="Type", uid="vart", isInput=true)
	public IndexPort inputVariable;
	
	/**
	 * Null means nothing is selected; each exposed function then reports "no variable" and stops.
	 */
	private Variable<?> selectedVariable;		//variable currently selected by the user

	public GlobalVariableUnit() {
		super(PURE_WRAPPER_UNIT);
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.DATA };
	}

	@Override
	protected void setupPorts() {
		// Ports are wired only once the unit belongs to a workflow, since both the model and the
		// event subscription need its project.
		if(getWorkflow() != null) {
			inputVariable.setModel(new GlobalVariableModel(getWorkflow().getProject()));
			this.getWorkflow().getProject().getOnCore().registerEventBusSubsriber(this);
			this.setValueChangeListener(inputVariable, (_port) -> {
				// The previous variable must drop this unit as observer and lose its name callback
				// first, or it would keep notifying a unit that no longer uses it.
				if(this.selectedVariable != null) {
					this.selectedVariable.removeObserver(this);
					this.clearNameChangeListener(this.selectedVariable);
				}
				// Index 0 and out-of-range indices yield null, so choosing "No Selection" clears
				// the selection.
				this.selectedVariable = (Variable<?>) this.inputVariable.getModel().getElementAt(this.inputVariable.get());
				if(this.selectedVariable != null) {
					this.selectedVariable.addObserver(this);

					//register a callback in case the variable name changes
					this.setNameChangeListener(this.selectedVariable, (_var) -> {
						// Refreshes the drop-down so the renamed variable shows its new name.
						this.inputVariable.getModel().fireContentsUpdate();
					});
				}
			});
		}
	}

	/**
	 * The body is empty; all work happens in the exposed Set, Get and Clear functions.
	 */
	@Override
	public void execute(Workflow _workflow) {

	}
	
	private class GlobalVariableModel extends IndexPortModel<Variable<?>> {
		final transient Project project;	//do not serialize

		public GlobalVariableModel(Project _project) {
			this.project = _project;
		}

		@Override
		public boolean isDynamic() {
			return true;
		}

		@Override
		public int getSize() {
			// For example, 3 project variables give a size of 4: index 0 is "No Selection" and
			// indices 1 to 3 map to variables 0 to 2.
			return this.project.getVariableCount() + 1;	//+1 for the "no selection" option
		}

		@Override
		public Variable<?> getElementAt(int index) {
			if(index == 0) 
				return null;
			if(index >= this.getSize())
				return null;

			return this.project.getVariable(index - 1);
		}

		@Override
		public String getElementNameAt(int _index) {
			if(_index >= this.getSize())
				return "";
			if(_index == 0)
				return "No Selection";

			// Reached only for indices 1 to size-1, where getElementAt returns a variable.
			return this.getElementAt(_index).getName();
		}
	}
	
	@Subscribe
	public void receiveProjectEvent(OnCoreProjectEvent _event) {
		if(_event.cmd == OnCoreProjectEvent.ProjectCommand.UPDATE) {
			// After a project update the variable may have moved or gone; its project index plus
			// one is its drop-down index, so index 2 becomes selection 3.
			int idx = _event.project.getVariableIndex(this.selectedVariable);		//get the index of the selected variable
			// Not found falls back to "No Selection".
			if(idx == -1)
				this.inputVariable.set(0);
			else
				this.inputVariable.set(idx + 1);
			
			this.inputVariable.getModel().fireContentsUpdate();
		}
	}
	
	@ExposedUnitFunction(name="Set", uid="setv")
	public void doSetVariable(Unit _unit, @AnyPortParam(name="Value", uid="valu") Object _value) {
		if(this.selectedVariable == null) {
			this.error("no variable");
			return;
		}
		
		// A NumberFormatException from the value conversion is logged, and the output trigger is
		// then not fired.
		try {
			this.selectedVariable.setObjectValue(_value);
			_unit.setDefaultOutputTrigger();
		}catch(NumberFormatException e) {
			this.error(e.getMessage());
		}
	}
	
	@ExposedUnitFunction(name="Get", uid="getv")
	@AnyPortParam(name="Value", uid="oval")
	public void doGetVariable(Unit _unit){
		// The Value output lives on the calling unit, looked up by its "oval" uid.
		Port<?> outputValue = _unit.getPortWithId("oval");
		if(outputValue == null) {
			this.fatal("could not get Value port");
			return;
		}
		
		if(this.selectedVariable == null) {
			this.error("no variable");
			// Resetting keeps the Value port from holding a stale earlier value.
			outputValue.safeReset();
			return;
		}
		
		outputValue.setValueFrom(this.selectedVariable);
		_unit.setDefaultOutputTrigger();
	}
	
	@ExposedUnitFunction(name="Clear", uid="_clr")
	public void doClearVariable(Unit _unit){	
		if(this.selectedVariable == null) {
			this.error("no variable");
			return;
		}
		
		this.selectedVariable.safeReset();
		_unit.setDefaultOutputTrigger();
	}
}
