package com.fensabex.core.workflow.model.scripting;

/**
 * An interface to monitor the execution progress of running Java tests.
 */
public interface JavaTestExecutionMonitor {

  /**
   * Called before attempting to run a Java test case.
   *
   * @param _testCode Code object for the test about to run.
   */
  void startingTest(JavaTestCode _testCode);

  /**
   * Called when executing a test case is finished.
   *
   * @param _testCode Code object for the executed test.
   * @param _result Result from executing the test.
   */
  void executedTest(JavaTestCode _testCode, int _result);

}
