/*
 * Saves a project built by TestSupport, then runs a shell script inside `unshare -n`. The script
 * starts the daemon as its own JVM with that project file and then runs DaemonProbe against it.
 * Afterwards the test checks the probe's output, the script's output and the daemon's log. It is
 * skipped where network namespaces cannot be created.
 */
package com.fensabex.core.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.oncore.OnCoreDaemon;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The daemon as its start command runs it, with the project file as argument, in a network
 * namespace of its own (unshare -n), so that its ports and its discovery group stay private.
 */
public class DaemonProcessTest {

    /**
     * Both processes get the same group and port: the daemon through system properties, and the
     * probe through its arguments.
     */
    private static final String GROUP = "239.255.77.1";
    private static final String DISCOVER_PORT = "18888";

    private static boolean namespacesWork() throws Exception {
        Process probe = new ProcessBuilder("unshare", "-n", "true").start();
        // waitFor comes first, so exitValue is only called once the process has ended; exitValue
        // throws if the process is still running.
        return probe.waitFor(10, TimeUnit.SECONDS) && probe.exitValue() == 0;
    }

    @Test
    public void daemonStartsWithProjectRunsItIsDiscoveredAndQuits() throws Exception {
        // assumeTrue makes the test count as skipped, not failed, on machines without namespaces.
        assumeTrue("network namespaces (unshare -n) are not available", namespacesWork());
        File dir = TestSupport.tempDir();
        File project = new File(dir, "start.ocp");
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        TestSupport.buildProject(onCore);
        assertTrue(onCore.save(onCore.getProject(), project.getAbsolutePath()));

        String java = System.getProperty("java.home") + "/bin/java";
        String classPath = System.getProperty("java.class.path");
        String script = "ip link set lo up multicast on && ip route add 224.0.0.0/4 dev lo || exit 3\n"
                + "'" + java + "' --add-exports java.base/sun.net.www=ALL-UNNAMED -Djava.util.prefs.userRoot='" + dir + "'"
                + " -D" + OnCoreDaemon.PROPERTY_DISCOVER_GROUP + "=" + GROUP + " -D" + OnCoreDaemon.PROPERTY_DISCOVER_PORT + "=" + DISCOVER_PORT
                + " -cp '" + classPath + "' " + OnCoreDaemon.class.getName() + " '" + project + "' > daemon.log 2>&1 &\n"
                + "daemon=$!\n"
                + "'" + java + "' -cp '" + classPath + "' " + DaemonProbe.class.getName() + " " + GROUP + " " + DISCOVER_PORT + "\n"
                + "wait $daemon\n"
                + "echo daemon-exit=$?\n";
        // The working directory is the temp dir, so daemon.log is written there and read back
        // below.
        Process run = new ProcessBuilder("unshare", "-n", "sh", "-c", script).directory(dir).redirectErrorStream(true).start();
        // This read blocks until the script closes its output, so the process has normally
        // finished before waitFor is called.
        String output = new String(run.getInputStream().readAllBytes());
        assertTrue(run.waitFor(120, TimeUnit.SECONDS));
        String log = Files.readString(new File(dir, "daemon.log").toPath());

        assertTrue(output, output.contains("version: " + OnCoreApplicationBase.onCoreVersionString));
        // The discovery answer starts with the response base string, followed by an id field.
        assertTrue(output, output.contains("discovered: " + OCDiscover.DISCOVER_STRING_RES_BASE + "|id:"));
        // These are the default TCP, WebSocket and REST ports, since the daemon gets no port
        // options.
        assertTrue(output, output.contains("tcp:10001 web:10000 rest:8080"));
        assertTrue(log, log.contains("TCP Socket Server is listening on: tcp://*:10001"));
        assertTrue(log, log.contains("WebSocket Server is listening on: tcp://*:10000"));
        assertTrue(log, log.contains("start RESTful service on port: 8080"));
        // The printed text in the log shows that the project from the argument was loaded and its
        // start trigger reached PrintString.
        assertTrue(log, log.contains(TestSupport.PRINTED_TEXT));
        assertTrue(output, output.contains("running: true") && output.contains("running after stop: false"));
        // Exit status 0 shows that the quit request ended the daemon through its exit path and
        // System.exit(0).
        assertTrue(output, output.contains("daemon-exit=0"));
    }
}
