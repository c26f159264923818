/*
 * Compiles Java source written at test time and checks what the compiled code does inside the
 * application. JavaUnitSuite compiles every source in a folder, registers the unit classes it
 * finds under their annotated UIDs, and unregisters them again; a registered unit is then built
 * from its blueprint and run in a workflow. Other tests cover compile errors and their
 * diagnostics, JavaTestSuite counting passing and failing test scripts, and a project's front-end
 * code being started and disposed with the workflows. Because the compiled code runs inside the
 * application, it reports back through system properties, which the tests read.
 */
package com.fensabex.core.workflow.model.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.otfjava.ScriptCompilerResult;
import com.fensabex.core.workflow.model.Asset;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStart;

import java.io.File;
import java.nio.file.Files;

import javax.tools.Diagnostic;

import org.junit.Test;

public class ScriptingTest {

    /**
     * The same UID goes into the annotation of the generated source and into the lookups, so it
     * ties the compiled class to its registration.
     */
    private static final long SCRIPT_UNIT_UID = 5550001234L;

    /**
     * Takes alternating file names and sources and writes each pair into a new temporary folder.
     * An odd number of arguments makes the read of i + 1 throw for the last name.
     */
    private static File folderWith(String... _namesAndSources) throws Exception {
        File dir = TestSupport.tempDir();
        for (int i = 0; i < _namesAndSources.length; i += 2) {
            Files.writeString(new File(dir, _namesAndSources[i]).toPath(), _namesAndSources[i + 1]);
        }
        return dir;
    }

    /**
     * Polls the property up to 100 times at 50 ms, about five seconds, then asserts, so a timeout
     * fails showing the expected and actual values.
     */
    private static void waitFor(String _property, String _value) throws InterruptedException {
        for (int i = 0; i < 100 && !_value.equals(System.getProperty(_property)); i++) {
            Thread.sleep(50);
        }
        assertEquals(_value, System.getProperty(_property));
    }

