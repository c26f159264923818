/*
 * Loads unit scripts from a folder and sorts them into units and helper code. Each .java file is
 * parsed with JavaParser. Files whose top-level class or interface directly extends a type named
 * UnitPlugin become units, other parsed files become helpers, and files that can't be read or
 * parsed are skipped. compileAll adds every helper's source as a dependency of each unit and
 * compiles the units. registerAll and unregisterAll then add the compiled units to the registry or
 * remove them, so compileAll must succeed first.
 */
package com.fensabex.core.workflow.model.scripting;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseException;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.otfjava.ScriptProject;
import com.fensabex.core.workflow.model.UnitPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection of Java Unit scripts
 *
 *
 */
public class JavaUnitSuite extends JavaSourceCodeSuite {

    private final Collection<JavaUnitCode> unitCodes = new ArrayList<>();
    /**
     * Helpers are never compiled or registered on their own; they reach the compiler only as
     * dependencies of units.
     */
    private final Collection<JavaUnitCode> utilCodes = new ArrayList<>();

    @Override
    ScriptProject createCode(String _className, String _sourceCode) {
      return new JavaUnitCode(_className, _sourceCode);
    }

    @Override
    public void setFolder(String _folder) {
        unitCodes.clear();
        utilCodes.clear();

        File[] files = getFiles(_folder);
        for (File file : files) {
            processSourceFile(file);
        }
    }

    private void processSourceFile(File _sourceFile) {
        // The file is parsed here and read again in createCodeFromFile, so an IO failure in either
        // step drops it.
        SourceFileState state = parseSourceFile(_sourceFile);
        if (state == SourceFileState.NOT_FOUND || state == SourceFileState.PARSE_ERROR) {
            return;
        }

        final ScriptProject unit_code = createCodeFromFile(_sourceFile);
        if (unit_code != null) {
          if (state == SourceFileState.SOURCE_UNIT) {
            unitCodes.add((JavaUnitCode) unit_code);
            Logging.info("successfully added Java plugin: " + unit_code.getClassName());
          } else {
            utilCodes.add((JavaUnitCode) unit_code);
          }
        }
    }

    private SourceFileState parseSourceFile(File _sourceFile) {
        CompilationUnit compilation_unit;
        try {
            compilation_unit = JavaParser.parse(_sourceFile);
        } catch (ParseException _e) {
            Logging.logException(_e);
            return SourceFileState.PARSE_ERROR;
        } catch (IOException _e) {
            Logging.logException(_e);
            return SourceFileState.NOT_FOUND;
        }
        List<TypeDeclaration> types = compilation_unit.getTypes();
        for (TypeDeclaration type_decl : types) {
            if (type_decl instanceof ClassOrInterfaceDeclaration) {
                ClassOrInterfaceDeclaration cid = (ClassOrInterfaceDeclaration) type_decl;
                for (ClassOrInterfaceType cit : cid.getExtends()) {
                    // Only the simple name in the extends list is compared, so a class that
                    // extends a subclass of UnitPlugin, or lists it only under implements, is
                    // treated as helper code.
                    if (cit.getName().equals(UnitPlugin.class.getSimpleName())) {
                        return SourceFileState.SOURCE_UNIT;
                    }
                }
            }
        }
        return SourceFileState.SOURCE_OTHER;
    }

    public boolean compileAll() {
        for (JavaUnitCode unitCode : unitCodes) {
            for (JavaUnitCode utilCode : utilCodes) {
                // Every helper goes to every unit, so 2 units and 3 helpers add 6 dependencies.
                unitCode.addDependency(utilCode.getClassName(), utilCode.getSourceCode());
            }
            // Returns at the first unit that fails, leaving later units uncompiled.
            if (!unitCode.compile()) {
                return false;
            }
        }
        return true;
    }

    public void registerAll() {
        for (JavaUnitCode unitCode : unitCodes) {
            unitCode.registerUnit();
        }
    }

    public void unregisterAll() {
        for (JavaUnitCode unitCode : unitCodes) {
            unitCode.unregisterUnit();
        }
    }

    /**
     * The first two states make processSourceFile skip the file, and the last two choose the list
     * it joins.
     */
    private enum SourceFileState {
        NOT_FOUND,
        PARSE_ERROR,
        SOURCE_UNIT,
        SOURCE_OTHER
    }
}
