package com.fensabex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.fileio.Reflector.VariableReflector;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.ForLoop;
import com.fensabex.core.workflow.model.builtin.PrintString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

public class ProjectFileTest {

    @Test
    public void savedProjectOpensWithWorkflowsUnitsConnectionsAndPassword() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        TestSupport.buildProject(onCore);
        File file = new File(TestSupport.tempDir(), "saved.ocp");
        assertTrue(onCore.save(onCore.getProject(), file.getAbsolutePath()));

        try (ZipFile zip = new ZipFile(file)) {
            StringBuilder all = new StringBuilder();
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                all.append(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
            assertTrue(all.toString().contains(TestSupport.PRINTED_TEXT));
            assertFalse(all.toString().contains(TestSupport.PASSWORD));
        }

        onCore.newProject("other");
        assertTrue(onCore.loadReturnBoolean(file.getAbsolutePath()));
        Project project = onCore.getProject();
        assertEquals("saved", project.getName());
        assertEquals(1, project.getWorkflows().size());
        Workflow wf = project.getWorkflows().get(0);
        assertEquals("Main", wf.getName());
        assertEquals(1, wf.getUnits(PrintString.class).size());
        assertEquals(1, wf.getUnits(ForLoop.class).size());
        assertEquals(2, wf.getPortConnections().size());
        assertEquals(1, wf.getPublishedInputs().getOutputPorts().size());
        Unit print = wf.getUnits(PrintString.class).get(0);
        assertEquals(TestSupport.PRINTED_TEXT, TestSupport.port(print, "str_").getStringValue());
        assertNotNull(project.getVariable("password"));
        assertEquals(TestSupport.PASSWORD, project.getVariable("password").getValue());
    }

    @Test
    public void passwordStoredUnencryptedIsReadAsItIs() throws Exception {
        // too short to be encrypted, and long enough but not made by the cipher
        for (String plain : new String[] {"plainpw1", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN"}) {
            VariableReflector stored = new VariableReflector();
            stored.isPassword = true;
            stored.value = plain;
            assertEquals(plain, stored.transformValueAfterDeserialize(null));
        }
    }
}
