/*
 * Builds plugin jars while the tests run and starts the application over them to check which unit
 * plugins get registered. writeJar compiles a generated UnitPlugin subclass and a helper class
 * with the system Java compiler, then packs both into a jar in the application's plugin folder,
 * optionally naming unit classes in the manifest. The first test covers licensing, log lines, the
 * unit registry, the OCP plugin list, and whether a loaded unit actually runs in a workflow. The
 * second checks that one unit failing to initialize does not stop the others from loading. Jars
 * are deleted after each test so that one test's plugins never reach the next.
 */
package com.fensabex.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.OnCorePreferences;
import com.fensabex.core.protocol.IdName;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.protocol.Request;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

/**
 * Plugin jars in the application's plugin folder, loaded by the application's start-up without a
 * licence.
 */
public class PluginTest {

    /**
     * Distinct UIDs let the registry be queried for each built unit separately.
     */
    private static final long ALLOWED_UID = 5550007001L;
    private static final long PASSED_OVER_UID = 5550007002L;

    private final File folder = new File(OnCoreApplicationBase.applicationPath.toFile(), OnCoreApplicationBase.PLUGIN_FOLDER);
    /**
     * These four file names are the ones the tests write to; removeJars deletes all of them,
     * whether or not a test created them.
     */
    private final File[] jars = {new File(folder, "core-units.jar"), new File(folder, "my-units.jar"), new File(folder, "ffmpeg-base-broken.jar"), new File(folder, "ffmpeg-base-throwing.jar")};

    @After
    public void removeJars() {
        // File.delete returns false rather than throwing when a jar was never written by the test.
        for (File jar : jars) {
            jar.delete();
        }
    }

    private static String unitSource(String _name, long _uid, String _body) {
        // When executed, the generated class calls Later.mark, which records its name in the
        // JVM-wide pluginRan system property, so the test can observe the run without any
        // compile-time reference to the class. _body is pasted in before the methods, which is how
        // a static initializer gets injected.
        return "package com.fensabex.testplugin;\n"
                + "import com.fensabex.core.workflow.model.*;\n"
                + "@UnitPluginImpl(name = \"" + _name + "\", version = \"1.0\", uid = " + _uid + "L)\n"
                + "public class " + _name + " extends UnitPlugin {\n" + _body
                + "  public UnitCategory[] getCategories() { return new UnitCategory[] { UnitCategory.NONE }; }\n"
                + "  public void execute(Workflow _workflow) { Later.mark(\"" + _name + "\"); setDefaultOutputTrigger(); }\n"
                + "}\n";
    }

    /**
     * Compiles the unit (with a helper class it loads only when it runs) into a jar.
     */
    private static void writeJar(File _jar, String _name, long _uid, String _manifestUnits) throws Exception {
        writeJar(_jar, _name, _uid, _manifestUnits, "");
    }

