package com.fensabex.core.workflow.model.scripting;

/**
 * Interface used for the frontend
 *
 *
 */
public interface IFrontend {
  /**
   * Starts up the frontend
   */
  void startup();

  /**
   * Disposes the frontend
   */
  void dispose();
}
