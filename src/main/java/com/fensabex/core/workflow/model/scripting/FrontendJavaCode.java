package com.fensabex.core.workflow.model.scripting;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.otfjava.JavaProject;
import com.fensabex.core.otfjava.ScriptCompilerResult;

import java.lang.reflect.Method;

import javax.tools.Diagnostic;

/**
 * JavaProject that runs the front end java scripts
 *
 *
 */
public class FrontendJavaCode extends JavaProject {

  /**
   * The generated class must be declared as Frontend in this package, since lookup uses this fully
   * qualified name.
   */
  private static final String PACKAGE_NAME = "com.oncore.project";
  private static final String CLASS_NAME = "Frontend";
  private static final String FRONTEND_STARTUP_EXCEPTION = "Frontend.startup() threw exception: ";
  private static final String FRONTEND_DISPOSE_EXCEPTION = "Frontend.dispose() threw exception: ";
  private static final String STARTUP_METHOD = "startup";
  private static final String DISPOSE_METHOD = "dispose";

  private Class<?> frontendClass = null;
  private Object frontendObject = null;
  private Method frontendStartup = null;
  private Method frontendDispose = null;

  /**
   * Default constructor
   */
  public FrontendJavaCode() {
    super(PACKAGE_NAME + '.' + CLASS_NAME, "");
  }

  /**
   * Starts up the frontend
   * @param _code The code to start up
   */
  public void compileAndExecute(String _code) {
    // A failed compile leaves all reflective handles as they were, so a prior frontend stays in
    // place.
    if (!compile(_code)) {
      return;
    }

    try {
      frontendClass = findClass(PACKAGE_NAME + "." + CLASS_NAME);
      // Both methods are resolved before the object is made, so a script lacking a public
      // no-argument dispose is never started and the earlier frontend keeps its dispose.
      frontendStartup = frontendClass.getMethod(STARTUP_METHOD);
      frontendDispose = frontendClass.getMethod(DISPOSE_METHOD);
      frontendObject = frontendClass.newInstance();
      invokeMethod(frontendStartup, FRONTEND_STARTUP_EXCEPTION);
    } catch (Exception e) {
      Logging.logException(e);
    }
  }

  private boolean compile(String _code) {
    ScriptCompilerResult result = compileCode(CLASS_NAME, _code);
    if (!result.getSuccess()) {
      for (final Diagnostic<?> diagnostic : result.getDiagnostics()) {
        Logging.fatal(result.formatDiagnostic(diagnostic));
      }
    }
    return result.getSuccess();
  }

  /**
   * A null method is skipped, which makes dispose harmless before any successful start or when
   * called twice.
   */
  private void invokeMethod(Method _method, String _exceptionMessage) {
    if (_method != null) {
      try {
        _method.invoke(frontendObject);
      } catch (Exception e) {
        Logging.logException(_exceptionMessage, e);
      }
    }
  }

  /**
   * Disposes the frontend
   */
  public void dispose() {
    invokeMethod(frontendDispose, FRONTEND_DISPOSE_EXCEPTION);
    // Handles are cleared even if dispose threw, so a later dispose does nothing.
    frontendClass = null;
    frontendObject = null;
    frontendStartup = null;
    frontendDispose = null;
  }

  @Override
  public String getPackageName() {
    return PACKAGE_NAME;
  }
}
