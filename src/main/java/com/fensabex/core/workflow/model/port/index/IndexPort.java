package com.fensabex.core.workflow.model.port.index;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.IntegerPort;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Index = select an index. Has configurable minimum/maximum range
 * 
 * This replaces a drop down list of strings, where you can refer to each
 * element by name, while a numeric index is anchored to the underlying item.
 *
 */
public class IndexPort extends IntegerPort implements ListDataListener {
	IndexPortModel<?> items;

	public IndexPort(Unit _unit, String _name, String[] _items, long _uid) {
		this(_unit, _name, new DefaultIndexPortModel(_items), _uid);
	}

	/**
	 * The model sets the maximum; minimum 0 and step 1 make the value an index into it.
	 */
	public IndexPort(Unit _unit, String _name, IndexPortModel<?> _items, long _uid) {
		super(_unit, _name, _uid);
		setType(VariableType.INDEX);
		setModel(_items);
		//setting minimum and step
		setMinimum(0);
		setStep(1);
	}

	public IndexPort(Unit _unit, String _name, long _uid) {
		// The cast selects the model constructor; setModel ignores null, so items stays null.
		this(_unit, _name, (IndexPortModel) null, _uid);
	}

	@Override
	public Port<Integer> clone(long _newuid) {
		// The clone shares this port's model instance rather than a copy.
		IndexPort new_port = new IndexPort(unitReference, getName(), items, _newuid);
		return new_port;
	}

	public void setModel(IndexPortModel<?> _model) {
		// Null keeps the current model and its listener registration.
		if (_model == null) {
			return;
		}
		//insert listener data listener
		if (items != null)
			items.removeListDataListener(this);
		items = _model;
		items.addListDataListener(this); // to forward changes
		setMinimum (0);
		updateMaxFromModel();
	}

	private void updateMaxFromModel () {
		if (items != null) {
			// Three items give the range 0..2; an empty model gives maximum 0, the same as one
			// item.
			setMaximum (items.getSize() > 0 ? items.getSize() - 1 : 0);
		}
		else {
			setMaximum (0);
		}
	}
	public IndexPortValueWrapper[] getItems()
	{
		if (items == null)
			return null;
		IndexPortValueWrapper array[] = new IndexPortValueWrapper[items.getSize()];
		for (int i = 0; i < items.getSize(); i++)
			array[i] = new IndexPortValueWrapper(items.getElementNameAt(i), i);
		return array;
	}
	public void setItems(String[] _items)
	{
		// setModel moves the port's listener from the old model to the new one.
		setModel(new DefaultIndexPortModel(_items));
		modelChanged();
	}
	// shows the item name instead of the numeric index
	@Override
	public String getStringValue() {
		// Falls back to the numeric text when there is no model or the value is past the last
		// item.
		if (items != null && getValue().intValue() < items.getSize())
			return (items.getElementNameAt(getValue().intValue()));
		return super.getStringValue();
	}
	
	private void modelChanged ()
	{
		// Every list change recomputes the maximum before notifying listeners.
		updateMaxFromModel();
		broadcastStatusChange(MODEL_CHANGED);
	}
	public IndexPortModel getModel() {
		return items;
	}
	
	@Override
	public void intervalAdded(ListDataEvent e) {
		modelChanged();
	}
	@Override
	public void intervalRemoved(ListDataEvent e) {
		modelChanged();
	}
	@Override
	public void contentsChanged(ListDataEvent e) {
		modelChanged();
	}
	
	
}
