/*
 * Wraps one unit script in the package com.oncore.unit and links it to the unit registry. After
 * compile succeeds, registerUnit finds the compiled class and makes an instance through its public
 * no-argument constructor. It registers that instance with UnitFactory unless a unit with the same
 * UID is already there. unregisterUnit removes only the unit this object registered.
 */
package com.fensabex.core.workflow.model.scripting;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.otfjava.JavaProject;
import com.fensabex.core.otfjava.ScriptCompilerResult;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.UnitPlugin;

import java.lang.reflect.Constructor;

import javax.tools.Diagnostic;

/**
 * JavaCode Project for Unit java scripts
 *
 *
 */
public class JavaUnitCode extends JavaProject {

    private static final String PACKAGE_NAME = "com.oncore.unit";

    private UnitPlugin registeredUnit;

    JavaUnitCode(String _className, String _sourceCode) {
        super(_className, _sourceCode);
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    boolean compile() {
        ScriptCompilerResult result = compileCode(getClassName(), getSourceCode());
        if (!result.getSuccess()) {
          // The overall message is logged first, then one fatal line per diagnostic.
          Logging.fatal(result.getMessage());

          for (final Diagnostic<?> diagnostic : result.getDiagnostics()) {
            Logging.fatal(result.formatDiagnostic(diagnostic));
          }

        }
        return result.getSuccess();
      }

      void registerUnit() {
        // A null here, from a failed load or a UID clash, leaves nothing registered and nothing
        // for unregisterUnit to remove.
        registeredUnit = createInstance();
        if (registeredUnit != null) {
          // Registration also parses the unit's exposed functions.
          UnitFactory.registerCoreUnit(registeredUnit);
        }
      }

      private UnitPlugin createInstance() {
        try {
          final Class<?> unit_class = findClass(PACKAGE_NAME + "." + getClassName());
          final Constructor<?> unit_ctor = unit_class.getConstructor();
          final UnitPlugin unit_obj = (UnitPlugin) unit_ctor.newInstance();
          // A UID clash gives null instead of throwing, so the new unit is dropped and the one
          // already registered stays.
          return !checkExistingRegisteredUnit(unit_obj) ? unit_obj : null;
        } catch (Exception _e) {
          Logging.logException(_e);
          return null;
        }
      }

      private boolean checkExistingRegisteredUnit(Unit _unit) {
        Unit reg_unit = UnitFactory.findUnitByUID(_unit.getUnitUID());
        if (reg_unit != null) {
          Logging.fatal("Java unit " + _unit.getName() + " has the same serial version uid as unit: " + reg_unit.getName());
        }
        return reg_unit != null;
      }

      void unregisterUnit() {
        if (registeredUnit != null) {
          UnitFactory.unregisterUnit(registeredUnit);
          // Cleared so that a second call does nothing.
          registeredUnit = null;
        }
      }
}