    private static void writeJar(File _jar, String _name, long _uid, String _manifestUnits, String _body) throws Exception {
        File src = TestSupport.tempDir();
        File out = TestSupport.tempDir();
        File unit = new File(src, _name + ".java");
        File later = new File(src, "Later.java");
        Files.writeString(unit.toPath(), unitSource(_name, _uid, _body));
        Files.writeString(later.toPath(), "package com.fensabex.testplugin;\n"
                + "public class Later { public static void mark(String _name) { System.setProperty(\"pluginRan\", _name); } }\n");
        // Compiles against the test's own class path so the plugin API resolves, and a non-zero
        // result fails the test; getSystemJavaCompiler needs a JDK, not a bare runtime.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", out.getPath(), unit.getPath(), later.getPath()));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A null value leaves the attribute out entirely, so the loader must find the unit without
        // a manifest list.
        if (_manifestUnits != null) {
            manifest.getMainAttributes().putValue("unitPluginClasses", _manifestUnits);
        }
        _jar.getParentFile().mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(_jar), manifest)) {
            // Both classes are stored under the package path, matching the package declared in the
            // generated sources.
            for (String name : new String[] {_name, "Later"}) {
                jar.putNextEntry(new JarEntry("com/fensabex/testplugin/" + name + ".class"));
                jar.write(Files.readAllBytes(new File(out, "com/fensabex/testplugin/" + name + ".class").toPath()));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void allowedJarLoadsAndRunsUnlicensedWhileOthersArePassedOver() throws Exception {
        writeJar(jars[0], "AllowedUnit", ALLOWED_UID, null);
        writeJar(jars[1], "PassedOverUnit", PASSED_OVER_UID, null);
        // This jar's manifest names a class the jar does not contain, which forces a load failure.
        writeJar(jars[2], "BrokenUnit", 5550007003L, "com.fensabex.testplugin.Missing");

        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        OnCoreApplicationBase onCore;
        try {
            // A licence key is stored before start-up, yet isLicensed must still be false
            // afterwards, and the allowed plugin must load anyway.
            OnCorePreferences.create("oncoreTest").put(OnCorePreferences.KEY_LICENSE_KEY, "ANY-KEY-1234");
            onCore = new OnCoreApplicationBase(OnCorePreferences.create("oncoreTest"), null);
            onCore.init();
            assertFalse(OnCoreApplicationBase.isLicensed());
        } finally {
            // Removed in finally so the appender stops collecting output from later tests.
            Logger.getRootLogger().removeAppender(appender);
        }
        // The whole log serves as the failure message, so a failed check shows everything that was
        // logged.
        assertFalse(log.toString(), log.toString().contains("licence check failed: java.lang.UnsatisfiedLinkError"));
        assertTrue(log.toString().contains("----- AllowedUnit [com.fensabex.testplugin.AllowedUnit]"));
        assertTrue(log.toString().contains("could not load class: com.fensabex.testplugin.Missing"));

        // my-units.jar was built the same way as core-units.jar except for its file name and UID,
        // yet its unit must not be registered.
        assertNull(UnitFactory.findUnitByUID(PASSED_OVER_UID));
        Unit blueprint = UnitFactory.findUnitByUID(ALLOWED_UID);
        assertNotNull(blueprint);
        // The OCP request handler must list the loaded plugin by name in its reply to
        // getUnitPlugins.
        List<IdName> listed = (List<IdName>) new OCP(onCore).checkRequest(new Request("getUnitPlugins", 1, 0, null), null).getData();
        assertTrue(listed.stream().anyMatch(p -> p.getName().equals("AllowedUnit")));

        Workflow wf = onCore.createNewWorkflow("Plugged");
        Unit start = UnitFactory.setupUnitWithWorkflow(new OnWorkflowStart(), wf);
        Unit plugged = UnitFactory.createUnit(new com.fensabex.core.workflow.model.UnitIdentifier("AllowedUnit", ALLOWED_UID), wf);
        // Connects the start unit's trgo trigger to the plugin's trgi input, so starting the
        // workflow makes the plugin execute.
        wf.createPortConnection(TestSupport.port(start, "trgo"), TestSupport.port(plugged, "trgi"), true);
        onCore.startWorkflows();
        // Polls at most 100 times, every 50 ms (about 5 seconds in all), until the plugin has set
        // the property.
        for (int i = 0; i < 100 && System.getProperty("pluginRan") == null; i++) {
            Thread.sleep(50);
        }
        onCore.stopWorkflows();
        assertEquals("AllowedUnit", System.getProperty("pluginRan"));
    }

    @Test
    public void unitClassFailingToInitializeLeavesTheOtherJarsLoading() throws Exception {
        // The if (true) is needed because Java rejects a static initializer that cannot complete
        // normally; the exception is thrown when the class is initialized.
        writeJar(jars[3], "ThrowingUnit", 5550007005L, null, "  static { if (true) throw new IllegalStateException(\"no\"); }\n");
        writeJar(jars[0], "NextUnit", 5550007004L, null);
        new OnCoreApplicationBase(TestSupport.testPreferences(), null).init();
        // Loading continues past the failing class: the unit in the other jar is registered and
        // the throwing one is not.
        assertNotNull(UnitFactory.findUnitByUID(5550007004L));
        assertNull(UnitFactory.findUnitByUID(5550007005L));
    }
}
