/*
 * Builds workflows in a fresh application for each test, wires units together through named ports,
 * and checks what happens when they run, are saved and are loaded again. Running is observed from
 * outside: runUntilPrinted copies every log message into a string while the workflows run, and
 * tests then check which printed lines appear and in what order. Other tests check that a port
 * tells its observers about value changes, that an ExternalWorkflowUnit takes on the ports of a
 * saved workflow file, and that a Break function created for a WhileLoop still ends the loop after
 * the project is saved and opened again.
 */
package com.fensabex.core.workflow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.fileio.FileFormat;
import com.fensabex.core.workflow.model.builtin.ExternalWorkflowUnit;
import com.fensabex.core.workflow.model.builtin.ForLoop;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStart;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.builtin.StartWorkflow;
import com.fensabex.core.workflow.model.builtin.VariableGetter;
import com.fensabex.core.workflow.model.builtin.WhileLoop;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunction;
import com.fensabex.core.workflow.model.var.StringVar;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class WorkflowRunTest {

    @Test
    public void portObserverIsToldOfValueChanges() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow wf = TestSupport.buildProject(onCore);
        // The test relies on the project from TestSupport.buildProject having at least one
        // published input; get(0) throws otherwise.
        Port<?> port = wf.getPublishedInputs().getOutputPorts().get(0);
        List<Object> seen = new ArrayList<>();
        // Registration itself must report success. The observer records only VALUE_CHANGED
        // notifications, so other change types passed to it leave the list as it is.
        assertTrue(port.addObserver((VariableObserver) (_source, _arg) -> {
            VariableObserver.ChangeData change = (VariableObserver.ChangeData) _arg;
            if (change.getType() == VariableObserver.ChangeType.VALUE_CHANGED) {
                seen.add(change.getVariable().getValue());
            }
        }));
        port.setStringValue("next");
        // Only the last recorded value is compared, so earlier notifications do not matter. If no
        // VALUE_CHANGED arrived, seen.size() - 1 is -1 and get throws, so the test errors rather
        // than fails.
        assertEquals("next", seen.get(seen.size() - 1));
    }

    @Test
    public void loopBodyRunsForEveryIndex() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow wf = TestSupport.buildProject(onCore);
        // The first ForLoop of the built project is reused rather than a new loop being created.
        Unit loop = wf.getUnits(ForLoop.class).get(0);
        Unit body = UnitFactory.setupUnitWithWorkflow(new PrintString(), wf);
        // Each loop pass fires the PrintString's "trgi", and the current index goes to its "str_"
        // input, so every index is logged as its own line.
        wf.createPortConnection(TestSupport.port(loop, "body"), TestSupport.port(body, "trgi"), true);
        wf.createPortConnection(TestSupport.port(loop, "indx"), TestSupport.port(body, "str_"), true);

        // Waiting for "3\n" means the loop must have reached index 3, so indices 0 to 3 should all
        // be in the log.
        String printed = runUntilPrinted(onCore, "3\n");
        // The log is passed as the assertion message so that a failure shows what was printed.
        assertTrue(printed, printed.indexOf(TestSupport.PRINTED_TEXT) < printed.indexOf("0\n"));
        // Checks the order 0 before 1 and 2 before 3; the pair 1 and 2 is not compared here.
        assertTrue(printed, printed.indexOf("0\n") < printed.indexOf("1\n") && printed.indexOf("2\n") < printed.indexOf("3\n"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void externalWorkflowUnitLoadsAWorkflowFile() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow inner = TestSupport.buildProject(onCore);
        // The inner PrintString's "trg1" port is published, so the saved workflow has a published
        // input for an outer unit to mirror.
        inner.addPublishedInput(TestSupport.port(UnitFactory.setupUnitWithWorkflow(new PrintString(), inner), "trg1"));
        File file = new File(TestSupport.tempDir(), "inner.ocw");
        ((FileFormat<Workflow>) onCore.getNewestFileFormat(Workflow.class)).saveFile(inner, file.getAbsolutePath());

        Workflow outer = onCore.createNewWorkflow("Outer");
        Unit external = UnitFactory.setupUnitWithWorkflow(new ExternalWorkflowUnit(), outer);
        // Setting the "wfnm" port to a file path loads that workflow into the unit, which then
        // shows an input port named "String" carrying the inner workflow's printed text.
        TestSupport.port(external, "wfnm").setStringValue(file.getAbsolutePath());
        Port<?> mirrored = external.getInputPorts().stream().filter(p -> "String".equals(p.getName())).findFirst().orElse(null);
        assertNotNull(mirrored);
        assertEquals(TestSupport.PRINTED_TEXT, mirrored.getStringValue());

        // loading the file again leaves the reused trigger with the observers of one inner workflow
        Port<?> trigger = TestSupport.port(external, "trgi");
        int observers = trigger.getObservers().length;
        // The name is given without its .ocw ending, so this second load also exercises a name
        // that lacks the file extension.
        TestSupport.port(external, "wfnm").setStringValue(file.getAbsolutePath().replace(".ocw", ""));
        assertEquals(observers, trigger.getObservers().length);

        // clearing the name releases the loaded workflow's ports
        TestSupport.port(external, "wfnm").setStringValue("");
        assertTrue(external.getInputPorts().stream().noneMatch(p -> "String".equals(p.getName())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void workflowWithVariableAndWorkflowUnitsLoadsFromFileAndDuplicates() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow wf = TestSupport.buildProject(onCore);
        // The variable must be in the project before the getter unit is created from it.
        StringVar greeting = new StringVar("greeting", "hi", 43L);
        onCore.getProject().addVariable(greeting);
        UnitFactory.createVariableGetterUnit(greeting, wf);
        UnitFactory.setupUnitWithWorkflow(new StartWorkflow(), wf);
        File file = new File(TestSupport.tempDir(), "vars.ocw");
        ((FileFormat<Workflow>) onCore.getNewestFileFormat(Workflow.class)).saveFile(wf, file.getAbsolutePath());

        // The file is loaded against the same project that holds the greeting variable.
        Workflow loaded = onCore.loadWorkflow(file.getAbsolutePath(), onCore.getProject());
        assertNotNull(loaded);
        // Exactly one of each unit is expected, so loading must neither drop nor double the saved
        // units.
        assertEquals(1, loaded.getUnits(VariableGetter.class).size());
        assertEquals(1, loaded.getUnits(StartWorkflow.class).size());
        // The duplicate is made from the original workflow, not the loaded one.
        assertEquals(1, onCore.duplicateWorkflow(wf).getUnits(VariableGetter.class).size());
    }

    /**
     * Starts all workflows, waits until the log contains the given text or about five seconds pass
     * (100 checks, 50 ms apart), stops the workflows and returns everything logged meanwhile. The
     * layout "%m%n" writes each message followed by a line break, which is why callers search for
     * texts such as "0\n". The result is returned even when the text never appeared, so callers
     * must assert on it themselves.
     */
    static String runUntilPrinted(OnCoreApplicationBase _onCore, String _text) throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getRootLogger().addAppender(appender);
        try {
            _onCore.startWorkflows();
            for (int i = 0; i < 100 && !log.toString().contains(_text); i++) {
                Thread.sleep(50);
            }
            _onCore.stopWorkflows();
        } finally {
            // Removing the appender in finally keeps later tests from writing into this writer.
            Logger.getRootLogger().removeAppender(appender);
        }
        return log.toString();
    }

    @Test
    public void breakFunctionEndsAWhileLoopAlsoAfterSaveAndOpen() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        // An empty workflow is created here instead of the built project, so only the four units
        // below take part.
        Workflow wf = onCore.createNewWorkflow("Loop");
        Unit start = UnitFactory.setupUnitWithWorkflow(new OnWorkflowStart(), wf);
        Unit loop = UnitFactory.setupUnitWithWorkflow(new WhileLoop(), wf);
        Unit done = UnitFactory.setupUnitWithWorkflow(new PrintString(), wf);
        // The WhileLoop must carry the port under Unit.EXPOSED_FUNCTION_PORT_UID, through which
        // its exposed functions are reached.
        assertNotNull(loop.getPortWithId(Unit.EXPOSED_FUNCTION_PORT_UID));
        // The exposed functions come from the loop's blueprint, looked up by its unit name and
        // UID; the first one is expected to be "Break".
        ExposedFunction brk = UnitFactory.getUnitBlueprint(loop.getUnitName(), loop.getUnitUID()).getExposedFunctions().getFunctions().get(0);
        assertEquals("Break", brk.getName());
        // The synthetic unit performs Break on this loop instance and is placed in the same
        // workflow.
        Unit breaker = UnitFactory.createSyntheticUnit(brk, loop, wf);
        TestSupport.port(done, "str_").setStringValue("loop ended");
        wf.createPortConnection(TestSupport.port(start, "tggr"), TestSupport.port(loop, "trgr"), true);
        // The loop body fires Break, so the loop should end on its first pass and "comp" then
        // triggers the print of "loop ended".
        wf.createPortConnection(TestSupport.port(loop, "body"), TestSupport.port(breaker, "trgi"), true);
        wf.createPortConnection(TestSupport.port(loop, "comp"), TestSupport.port(done, "trg1"), true);
        assertTrue(runUntilPrinted(onCore, "loop ended").contains("loop ended"));

        File file = new File(TestSupport.tempDir(), "loop.ocp");
        assertTrue(onCore.save(onCore.getProject(), file.getAbsolutePath()));
        // Opening a new project first means the later load has to rebuild the workflow from the
        // file alone.
        onCore.newProject("other");
        assertTrue(onCore.loadReturnBoolean(file.getAbsolutePath()));
        // The second run shows that the Break unit's link to its loop survives saving and loading.
        assertTrue(runUntilPrinted(onCore, "loop ended").contains("loop ended"));
    }
}
