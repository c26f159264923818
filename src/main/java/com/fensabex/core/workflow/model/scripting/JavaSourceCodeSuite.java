/*
 * Loads script sources from a folder for a suite: getFiles lists the .java files in path order,
 * and createCodeFromFile reads one file and passes its base name and text to the subclass's
 * createCode.
 */
package com.fensabex.core.workflow.model.scripting;

import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.otfjava.ScriptProject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Nullable;
import javax.tools.JavaFileObject;

import org.apache.commons.io.FilenameUtils;

/**
 * The base class for JavaSuites.
 */
abstract class JavaSourceCodeSuite implements JavaSuite {

  /**
   * Sorting gives a stable, path-ordered list, so suites add, compile and run files in that order.
   */
  static File[] getFiles(String _folder) {
    File[] files = FileUtils.iterateFiles(_folder, file -> file.getName().endsWith(JavaFileObject.Kind.SOURCE.extension));
    if (files.length > 1) {
      Arrays.sort(files);
    }
    return files;
  }

  /**
   * The class name is the file name without its extension, so Foo.java gives Foo; an unreadable
   * file yields null.
   */
  @Nullable
  public ScriptProject createCodeFromFile(File _file) {
    final String class_name = FilenameUtils.getBaseName(_file.getName());
    ScriptProject project;
    try {
      final String source_code = org.apache.commons.io.FileUtils.readFileToString(_file);
      project = createCode(class_name, source_code);
    } catch (IOException _e) {
      Logging.logException(_e);
      project = null;
    }
    return project;
  }

  abstract ScriptProject createCode(String className, String sourceCode);
}
