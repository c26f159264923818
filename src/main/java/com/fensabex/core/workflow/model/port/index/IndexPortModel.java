package com.fensabex.core.workflow.model.port.index;

import javax.swing.AbstractListModel;

/**
 * Underpins the possibilities for configuration of an index port
 * 
 * May be a fixed-size String[] for example
 *
 */
public abstract class IndexPortModel<E> extends AbstractListModel<E> {
	/**
	 * Display name for an index; IndexPort shows it instead of the number.
	 */
	public abstract String getElementNameAt(int _index);
	public boolean isDynamic ()
	{
		return false;
	}
	/**
	 * Covers indexes 0..size-1; an empty model gives the range 0..-1.
	 */
	public void fireContentsUpdate() { fireContentsChanged(this, 0, getSize()-1); }
}
