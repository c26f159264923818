/*
 * Holds the test scripts from one folder and runs them as a batch. setFolder loads the files, and
 * compileAllTests compiles them and sets readyToRun. runAllTests then executes each test in order,
 * reports to a monitor and counts a result of 0 as a pass. Loading a new folder clears readyToRun,
 * so the tests must be compiled again before a run.
 */
package com.fensabex.core.workflow.model.scripting;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.otfjava.ScriptProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.validation.constraints.NotNull;

public class JavaTestSuite extends JavaSourceCodeSuite {

    private final Collection<JavaTestCode> testCodes = new ArrayList<>();

    private boolean readyToRun = false;
    private int numPassedTests = 0;

    @Override
    public void setFolder(String _folder) {
        testCodes.clear();
        readyToRun = false;

        File[] files = getFiles(_folder);

        for (File f : files) {
          // The cast holds because createCode builds JavaTestCode, and unreadable files give null
          // and are left out.
          final JavaTestCode testCode = (JavaTestCode)createCodeFromFile(f);
          if (testCode != null) {
            testCodes.add(testCode);
          }
        }
    }

    @Override
    ScriptProject createCode(String _className, String _sourceCode) {
      return new JavaTestCode(_className, _sourceCode);
    }

    public boolean compileTest(JavaTestCode _testCode) {
        return _testCode.compile();
    }

    /**
     * Stops at the first test that fails to compile, so later tests stay uncompiled and this call
     * does not set readyToRun.
     */
    public boolean compileAllTests() {
        for (JavaTestCode testCode : testCodes) {
            if (!testCode.compile()) {
                return false;
            }
        }
        readyToRun = true;
        return true;
    }

    public int executeTest(JavaTestCode _testCode) {
        return _testCode.execute();
    }

    public void runAllTests(@NotNull JavaTestExecutionMonitor _monitor) {
      if(!readyToRun) {
        Logging.fatal("test suite not ready to run!");
        return;
      }

      // Reset so the counts cover only this run.
      numPassedTests = 0;

      for (JavaTestCode testCode : testCodes) {
        _monitor.startingTest(testCode);
        int result = testCode.execute();
        if(result == 0) {
          ++numPassedTests;
        }
        _monitor.executedTest(testCode, result);
      }
    }

    public int getNumPassedTests() {
        return numPassedTests;
    }

    /**
     * Tests not returning 0 count as failed, as do all tests before any run; with 5 tests and 3
     * passes this gives 2.
     */
    public int getNumFailedTests() {
        return testCodes.size() - numPassedTests;
    }

  @Override
  public String toString() {
    return "JavaTestSuite{" +
        "testCodes=" + testCodes +
        ", readyToRun=" + readyToRun +
        ", numPassedTests=" + numPassedTests +
        '}';
  }
}
