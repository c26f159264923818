/*
 * Declares no methods and serves only as a marker type.
 */
package com.fensabex.core.workflow.model;

public interface IWorkflowVisualizer {
}