    @Test
    public void unitSuiteCompilesUnitWithHelperRegistersItAndItRunsInAWorkflow() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        // ScriptUnit calls into the separate ScriptHelper, so the suite must compile both files
        // together. The helper's system property is how the test sees that execute ran. The unit
        // also declares one exposed function, "Reset" with uid "rset".
        File dir = folderWith(
                "ScriptUnit.java", "package com.oncore.unit;\n"
                        + "import com.fensabex.core.workflow.model.*;\n"
                        + "@UnitPluginImpl(name = \"Script Unit\", version = \"1.0\", uid = " + SCRIPT_UNIT_UID + "L)\n"
                        + "public class ScriptUnit extends UnitPlugin {\n"
                        + "  public UnitCategory[] getCategories() { return new UnitCategory[] { UnitCategory.NONE }; }\n"
                        + "  public void execute(Workflow _workflow) { ScriptHelper.mark(); setDefaultOutputTrigger(); }\n"
                        + "  @com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction(name = \"Reset\", uid = \"rset\")\n"
                        + "  public void reset(Unit _unit) { }\n"
                        + "}\n",
                "ScriptHelper.java", "package com.oncore.unit;\n"
                        + "public class ScriptHelper {\n"
                        + "  public static void mark() { System.setProperty(\"scriptUnitRan\", \"yes\"); }\n"
                        + "}\n");
        JavaUnitSuite suite = new JavaUnitSuite();
        suite.setFolder(dir.getAbsolutePath());
        // compileAll must succeed before registerAll, which makes the unit's blueprint findable by
        // UID.
        assertTrue(suite.compileAll());
        suite.registerAll();
        try {
            Unit blueprint = UnitFactory.findUnitByUID(SCRIPT_UNIT_UID);
            assertNotNull(blueprint);
            // Exactly one exposed function is expected, the Reset method.
            assertEquals(1, blueprint.getExposedFunctions().getFunctions().size());

            Workflow wf = onCore.createNewWorkflow("Scripted");
            Unit start = UnitFactory.setupUnitWithWorkflow(new OnWorkflowStart(), wf);
            Unit script = UnitFactory.setupUnitWithWorkflow(UnitFactory.createUnitFromBlueprint(blueprint), wf);
            wf.createPortConnection(TestSupport.port(start, "trgo"), TestSupport.port(script, "trgi"), true);
            onCore.startWorkflows();
            waitFor("scriptUnitRan", "yes");
            onCore.stopWorkflows();
        } finally {
            // Unregistering in finally keeps the UID from staying registered for other tests, even
            // when an assertion above fails.
            suite.unregisterAll();
        }
        assertNull(UnitFactory.findUnitByUID(SCRIPT_UNIT_UID));
    }

    @Test
    public void sourceWithErrorIsReportedAndRegistersNothing() throws Exception {
        String broken = "package com.oncore.unit;\n"
                + "import com.fensabex.core.workflow.model.*;\n"
                + "@UnitPluginImpl(name = \"Broken\", version = \"1.0\", uid = 5550009999L)\n"
                + "public class Broken extends UnitPlugin {\n"
                + "  public UnitCategory[] getCategories() { return null; }\n"
                + "  public void execute(Workflow _workflow) { int count = \"text\"; }\n"
                + "}\n";
        // A single source can be compiled directly through JavaUnitCode without a folder or suite.
        ScriptCompilerResult result = new JavaUnitCode("Broken", broken).compileCode("Broken", broken);
        assertFalse(result.getSuccess());
        assertEquals(Diagnostic.Kind.ERROR, result.getDiagnostics().get(0).getKind());
        // The formatted diagnostic names the file and the line of the error, here 6.
        assertTrue(result.formatDiagnostic(result.getDiagnostics().get(0)).contains("Broken.java:6"));

        JavaUnitSuite suite = new JavaUnitSuite();
        suite.setFolder(folderWith("Broken.java", broken).getAbsolutePath());
        // registerAll is still called after the failed compile, and nothing may be registered
        // under the broken class's UID.
        assertFalse(suite.compileAll());
        suite.registerAll();
        assertNull(UnitFactory.findUnitByUID(5550009999L));
    }

    @Test
    public void testSuiteCountsPassingAndFailingScripts() throws Exception {
        // Each test script has a static int main; the returned value decides the outcome, so
        // Passing returns 0 and Failing returns 3, and the test expects one of each to be counted.
        File dir = folderWith(
                "Passing.java", "package com.oncore.test;\n"
                        + "public class Passing { public static int main(String[] args) { return 0; } }\n",
                "Failing.java", "package com.oncore.test;\n"
                        + "public class Failing { public static int main(String[] args) { return 3; } }\n");
        JavaTestSuite suite = new JavaTestSuite();
        suite.setFolder(dir.getAbsolutePath());
        assertTrue(suite.compileAllTests());
        // A one-element array lets the anonymous monitor change the count, since a captured local
        // must stay effectively final.
        int[] executed = {0};
        suite.runAllTests(new JavaTestExecutionMonitor() {
            public void startingTest(JavaTestCode _testCode) {
            }

            public void executedTest(JavaTestCode _testCode, int _result) {
                executed[0]++;
            }
        });
        // Both scripts must reach executedTest, the failing one as well.
        assertEquals(2, executed[0]);
        assertEquals(1, suite.getNumPassedTests());
        assertEquals(1, suite.getNumFailedTests());
    }

    @Test
    public void frontendCodeStartsAndStopsWithTheProject() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Project project = onCore.getProject();
        // The front-end code is given as source text in a STRING asset; its startup and dispose
        // methods mark the system property so the test can see which one ran.
        project.setFrontEndAsset(new Asset<>("frontend", null, Asset.STRING,
                "package com.oncore.project;\n"
                        + "public class Frontend {\n"
                        + "  public void startup() { System.setProperty(\"frontend\", \"started\"); }\n"
                        + "  public void dispose() { System.setProperty(\"frontend\", \"disposed\"); }\n"
                        + "}\n"));
        // The test relies on one toggle turning front-end code on.
        project.toggleRunFrontEndCode();
        onCore.startWorkflows();
        // Checked right after startWorkflows without polling, so startup must already have run
        // when that call returns.
        assertEquals("started", System.getProperty("frontend"));
        onCore.stopWorkflows();
        assertEquals("disposed", System.getProperty("frontend"));
    }
}
