package com.fensabex.core.workflow.model.scripting;

/**
 * common interface for both Java test and unit suites
 *
 *
 */
interface JavaSuite {
  /**
   * Replaces whatever the suite held with the contents of the given folder.
   */
  void setFolder(String _folder);
}
