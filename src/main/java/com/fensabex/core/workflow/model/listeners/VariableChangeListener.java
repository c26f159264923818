/*
 * Empty package-private marker supertype for the name, value, status and description listener
 * interfaces.
 */
package com.fensabex.core.workflow.model.listeners;

interface VariableChangeListener {}
