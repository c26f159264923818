/*
 * Tests how projects are written to and read from .ocp zip archives. Covered are a full round trip
 * of workflows, units, connections and a password variable, file assets under media/, choosing the
 * newest file format, archives that cannot be parsed, a save that cannot copy the open archive,
 * and how port reflectors store password and URL ports. Most tests build their project through
 * TestSupport on a fresh application with its own preferences.
 */
package com.fensabex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.fileio.OCPV2FormatCoreProject;
import com.fensabex.core.app.fileio.Reflector.PortReflector;
import com.fensabex.core.app.fileio.Reflector.VariableReflector;
import com.fensabex.core.workflow.model.Asset;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.ForLoop;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.port.StringPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ProjectFileTest {

    @Test
    public void savedProjectOpensWithWorkflowsUnitsConnectionsAndPassword() throws Exception {
        // Every entry of the saved archive is read as UTF-8 text. The print text must appear in it
        // and the password must not, so the password variable is not stored as plain text.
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

        // Opening a new project first ensures that everything asserted below comes from the file
        // and not from memory.
        onCore.newProject("other");
        assertTrue(onCore.loadReturnBoolean(file.getAbsolutePath()));
        Project project = onCore.getProject();
        // The expected name is the base name of the file, saved.ocp.
        assertEquals("saved", project.getName());
        assertEquals(1, project.getWorkflows().size());
        Workflow wf = project.getWorkflows().get(0);
        assertEquals("Main", wf.getName());
        assertEquals(1, wf.getUnits(PrintString.class).size());
        assertEquals(1, wf.getUnits(ForLoop.class).size());
        // The two connections from buildProject: start to print, and print to the loop.
        assertEquals(2, wf.getPortConnections().size());
        // The published str_ input appears as one output port of the workflow's published-inputs
        // side.
        assertEquals(1, wf.getPublishedInputs().getOutputPorts().size());
        Unit print = wf.getUnits(PrintString.class).get(0);
        assertEquals(TestSupport.PRINTED_TEXT, TestSupport.port(print, "str_").getStringValue());
        assertNotNull(project.getVariable("password"));
        // The value read back is the plain password, so loading undoes the transformation that
        // saving applied.
        assertEquals(TestSupport.PASSWORD, project.getVariable("password").getValue());
    }

    @Test
    public void passwordStoredUnencryptedIsReadAsItIs() throws Exception {
        // too short to be encrypted, and long enough but not made by the cipher
        for (String plain : new String[] {"plainpw1", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN"}) {
            VariableReflector stored = new VariableReflector();
            stored.isPassword = true;
            stored.value = plain;
            // For both strings, including the one of cipher-like length, the stored value comes
            // back unchanged.
            assertEquals(plain, stored.transformValueAfterDeserialize(null));
        }
    }

    @Test
    public void fileAssetIsStoredUnderMediaAndOpensAgain() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        TestSupport.buildProject(onCore);
        File clip = new File(TestSupport.tempDir(), "clip.txt");
        Files.writeString(clip.toPath(), "frames");
        Asset<?> asset = new Asset<>("clip.txt", clip, Asset.FILE, null);
        onCore.getProject().addAsset(asset);
        File file = new File(TestSupport.tempDir(), "assets.ocp");
        assertTrue(onCore.save(onCore.getProject(), file.getAbsolutePath()));
        try (ZipFile zip = new ZipFile(file)) {
            // A file asset named clip.txt is stored under the entry media/clip.txt.
            assertNotNull(zip.getEntry("media/clip.txt"));
        }

        // The project is loaded over the already open application, and the asset keeps its id
        // across the save and the load.
        assertTrue(onCore.loadReturnBoolean(file.getAbsolutePath()));
        Asset<?> opened = onCore.getProject().getAssetWithName("clip.txt");
        assertNotNull(opened);
        assertEquals(asset.getId(), opened.getId());
        assertTrue(opened.isFile());
    }

    @Test
    public void newestFormatHasTheHighestMajorThenMinorVersion() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        // A format with major 1 and minor 5 is placed first in the list. The result must still
        // have major 2, so list order does not decide which format is newest, and major outranks
        // minor.
        onCore.getFormats().add(0, new OCPV2FormatCoreProject() {
            @Override
            public int getMajorFormatVersion() {
                return 1;
            }

            @Override
            public int getMinorFormatVersion() {
                return 5;
            }
        });
        assertEquals(2, onCore.getNewestFileFormat(Project.class).getMajorFormatVersion());
    }

    @Test
    public void unreadablePayloadLoadsAsNull() throws Exception {
        File file = new File(TestSupport.tempDir(), "broken.ocp");
        try (ZipOutputStream zip = new ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("version.core"));
            zip.write("on:core Project File v2.1".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("core.json"));
            zip.write("{ not json".getBytes(StandardCharsets.UTF_8));
        }
        // The version entry is valid but core.json is not JSON. loadFile returns null instead of
        // throwing.
        assertNull(new OCPV2FormatCoreProject().loadFile(file.getAbsolutePath()));
    }

    @Test
    public void saveToANewPathFailsWhenTheOpenArchiveCannotBeCopied() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        TestSupport.buildProject(onCore);
        File first = new File(TestSupport.tempDir(), "first.ocp");
        // After this first save the project has an open archive, so saving it to a new path has to
        // copy that archive.
        assertTrue(onCore.save(onCore.getProject(), first.getAbsolutePath()));
        File notAFolder = new File(TestSupport.tempDir(), "plain");
        Files.writeString(notAFolder.toPath(), "x");
        // The target's parent is a regular file, so no folder can hold the copy and save returns
        // false.
        assertFalse(onCore.save(onCore.getProject(), new File(notAFolder, "second.ocp").getAbsolutePath()));
    }

    @Test
    public void passwordPortResolvedToANewPortKeepsItsFlagAndPlainValue() throws Exception {
        Workflow wf = TestSupport.buildProject(TestSupport.newApplication());
        StringPort port = (StringPort) TestSupport.port(UnitFactory.setupUnitWithWorkflow(new PrintString(), wf), "str_");
        port.setIsPassword(true);
        port.setStringValue(TestSupport.PASSWORD);
        PortReflector stored = new PortReflector(port);
        // The reflector's stored value is not the plain password.
        assertFalse(TestSupport.PASSWORD.equals(stored.value));

        // Resolving to a new port restores both the password flag and the plain value.
        Port<?> resolved = stored.resolveToNew();
        assertTrue(resolved.isPasswordStringPort());
        assertEquals(TestSupport.PASSWORD, resolved.getStringValue());
    }

    @Test
    public void urlPortSavedWithoutAValueResolvesEmpty() {
        PortReflector stored = new PortReflector();
        stored.type = VariableType.URL;
        stored.name = "clip";
        stored.uid = 2L;
        // With no value stored, a URL port resolves to the empty string rather than null.
        assertEquals("", stored.resolveToNew().getStringValue());
    }
}
