package com.fensabex.core.lib;

import com.fensabex.core.workflow.model.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * <code>LogItemUnits</code> is a <code>LogItem</code> with an arbitrary number of {@link Unit}s as its value.
 */
public class LogItemUnits extends LogItem<ArrayList<Unit>> {

	private LogItemUnits(String _message) {
		this(null,_message);
	}

	private LogItemUnits(String _level, String _message) {
		// Every instance owns a fresh list, so addUnit never hits a null value.
		super(_level, _message, new ArrayList<Unit>());
	}

	/**
	 * Creates an instance of a <code>LogItemUnits</code> and adds the given <code>Unit</code>s to list of used {@link Unit}s.
	 *
	 * @param _level the severity level of a <code>LogItemUnits</code>
	 * @param _message the message of a <code>LogItemUnits</code>
	 * @param _units an arbitrary number of <code>Unit</code>s to be added to a <code>LogItemUnits</code>
	 */
	public LogItemUnits(String _level, String _message, Unit... _units)
	{
		// The list must exist before addUnits runs, because the value field is final and is set
		// only by super.
		super(_level, _message, new ArrayList<Unit>());
		addUnits(_units);
	}

	/**
	 * Adds the given <code>Unit</code> to the list of {@link Unit}s.
	 * @param _unit the <code>Unit</code> to be added
	 */
	public void addUnit(Unit _unit) {
		value.add(_unit);
	}

	/**
	 * Adds the given <code>Unit</code>s to the list of {@link Unit}s.
	 * @param _units the <code>Unit</code> to be added
	 */
	public void addUnits(Collection<Unit> _units) {
		value.addAll(_units);
	}

	/**
	 * Adds the given <code>Unit</code>s to the list of {@link Unit}s.
	 * @param _units the <code>Unit</code> to be added
	 */
	public void addUnits(Unit... _units) {
		// A null varargs array, as given by an explicit (Unit[]) null, is ignored; null elements
		// are still added.
		if (_units != null) {
			value.addAll(Arrays.asList(_units));
		}
	}
}
