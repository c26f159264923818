/*
 * Runs one OnCoreApplicationRemote for the whole class, with TCP, WebSocket and REST servers on
 * free loopback ports. Tests talk to it the way clients do: through OcpClient for TCP and
 * WebSocket, and through java.net.http for REST. They also change the same application directly,
 * for example by building a project with TestSupport, and then check what the clients see. Each
 * test opens a new project first, so no test relies on what an earlier one left. The application
 * is exited once all tests have run.
 */
package com.fensabex.core.app;

import static com.fensabex.core.app.OcpClient.data;
import static com.fensabex.core.app.OcpClient.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensabex.absint.Packer;
import com.fensabex.core.TestSupport;
import com.fensabex.core.protocol.ui.UIWidget;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.ui.UIUnitBase;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The daemon's servers on loopback ports, driven as its clients drive them.
 */
public class DaemonTest {

    /**
     * Set once in startDaemon and shared by every test; each test replaces the open project, not
     * the application.
     */
    static OnCoreApplicationRemote onCore;
    static int tcpPort;
    static int webPort;
    static int restPort;

    /**
     * A UI unit of the tests: its text input is shown to linked UIs.
     */
    @UnitPluginImpl(name = "Test UI", version = "1.0", uid = 5550004321L)
    public static class TextUI extends UIUnitBase {
        /**
         * An input string port with uid "text". It is the only value getUIPortValues returns, so
         * linkUI reports exactly one value for this unit.
         */
        @StringPortParam(name = "Text", uid = "text", isInput = true)
        public StringPort text;

        public UnitCategory[] getCategories() {
            return new UnitCategory[] {UnitCategory.NONE};
        }

        public void execute(Workflow _workflow) {
        }

        public String getLabel() {
            return "Text";
        }

        /**
         * The widget name and the label above are what linkUI sends along with each value.
         */
        public UIWidget getWidget() {
            return new UIWidget("Label");
        }

        public Port<?>[] getUIPortValues() {
            return new Port<?>[] {text};
        }
    }

    /**
     * Binding port 0 lets the system choose a free port. The socket is closed again before the
     * port number is returned, and the daemon binds that port later.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startDaemon() throws Exception {
        tcpPort = freePort();
        webPort = freePort();
        restPort = freePort();
        // init runs before startRemoteAccess, as in OnCoreDaemon, and the assertion below requires
        // all three servers to be up.
        onCore = new OnCoreApplicationRemote(TestSupport.testPreferences(), tcpPort, webPort, restPort, null);
        onCore.init();
        onCore.startRemoteAccess();
        assertTrue(onCore.hasTcpSocket() && onCore.hasWebSocket() && onCore.hasRest());
    }

    @AfterClass
    public static void stopDaemon() {
        onCore.exit();
    }

    /**
     * Builds the {"id": ...} parameter map that most commands take.
     */
    static Map<String, Object> id(String _id) {
        return Map.of("id", _id);
    }

    @SuppressWarnings("unchecked")
    static String exposedInputPortId(OcpClient _client, String _workflowId) throws Exception {
        Map<String, Object> ports = data(_client.call("getExposedInputPorts", id(_workflowId)));
        return (String) ((List<Map<String, Object>>) ports.get("data")).get(0).get("id");
    }

    /**
     * Shared by the TCP and WebSocket tests, so both transports must answer in the same way.
     */
    static void systemCommands(OcpClient _client) throws Exception {
        Map<String, Object> version = _client.call("getVersion", null);
        assertEquals(OnCoreApplicationBase.onCoreVersionString, version.get("data"));
        assertNull(version.get("error"));

        // A bare string "hello" is accepted as a message and answered without error.
        _client.sendBytes(Packer.pack("hello"));
        assertNull(_client.receive("hello").get("error"));

        // Bytes that do not unpack give an "invalid message" error. Since no command could be
        // read, the reply is named "unknown".
        _client.sendBytes(new byte[] {(byte) 0xc1, 0x01});
        assertEquals("invalid message", error(_client.receive("unknown")).get("name"));

        // A map without request fields, and a plain list, both unpack but are not requests, so
        // each gives "wrong format".
        _client.sendBytes(Packer.pack(Map.of("foo", "bar")));
        assertEquals("wrong format", error(_client.receive("unknown")).get("name"));
        _client.sendBytes(Packer.pack(List.of(1, 2)));
        assertEquals("wrong format", error(_client.receive("unknown")).get("name"));
    }

