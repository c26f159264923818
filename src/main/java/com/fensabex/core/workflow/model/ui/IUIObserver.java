/*
 * Contract for receiving changed or newly added UI values, each passed as a plain Object.
 */
package com.fensabex.core.workflow.model.ui;

public interface IUIObserver {
	void broadcastValueChange(Object value);
	
	void broadcastValueAdd(Object value);
}
