/*
 * Wraps one test script in the package com.oncore.test. compile must succeed before execute, which
 * runs the class's main through invokeMain and returns its result.
 */
package com.fensabex.core.workflow.model.scripting;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.otfjava.JavaProject;
import com.fensabex.core.otfjava.ScriptCompilerResult;

import javax.tools.Diagnostic;

/**
 * JavaCode Project for Test java scripts
 *
 *
 */
public class JavaTestCode extends JavaProject {

  private static final String PACKAGE_NAME = "com.oncore.test";

  JavaTestCode(String _className, String _sourceCode) {
    super(_className, _sourceCode);
  }

  @Override
  public String getPackageName() {
    return PACKAGE_NAME;
  }

  /**
   * Any exception thrown while invoking becomes -1, so a caller sees it like any other nonzero,
   * failing result.
   */
  int execute() {
    int result = -1;
    try {
      result = invokeMain(PACKAGE_NAME+"."+ getClassName());
    } catch (Exception e) {
      Logging.logException(e);
    }
    return result;
  }

  /**
   * Compiles the test code
   * @return True if it successfully compiled, false otherwise
   */
  boolean compile() {
    // On failure each diagnostic is logged as fatal, and only the return value tells the caller
    // whether to go on.
    ScriptCompilerResult result = compileCode(getClassName(), getSourceCode());
    if (!result.getSuccess()) {
      for (final Diagnostic<?> diagnostic : result.getDiagnostics()) {
        Logging.fatal(result.formatDiagnostic(diagnostic));
      }
    }
    return result.getSuccess();
  }
}