    @Test
    public void systemCommandsOverTcp() throws Exception {
        try (OcpClient client = OcpClient.tcp(tcpPort)) {
            // A request built by hand with message id 7. The reply must carry the same messageID,
            // which is how clients match replies to requests.
            client.sendBytes(Packer.pack(new com.fensabex.core.protocol.Request("getVersion", 7, 0, null)));
            Map<String, Object> response = client.receive("getVersion");
            assertEquals(7, ((Number) response.get("messageID")).intValue());
            systemCommands(client);
            assertEquals(System.getProperty("os.name"), client.call("getSystem", null).get("data"));
            assertEquals(OnCoreApplicationBase.onCoreVersionString, client.call("getFullVersion", null).get("data"));
            assertTrue(client.call("getUnitPlugins", null).get("data") instanceof List);
            // An unknown command is answered with error code 334.
            assertEquals(334, ((Number) error(client.call("noSuchCommand", null)).get("code")).intValue());
        }
    }

    @Test
    public void projectCommandsSaveAndOpenAProject() throws Exception {
        File file = new File(TestSupport.tempDir(), "remote.ocp");
        try (OcpClient client = OcpClient.tcp(tcpPort)) {
            assertEquals("Fresh", data(client.call("newProject", Map.of("name", "Fresh"))).get("name"));
            String wfId = (String) data(client.call("createWorkflow", null)).get("id");
            assertNull(client.call("saveProject", Map.of("name", file.getAbsolutePath())).get("error"));
            client.call("newProject", Map.of("name", "Other"));
            // The new project has no workflows, so the one found after opening must come from the
            // file.
            assertTrue(((List<?>) client.call("getWorkflows", null).get("data")).isEmpty());

            Map<String, Object> opened = client.call("openProject", Map.of("name", file.getAbsolutePath()));
            assertNull(opened.get("error"));
            assertEquals(file.getAbsolutePath(), data(client.call("getProject", null)).get("file"));
            List<?> workflows = (List<?>) client.call("getWorkflows", null).get("data");
            assertEquals(1, workflows.size());
            assertEquals(wfId, ((Map<?, ?>) workflows.get(0)).get("id"));

            Map<String, Object> missing = client.call("openProject", Map.of("name", file.getAbsolutePath() + ".missing"));
            // A failed open reports "could not open file", and its data still describes the
            // project that was open before, including its file path.
            assertEquals("could not open file", error(missing).get("name"));
            assertEquals(file.getAbsolutePath(), data(missing).get("file"));
        }
    }

