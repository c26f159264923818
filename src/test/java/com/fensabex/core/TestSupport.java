package com.fensabex.core;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.OnCorePreferences;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.ForLoop;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStart;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.var.StringVar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Shared set-up of the tests: an application on a preference node of its own, and a project built
 * through the model API.
 */
public final class TestSupport {

    /**
     * Searched for in saved archives: the text must appear there, the password never.
     */
    public static final String PRINTED_TEXT = "hello from the start trigger";
    public static final String PASSWORD = "s3cret-Passw0rd";

    private TestSupport() {
    }

    /**
     * A fresh preference node, so that tests neither read nor change the user's settings.
     */
    public static Preferences testPreferences() throws BackingStoreException {
        // clear() drops whatever an earlier run left on the node, so each application starts from
        // defaults.
        Preferences prefs = OnCorePreferences.create("oncoreTest");
        prefs.clear();
        return prefs;
    }

    public static OnCoreApplicationBase newApplication() throws BackingStoreException {
        // init() runs here, so callers get an application ready to use.
        OnCoreApplicationBase onCore = new OnCoreApplicationBase(testPreferences(), null);
        onCore.init();
        return onCore;
    }

    public static File tempDir() throws IOException {
        File dir = Files.createTempDirectory("oncore-test").toFile();
        // deleteOnExit removes a folder only if it is empty by then; files written into it stay.
        dir.deleteOnExit();
        return dir;
    }

    /**
     * Short form of getPortWithId, used with the units' port ids such as "str_".
     */
    public static Port<?> port(Unit _unit, String _id) {
        return _unit.getPortWithId(_id);
    }

    /**
     * A workflow "Main" in the open project: OnWorkflowStart -> PrintString, a ForLoop, a password
     * variable of the project and the print text as published input.
     */
    public static Workflow buildProject(OnCoreApplicationBase _onCore) {
        // Created in whatever project is open, so callers open or create the project first.
        Workflow wf = _onCore.createNewWorkflow("Main");
        Unit start = UnitFactory.setupUnitWithWorkflow(new OnWorkflowStart(), wf);
        Unit print = UnitFactory.setupUnitWithWorkflow(new PrintString(), wf);
        Unit loop = UnitFactory.setupUnitWithWorkflow(new ForLoop(), wf);
        port(print, "str_").setStringValue(PRINTED_TEXT);
        port(loop, "lidx").setIntValue(3);
        // Tests count exactly these two connections.
        wf.createPortConnection(port(start, "tggr"), port(print, "trg1"), true);
        wf.createPortConnection(port(print, "trg2"), port(loop, "trgr"), true);
        wf.addPublishedInput(port(print, "str_"));
        // The tests find this variable as "password" and require its value never to appear in a
        // saved archive.
        _onCore.getProject().addVariable(new StringVar("password", PASSWORD, false, true, 42L));
        return wf;
    }
}
