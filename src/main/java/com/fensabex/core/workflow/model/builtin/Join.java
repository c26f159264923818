/*
 * A flow-control unit whose number of input triggers is set by the "# Input Trigger" port; execute
 * just fires the default output trigger. When the count changes, updateInputPorts adds or removes
 * dynamic trigger ports at the end of inputTrigger. A count above PORT_WARNING_THRESHOLD that
 * differs from the last applied one asks for confirmation, and a refusal reported through
 * dialogCallback restores the previous count.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.lib.FourCC;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;

import java.util.ArrayList;

@UnitDoc(doc="Joins two flows of execution into one.")
@UnitPluginImpl(name = "Trigger Join", 
				version = "1.0", 
				uid = -382262338561644089L,
				defaultInputTriggerUid="trgA",
				defaultInputTriggerName="In #0",
				defaultOutputTriggerUid="trit")
public class Join extends Unit implements IDialogCallback {
	protected static final long serialVersionUID=-382262338561644089L;
	
	private static final int MIN_INPUTS = 2;
	
	@PortDoc(doc="Number of Input Triggers.")
	@IntegerPortParam(isInput=true, name="# Input Trigger", uid="numi", minimum=MIN_INPUTS, value=MIN_INPUTS)
	public IntegerPort inputNumTriggers;
	
	/**
	 * Index 0 holds the default input trigger; later entries are the dynamic ports in creation
	 * order.
	 */
	ArrayList<TriggerPort> inputTrigger = new ArrayList<>();
	
	/**
	 * Reset to true on each count change; only dialogCallback sets it false.
	 */
	private boolean shouldUpdate = true;
	/**
	 * Last count actually applied, used to undo a refused change.
	 */
	private int lastNumValue;
	
	public Join() {
		super(JOINABLE);
		this.setDeprecatedInputMapping(FourCC.stringToFourCC("trgB"), FourCC.stringToFourCC("t001"));
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FLOW_CONTROL };
	}
	
	@Override
	protected void setupPorts() {
		this.setValueChangeListener(inputNumTriggers, (_port) -> {
			this.shouldUpdate = true;
			
			//confirm if the change is > 100 and changed from the previous value
			if(inputNumTriggers.get() > PORT_WARNING_THRESHOLD && this.inputNumTriggers.get() != this.lastNumValue) {
				this.requestDefaultInputWarning(this);
			}
			
			if(this.shouldUpdate) {
				this.updateInputPorts();
				this.lastNumValue = this.inputNumTriggers.get();
			}
			else {
				//force the value back to whatever it used to be
				inputNumTriggers.set(this.lastNumValue);	//triggers the inputNumTriggers value-change event
			}
		});
		

		// The default trigger must be in the list before the first update, so the count includes
		// it and dynamic ports start at index 1.
		this.inputTrigger.add(this.getDefaultInputTrigger());
		this.updateInputPorts();
		this.lastNumValue = inputNumTriggers.get();
	}
	
	
	private void updateInputPorts() {
		if(inputNumTriggers.get()==inputTrigger.size()) {
			return;
		}
		
		while(inputNumTriggers.get()>inputTrigger.size()) {
			//create the missing triggers
			long uid=inputTrigger.size();
			// Only an empty list gets the "trgB" uid; from index 1 on, ports get "t" plus three
			// digits.
			if(uid==0L) {
				uid = FourCC.stringToFourCC("trgB");
			}
			else {
				// For example, a count of 4 with only the default trigger present adds "t001" (In
				// #1), "t002" (In #2) and "t003" (In #3).
				uid=FourCC.stringToFourCC(String.format("t%03d", inputTrigger.size()));
			}

			TriggerPort p= new TriggerPort(this, "In #"+inputTrigger.size(), uid);
			this.addDynamicInput(p);
			inputTrigger.add(p);			
		}
		
		while(inputNumTriggers.get()<inputTrigger.size()&&inputTrigger.size()!=0) {
			// Ports are removed from the end, so the lowest-numbered inputs keep their
			// connections.
			TriggerPort p=inputTrigger.remove(inputTrigger.size()-1);
			this.removeInput(p); 
		}
		
		this.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}

	@Override
	public void dialogCallback(OnCoreDialogRequestEvent.DialogResult _status) {
		if(_status != OnCoreDialogRequestEvent.DialogResult.YES)
			this.shouldUpdate = false;
	}
	
	@Override
	public void execute(Workflow _workflow) {
		this.setDefaultOutputTrigger();
	}
}