    @Test
    public void workflowCommands() throws Exception {
        try (OcpClient client = OcpClient.tcp(tcpPort)) {
            client.call("newProject", Map.of("name", "Workflows"));
            String wfId = (String) data(client.call("createWorkflow", null)).get("id");
            assertEquals("Renamed", data(client.call("setWorkflowName", Map.of("id", wfId, "name", "Renamed"))).get("name"));
            assertEquals("Renamed", data(client.call("getWorkflow", id(wfId))).get("name"));
            String copyId = (String) data(client.call("duplicateWorkflow", id(wfId))).get("id");
            assertFalse(wfId.equals(copyId));
            assertEquals(2, ((List<?>) client.call("getWorkflows", null).get("data")).size());

            client.call("startProject", null);
            assertEquals(true, data(client.call("getWorkflow", id(wfId))).get("status"));
            // The stopWorkflow answer describes the workflow with execute already false.
            assertEquals(false, data(client.call("stopWorkflow", id(wfId))).get("execute"));
            assertEquals(false, data(client.call("getWorkflow", id(wfId))).get("status"));
            assertEquals(true, data(client.call("startWorkflow", id(wfId))).get("status"));
            client.call("stopProject", null);
            assertEquals(false, data(client.call("getWorkflow", id(wfId))).get("status"));

            assertNull(client.call("deleteWorkflow", id(copyId)).get("error"));
            // Once deleted, the copy's id is answered with 404.
            assertEquals(404, ((Number) error(client.call("getWorkflow", id(copyId))).get("code")).intValue());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unitCommands() throws Exception {
        try (OcpClient client = OcpClient.tcp(tcpPort)) {
            client.call("newProject", Map.of("name", "Units"));
            // The project is built directly in the shared application after newProject went over
            // TCP, and the client then reads the units it holds.
            Workflow wf = TestSupport.buildProject(onCore);
            List<Map<String, Object>> units = (List<Map<String, Object>>) client.call("getUnits", id(wf.getUuid())).get("data");
            // Five units, two more than the three that buildProject adds.
            assertEquals(5, units.size());
            String unitId = (String) units.stream().filter(u -> "Print String".equals(u.get("name"))).findFirst().get().get("id");
            assertEquals("Printer", data(client.call("setUnitName", Map.of("id", unitId, "name", "Printer"))).get("name"));
            Map<String, Object> named = data(client.call("getName", id(unitId)));
            assertEquals("Printer", named.get("name"));
            // getName also returns the unit's workflow, identified by id.
            assertEquals(wf.getUuid(), ((Map<String, Object>) named.get("workflow")).get("id"));
            assertNull(client.call("deleteUnit", id(unitId)).get("error"));
            assertEquals(404, ((Number) error(client.call("getName", id(unitId))).get("code")).intValue());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void duplicatedWorkflowHasUnitsOfItsOwn() throws Exception {
        try (OcpClient client = OcpClient.tcp(tcpPort)) {
            client.call("newProject", Map.of("name", "Copies"));
            Workflow wf = TestSupport.buildProject(onCore);
            String copyId = (String) data(client.call("duplicateWorkflow", id(wf.getUuid()))).get("id");
            List<Map<String, Object>> units = (List<Map<String, Object>>) client.call("getUnits", id(copyId)).get("data");
            assertEquals(5, units.size());
            // No unit id of the copy exists in the original workflow.
            units.forEach(u -> assertNull(wf.getUnitWithId((String) u.get("id"))));
            Workflow copy = onCore.findWorkflowById(copyId);
            // Every connection target in the copy resolves to a unit of the copy, so connections
            // are not left pointing into the original.
            copy.getPortConnections().forEach(pc -> assertNotNull(copy.getUnitWithId(pc.getTargetUnitUUid())));

            String printId = (String) units.stream().filter(u -> "Print String".equals(u.get("name"))).findFirst().get().get("id");
            assertNull(client.call("deleteUnit", id(printId)).get("error"));
            // Deleting the copy's PrintString leaves the original's in place.
            assertEquals(1, wf.getUnits(PrintString.class).size());
            assertTrue(copy.getUnits(PrintString.class).isEmpty());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void portCommandsAndPushedUpdates() throws Exception {
        try (OcpClient first = OcpClient.tcp(tcpPort); OcpClient second = OcpClient.tcp(tcpPort)) {
            first.call("newProject", Map.of("name", "Ports"));
            Workflow wf = TestSupport.buildProject(onCore);
            String portId = exposedInputPortId(first, wf.getUuid());
            assertEquals(1, ((List<?>) data(first.call("getExposedPorts", id(wf.getUuid()))).get("data")).size());
            assertTrue(((List<?>) data(first.call("getExposedOutputPorts", id(wf.getUuid()))).get("data")).isEmpty());
            int all = ((List<?>) data(first.call("getAllPorts", id(wf.getUuid()))).get("data")).size();
            int inputs = ((List<?>) data(first.call("getAllInputPorts", id(wf.getUuid()))).get("data")).size();
            int outputs = ((List<?>) data(first.call("getAllOutputPorts", id(wf.getUuid()))).get("data")).size();
            // Every port is either an input or an output, so the two lists add up to the full
            // list.
            assertEquals(all, inputs + outputs);
            assertEquals("String", data(first.call("getPort", id(portId))).get("name"));
            assertEquals(TestSupport.PRINTED_TEXT, data(first.call("getPortValue", id(portId))).get("value"));

            assertNull(second.call("registerPortUpdate", id(portId)).get("error"));
            // Registering the same port a second time gives error code 333.
            assertEquals(333, ((Number) error(second.call("registerPortUpdate", id(portId))).get("code")).intValue());
            assertEquals("changed", data(first.call("setPortValue", Map.of("id", portId, "value", "changed"))).get("value"));
            Map<String, Object> pushed;
            // Pushed updates are read until one carries the new value.
            do {
                pushed = second.receive("portValueUpdate");
            } while (!"changed".equals(data(pushed).get("value")));
            assertEquals(portId, data(pushed).get("id"));
            assertEquals("changed", data(first.call("getPortValue", id(portId))).get("value"));

            assertNull(second.call("unregisterPortUpdate", id(portId)).get("error"));
            // Unregistering a port that is no longer registered gives code 334.
            assertEquals(334, ((Number) error(second.call("unregisterPortUpdate", id(portId))).get("code")).intValue());
            // A port id joins workflow, unit and port with "+". This id is well formed but names
            // no port, which gives 404, while "abc+def" has only two parts and gives 101.
            assertEquals(404, ((Number) error(first.call("getPortValue", id(wf.getUuid() + "+" + wf.getUuid() + "+1"))).get("code")).intValue());
            assertEquals(101, ((Number) error(first.call("getPortValue", id("abc+def"))).get("code")).intValue());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void linkedUiGetsPushedValueChanges() throws Exception {
        try (OcpClient first = OcpClient.tcp(tcpPort); OcpClient ui = OcpClient.tcp(tcpPort)) {
            first.call("newProject", Map.of("name", "UI"));
            Workflow wf = onCore.createNewWorkflow("With UI");
            TextUI unit = (TextUI) UnitFactory.setupUnitWithWorkflow(new TextUI(), wf);
            List<Map<String, Object>> values = (List<Map<String, Object>>) ui.call("linkUI", id(wf.getUuid())).get("data");
            String portId = (String) values.get(0).get("id");
            assertEquals("Text", values.get(0).get("label"));

            first.call("setPortValue", Map.of("id", portId, "value", "shown"));
            assertEquals("shown", data(ui.receive("uiportValueUpdate")).get("value"));

            ui.call("unlinkUI", id(wf.getUuid()));
            // After unlinking, the workflow keeps no UI observers, while the unit's port stays in
            // place.
            assertTrue(wf.getUIObservers().isEmpty());
            assertNotNull(unit.text);
        }
    }

    @Test
    public void sameProtocolOverWebSocket() throws Exception {
        try (OcpClient web = OcpClient.webSocket(webPort); OcpClient tcp = OcpClient.tcp(tcpPort)) {
            systemCommands(web);
            web.call("newProject", Map.of("name", "Web"));
            Workflow wf = TestSupport.buildProject(onCore);
            String portId = exposedInputPortId(web, wf.getUuid());
            web.call("registerPortUpdate", id(portId));
            tcp.call("setPortValue", Map.of("id", portId, "value", "over tcp"));
            Map<String, Object> pushed;
            do {
                pushed = web.receive("portValueUpdate");
            } while (!"over tcp".equals(data(pushed).get("value")));
        }
    }

    /**
     * Sends a GET when the body is null and a POST with a JSON content type otherwise. Many
     * endpoints are posted the bare id string as their body.
     */
    static HttpResponse<String> rest(String _path, String _body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + restPort + _path));
        if (_body != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(_body));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void restEndpoints() throws Exception {
        onCore.newProject("Rest");
        Workflow wf = TestSupport.buildProject(onCore);
        String wfId = wf.getUuid();
        // The port id is built with OCP.createPortID, the same way the daemon names ports.
        String portId = com.fensabex.core.protocol.OCP.createPortID(wf.getPublishedInputs().getOutputPorts().get(0));

        assertTrue(rest("/webapi/getVersion", null).body().contains(OnCoreApplicationBase.onCoreVersionString));
        assertTrue(rest("/webapi/getProject", null).body().contains("\"name\":\"Rest\""));
        assertTrue(rest("/webapi/getWorkflows", null).body().contains(wfId));
        assertTrue(rest("/webapi/getWorkflow", wfId).body().contains("\"name\":\"Main\""));
        assertTrue(rest("/webapi/getExposedPorts", wfId).body().contains(portId));
        assertTrue(rest("/webapi/getExposedInputPorts", wfId).body().contains(portId));
        assertEquals(200, rest("/webapi/getExposedOutputPorts", wfId).statusCode());
        assertTrue(rest("/webapi/getPortValue", portId).body().contains(TestSupport.PRINTED_TEXT));
        HttpResponse<String> set = rest("/webapi/setPortValue", "{\"id\":\"" + portId + "\",\"value\":\"via rest\"}");
        assertEquals(200, set.statusCode());
        // The setPortValue reply carries Access-Control-Allow-Origin "*".
        assertEquals("*", set.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertTrue(rest("/webapi/getPortValue", portId).body().contains("via rest"));

        // startProject is posted with an empty body, because it takes no parameter.
        assertEquals(200, rest("/webapi/startProject", "").statusCode());
        assertTrue(onCore.getProject().isRunning() && wf.isExecuting());
        rest("/webapi/stopWorkflow", wfId);
        assertFalse(wf.isExecuting());
        rest("/webapi/startWorkflow", wfId);
        assertTrue(wf.isExecuting());
        assertEquals(200, rest("/webapi/stopProject", "").statusCode());
        // After stopProject, neither the project nor its workflow is running.
        assertFalse(onCore.getProject().isRunning() || wf.isExecuting());
        assertEquals(200, rest("/webapi/linkUI", wfId).statusCode());
        assertEquals(200, rest("/webapi/unlinkUI", wfId).statusCode());

        HttpResponse<String> unknown = rest("/webapi/getWorkflow", "no-such-id");
        assertEquals(404, unknown.statusCode());
        // The 404 body of an unknown workflow includes the id that was asked for.
        assertTrue(unknown.body().contains("no-such-id"));
        for (String path : new String[] {"/webapi/stopWorkflow", "/webapi/unlinkUI"}) {
            assertEquals(404, rest(path, "no-such-id").statusCode());
        }
        // A well-formed port id that names no port answers 404 with "could not find" in its body.
        HttpResponse<String> unknownPort = rest("/webapi/getPortValue", wfId + "+" + wfId + "+1");
        assertEquals(404, unknownPort.statusCode());
        assertTrue(unknownPort.body().contains("could not find"));

        // /api/ lists the endpoint paths, and the root path answers with a page that names the
        // daemon.
        assertTrue(rest("/api/", null).body().contains("/webapi/getVersion"));
        assertTrue(rest("/", null).body().contains("onCore daemon"));
    }
}
