/*
 * Turns protocol requests from clients into actions on the current project, its workflows, units
 * and ports, and builds the response objects sent back. checkRequest is the single entry point: it
 * copies the command and message id into a fresh Response, dispatches on the command string to a
 * handler, and stamps the time last. Handlers either fill the response's data or set an error code
 * and text, and return early once an error is set. Port lookups all go through the static getPort,
 * which parses the composite port id. The static description builders turn workflows and ports
 * into the description objects used as response data.
 */
package com.fensabex.core.protocol;

import com.fensabex.absint.AbsintClient;
import com.fensabex.absint.Mapper;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.lib.FourCC;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.protocol.description.ProjectDescription;
import com.fensabex.core.protocol.description.UnitDescription;
import com.fensabex.core.protocol.description.WorkflowDescription;
import com.fensabex.core.protocol.description.port.IndexPortDescription;
import com.fensabex.core.protocol.description.port.PortDescription;
import com.fensabex.core.protocol.ui.AbsintUIObserver;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.VariableObserver;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.PublishedInputs;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.ByteBufferPort;
import com.fensabex.core.workflow.model.port.ColorPort;
import com.fensabex.core.workflow.model.port.ObjectPort;
import com.fensabex.core.workflow.model.port.UnitPort;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.index.IndexPortModel;
import com.fensabex.core.workflow.model.ui.IUIObserver;
import com.fensabex.core.workflow.model.ui.UIUnitBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class OCP {
	/**
	 * Application the instance handlers act on; set by the constructor. The static getPort and
	 * setPortValueCmd reach the application through OnCoreApplicationBase.onCoreInstance()
	 * instead.
	 */
	public OnCoreApplicationBase onCore;
	
	/**
	 * Joins the workflow UUID, unit UUID and port UID into one port id string, as built by
	 * createPortID and split apart again by getPort.
	 */
	public final static String ID_CONCAT_CHAR = "+";
	/**
	 * Regex form of the separator, needed because String.split takes a regular expression and a
	 * bare '+' is a quantifier there.
	 */
	public final static String ID_CONCAT_CHAR_REG = "\\+";

	// various requests
	public final static String unknownCommand = "unknown";

	public final static String helloString = "hello";
	public final static String quitString = "quit";
	public final static String noCommand = "noCommand";

	public final static String getVersion = "getVersion";
	public final static String getFullVersion = "getFullVersion";
	public final static String getSystem = "getSystem";
	public final static String getStatus = "getStatus";

	public final static String registerForUpdates = "registerForUpdates";

	public final static String getUnitPlugins = "getUnitPlugins";

	public final static String openProject = "openProject";
	public final static String openLastProject = "openLastProject";
	public final static String saveProject = "saveProject";
	public final static String newProject = "newProject";
	public final static String getProject = "getProject";
	
	public final static String getWorkflows = "getWorkflows";
	public final static String createWorkflow = "createWorkflow";
	public final static String duplicateWorkflow = "duplicateWorkflow";
	public final static String deleteWorkflow = "deleteWorkflow";
	public final static String getWorkflow = "getWorkflow";
	public final static String setWorkflowName = "setWorkflowName";

	// control via workflows
	public final static String startProject = "startProject";
	public final static String stopProject = "stopProject";
	public final static String linkUI = "linkUI";
	public final static String unlinkUI = "unlinkUI";
	public final static String startWorkflow = "startWorkflow";
	public final static String stopWorkflow = "stopWorkflow";

	// units
	public final static String getUnits = "getUnits";
	public final static String setUnitName = "setUnitName";
	public final static String getUnitName = "getName";
	public final static String deleteUnit = "deleteUnit";
	
	// ports
	public final static String getExposedPorts = "getExposedPorts";
	public final static String getExposedInputPorts = "getExposedInputPorts";
	public final static String getExposedOutputPorts = "getExposedOutputPorts";
	
	public final static String getAllPorts = "getAllPorts";
	public final static String getAllInputPorts = "getAllInputPorts";
	public final static String getAllOutputPorts = "getAllOutputPorts";
	
	public final static String getPort = "getPort";
	public final static String getPortValue = "getPortValue";
	public final static String setPortValue = "setPortValue";
	public final static String getPortType = "getPortType";
	public final static String getPortValueType = "getPortValueType";

	public final static String registerPortUpdate = "registerPortUpdate";
	public final static String unregisterPortUpdate = "unregisterPortUpdate";
	public final static String portValueUpdate = "portValueUpdate";
	public final static String uiportValueUpdate = "uiportValueUpdate";

	/**
	 * Named results used to test boolean outcomes such as addObserver and the unregister loop.
	 */
	public final static boolean ok = true;
	public final static boolean fail = false;

	/**
	 * Builds the long-notation port id "<workflowUuid>+<unitUuid>+<portUID>", with the UID in
	 * decimal, so a port with UID 42 gives "…+…+42", which getPort parses back through its
	 * three-part branch.
	 */
	public static String createPortID(Port<?> port) {
		return port.getUnitReference().getWorkflow().getUuid() + ID_CONCAT_CHAR + port.getUnitReference().getUuid()
				+ ID_CONCAT_CHAR + port.getUID();
	}

	/**
	 * Snapshot of the current project: name, file path and running state. A project that has never
	 * been saved has no location and is reported with an empty path rather than null.
	 */
	public static ProjectDescription getProjectDesc(OnCoreApplicationBase onCore) {
		ProjectDescription desc = new ProjectDescription();
		desc.setName(onCore.getProject().getName());
		File loc = onCore.getProject().getLocation();
		desc.setFile(loc == null ? "" : loc.getAbsolutePath());
		desc.setStatus(onCore.getProject().isRunning());
		return desc;
	}

	/**
	 * Flattens a workflow into its UUID, name, executing flag, execute-on-run flag and locked
	 * flag.
	 */
	public static WorkflowDescription createWorkflowDescription(Workflow _wf) {
		return new WorkflowDescription(_wf.getUuid(), _wf.getName(), _wf.isExecuting(), _wf.getExecuteOnRun(), _wf.isLocked());
	}

	/**
	 * One description per workflow, in the order the project returns them.
	 */
	public static ArrayList<WorkflowDescription> getWorkflows(OnCoreApplicationBase onCore) {
		ArrayList<WorkflowDescription> workflowIdNames = new ArrayList<>();
		for (Workflow wf : onCore.getProject().getWorkflows()) {
			workflowIdNames.add(createWorkflowDescription(wf));
		}
		return workflowIdNames;
	}

	/**
	 * Builds the client-facing description of one port: id, name, direction, value type as a
	 * FourCC string, a value prepared according to the port class, its field doc, and for index
	 * ports the element names as well.
	 */
	public static PortDescription createPortDescription(Port<?> port) {
		String portName = port.getName();
		// A null name is sent as an empty string so the description never carries a null name.
		if (portName == null) {
			portName = "";
		}
		String id = createPortID(port);

		// Direction is found by membership in the owning unit's input list first, then its output
		// list. A port found in neither is reported as "none".
		String portType;
		if (port.getUnitReference().getInputPorts().contains(port)) {
			portType = PortDescription.portDirection.input.toString();
		} else if (port.getUnitReference().getOutputPorts().contains(port)) {
			portType = PortDescription.portDirection.output.toString();
		} else {
			portType = "none";
		}

		// Default value type comes from the port's declared type; the AnyPort branch below may
		// replace it.
		String portValueType = VariableType.fourCCFromVarType(port.getType());
		Object portValue = null;
		// A unit port is sent as the referenced unit's id and name, or null when it references no
		// unit, instead of the unit object itself.
		if (port instanceof UnitPort) {
			if (((UnitPort) port).getValue() != null) {
				portValue = new IdName(((UnitPort) port).getValue().getUuid(),
						((UnitPort) port).getValue().getName());
			} else {
				portValue = null;
			}
		} else if (port instanceof ObjectPort) {
			// Object port contents are not serialized; only a placeholder text is sent.
			portValue = "value omitted";
		} else if (port instanceof AnyPort) {
			// For an AnyPort, portValue stays null. Only the type is reported: the wrapped port's
			// type when the held value is a Port, otherwise "noport".
			AnyPort anyPort = (AnyPort) port;
			if (anyPort.get() instanceof Port) {
				portValueType = VariableType.fourCCFromVarType(((Port) anyPort.get()).getType());
			} else {
				portValueType = "noport";
			}
		} else if (port instanceof ColorPort) {
			// Colors are sent as the component array returned by getRGBComponents(null) rather
			// than as the color object.
			portValue = ((ColorPort) port).getValue().getRGBComponents(null);
		} else if (port instanceof ByteBufferPort) {
			// The raw bytes are copied one by one into a list of boxed Byte values, which becomes
			// the value.
			byte[] value = ((ByteBufferPort)port).getByteArray();
			ArrayList<Byte> bl = new ArrayList<>();
			for (byte b : value) {
				bl.add(b);
			}
			portValue = bl;
		} else {
			portValue = port.getValue();
		}
		PortDescription portDesc = null;
		
		//test if port is an IndexPort:
		if (port instanceof IndexPort) {
			IndexPortModel model = ((IndexPort)port).getModel();
			int modelSize = model.getSize();
			String identifiers[] = new String[modelSize];
			for (int i=0;i<modelSize;i++) {
				identifiers[i] = model.getElementNameAt(i);
			}
			// Same fields as the plain description, plus the element names.
			portDesc = new IndexPortDescription(id, portName, portType, portValueType, portValue, port.getFieldDoc(), identifiers);
		} else {
			portDesc = new PortDescription(id, portName, portType, portValueType, portValue, port.getFieldDoc());
		}
		return portDesc;
	}

	/**
	 * Published inputs are the output ports of the workflow's PublishedInputs unit: they feed data
	 * into the workflow. That is why each one is relabelled as an input after its description is
	 * built.
	 */
	public static ExposedPorts getExposedInputPorts(Workflow wf) {
		ExposedPorts ports = new ExposedPorts();
		for (Port<?> port : wf.getPublishedInputs().getOutputPorts()) {
			PortDescription portDesc = createPortDescription(port);
			// Overrides the direction createPortDescription derived from the unit, which would be
			// "output" here.
			portDesc.setPortType(PortDescription.portDirection.input.toString());
			ports.addPortDescription(portDesc);
		}
		return ports;
	}

	/**
	 * Mirror of getExposedInputPorts: the published outputs unit's input ports are what the
	 * workflow hands out, so they are relabelled as outputs.
	 */
	public static ExposedPorts getExposedOutputPorts(Workflow wf) {
		ExposedPorts ports = new ExposedPorts();
		for (Port<?> port : wf.getPublishedOutputs().getInputPorts()) {
			PortDescription portDesc = createPortDescription(port);
			portDesc.setPortType(PortDescription.portDirection.output.toString());
			ports.addPortDescription(portDesc);
		}
		return ports;
	}

	/**
	 * Inputs first, then outputs, appended into the input result's own list.
	 */
	public static ExposedPorts getExposedPorts(Workflow wf) {
		ExposedPorts ports = getExposedInputPorts(wf);
		ExposedPorts outPorts = getExposedOutputPorts(wf);
		ports.getData().addAll(outPorts.getData());
		return ports;
	}

	/**
	 * Collects the input ports of every unit in the workflow, skipping wired ones.
	 */
	public static ExposedPorts getInputPorts(Workflow wf) {
		ExposedPorts data = new ExposedPorts();
		for (Unit unit : wf.getUnitsReference()) {
			for (Port<?> port : unit.getInputPorts()) {
				// A wired input takes its value from another port, so only unwired inputs are
				// listed here.
				if (!port.isWired()) {
					PortDescription pp = createPortDescription(port);
					data.addPortDescription(pp);
				}
			}
		}
		return data;
	}

	/**
	 * Unlike getInputPorts, every output port of every unit is listed, wired or not.
	 */
	public static ExposedPorts getOutputPorts(Workflow wf) {
		ExposedPorts data = new ExposedPorts();
		for (Unit unit : wf.getUnitsReference()) {
			for (Port<?> port : unit.getOutputPorts()) {
				PortDescription pp = createPortDescription(port);
				data.addPortDescription(pp);
			}
		}
		return data;
	}

	/**
	 * sets the given value on the port
	 * 
	 * @param _portValue - value to set
	 * @param response - will get filled with response or error
	 */
	public static void setPortValueCmd(Port<?> port, Object _portValue, Response response) {
		String command = setPortValue;
		// A null value is rejected with error 101 before any conversion is tried.
		if (_portValue == null) {
			Logging.error("no value provided for command: " + command);
			response.setError(101, "no value", "no value provided for command: " + command);
			return;
		}


		// The value's Java type picks the setter, e.g. a decoded 3 arrives as Integer and goes to
		// setIntValue, while 3.0 goes to setDoubleValue. A Map is first converted to a Structure.
		// Any other type gets error 100 and leaves the port unchanged.
		try {
			if (_portValue instanceof Boolean) {
				port.setBooleanValue((Boolean) _portValue);
			} else if (_portValue instanceof Integer) {
				port.setIntValue((Integer) _portValue);
			} else if (_portValue instanceof Long) {
				port.setLongValue((Long) _portValue);
			} else if (_portValue instanceof Double) {
				port.setDoubleValue((Double) _portValue);
			} else if (_portValue instanceof String) {
				port.setStringValue((String)_portValue);
			} else if (_portValue instanceof ArrayList) {
				port.setArrayValue((ArrayList)_portValue);
			} else if (_portValue instanceof Map) {
				Structure s = Structure.resolve((Map)_portValue);
				port.setStructureValue(s);
			} else {
				response.setError(100, "Not compatible", "Port: " + port.getName()+ "not compatible: " + port.getClass().getName() +" : " +_portValue.getClass().getName() );
				return;
			}
			// On success the response carries the port's value as read back after the set.
			response.setData(PortValue.make(port));
		} catch (NumberFormatException e) {
			response.setError(100, "Could not set Port Value", "NumberFormatException: " + e.getMessage());
			return;
		} catch (RuntimeException e) {
			response.setError(100, "Could not set Port Value", "no conversion found");
			return;
		}
		// Only a successful set marks the project dirty.
		OnCoreApplicationBase.onCoreInstance().getProject().setDirty(true);

		// When the port is an active trigger on the workflow's PublishedInputs unit, the new value
		// also starts execution of the workflow from that unit.
		if (port.isActiveTrigger() && port.getUnitReference() instanceof PublishedInputs) {
			port.getUnitReference().getWorkflow().doExecute(port.getUnitReference());
		}
	}
	
	/**
	 * finds a port identified by portIdFull and unit
	 * @param command - the current command
	 * @param portIdFull - the fully qualified portID <wfID>+<unitID>+<portID>
	 * @param response - will get filled with response or error
	 * @param ocpport - this will be OCPPort with unit or null
	 * @return return the fund port or null (then response will be filled with error)
	 */
	public static Port<?> getPort(String command,String _portIdFull, Response response, OCPPort _ocpport) {
		// Works on a local copy, because the compressed branch trims the trailing port FourCC off
		// the id before splitting it.
		String portIdFull = _portIdFull;
		if (portIdFull == null) {
			Logging.error("no portId provided for command: " + command);
			response.setError(101, "no portId", "no portId provided for command: " + command);
			return null;

		}
		// Ids shorter than 4 characters are rejected up front as invalid.
		if (portIdFull.length() < 4) {
			Logging.error("no valid portId provided for command: " + command);
			response.setError(101, "no valid portId", "no valid portId provided for command: " + command);
			return null;
		}

		long portId = 0;
		String portIdStr;
		// Length of a UUID string in its standard 36-character form, used to recognise the
		// compressed notation and to validate the workflow and unit ids.
		int uuidLength = UUID.randomUUID().toString().length();
		
		// For the long notation "wf+unit+42" this gives three parts. Parts beyond the third are
		// not read.
		String[] idParts = portIdFull.split(ID_CONCAT_CHAR_REG);
		// The third part must be a decimal long. For example "wf+unit+42" yields portId 42, while
		// "wf+unit+abc" is rejected with error 101.
		if (idParts.length >= 3) { // the <wfID>+<unitID>+<portID> notation
			try {
				portId = Long.valueOf(idParts[2]);
			} catch (NumberFormatException e) {
				Logging.error("wrong port ID: " + idParts[2] + " for command: " + command);
				response.setError(101, "wrong port ID", "wrong port ID: " + idParts[2] + " for command: " + command);
				return null;
			}
		} else if (portIdFull.length() == 2*uuidLength+1+4) { // the compressed <wfID>+<unitID><portFourCC> notation
			portIdStr = portIdFull.substring(portIdFull.length() - 4);
			portIdFull = portIdFull.substring(0, portIdFull.length() - 4);
			idParts = portIdFull.split(ID_CONCAT_CHAR_REG);
			portId = FourCC.stringToFourCC(portIdStr);
		} else {
			Logging.error("wrong port ID: " + portIdFull + " for command: " + command);
			response.setError(101, "wrong port ID", "wrong port ID: " + portIdFull + " for command: " + command);
			return null;
		}

		String unitId = null;
		String wfId = null;

		Unit unit = null;
		
		// try short notation
		if (idParts.length < 2) {
			if (_ocpport == null || _ocpport.getUnit() == null) {
				Logging.error("no unit found in request for command: " + command);
				response.setError(101, "no unit found" , "no unit found in reqeust for command: " + command);
				return null;
			}
			unitId = _ocpport.getUnit();
			
		}
			// A unit id from the short notation is looked up across the application. Only when
			// none was set does the long notation below run, and in that case idParts holds at
			// least two parts, since the single-part case either returned or set unitId.
			if (unitId != null) {
				unit = OnCoreApplicationBase.onCoreInstance().getUnitWithId(unitId);
			} else {
	
		


		// long notation
		wfId = idParts[0];
		// Both ids must be exactly UUID length, or the request fails with 101 before any lookup is
		// made.
		unitId = idParts[1];
		
		if (wfId.length() != UUID.randomUUID().toString().length()) {
			Logging.error("malformated port ID: " + command);
			response.setError(101, "malformated port ID", "malformated port ID: " + command);
			return null;
		}
		
		if (unitId.length() != UUID.randomUUID().toString().length()) {
			Logging.error("malformated port ID: " + command);
			response.setError(101, "malformated port ID", "malformated port ID: " + command);
			return null;
		}
		
		// get unit from IDs
			Project project = OnCoreApplicationBase.onCoreInstance().getProject();
		// Without a loaded project there is nothing to resolve the ids against.
		if (project == null) {
			Logging.error("no project: " + command);
			response.setError(101, "no project", "there is no project, or possibly not loeaded yet " + command);
			return null;
		}
		// The workflow is resolved first, and the unit is then searched only inside that workflow.
		Workflow wf = project.getWorkflowWithId(wfId);
		if (wf == null) {
			Logging.error("wrong port ID: " + command);
			response.setError(101, "wrong port ID", "could not find corresponding workflow for ID: " + wfId);
			return null;
		}

			unit = wf.getUnitWithId(unitId);
		}
		// Either resolution path can end here. A missing unit or port is reported as 404, unlike
		// the 101 used for malformed ids.
		if (unit == null) {
			response.setError(404, "not found", "could not find unit with ID: " + unitId);
			return null;
		}
		// The numeric UID parsed from the decimal part or the FourCC picks the port within the
		// unit.
		Port<?> port = unit.findPortByUID(portId);
		if (port == null) {
			response.setError(404, "not found", "could not find port with ID: " + portId);
			return null;
		}

		return port;
	}

	public OCP(OnCoreApplicationBase _onCore) {
		onCore = _onCore;
	}

	public OnCoreApplicationBase getOnCore() {
		return onCore;
	}

	/**
	 * A null request or a request without a command gets error −1, message id −1 and command
	 * "noCommand", and still receives a timestamp. Otherwise the command and message id are echoed
	 * so the client can match the reply.
	 */
	public Response checkRequest(Request request, AbsintClient client) {
		Response response = new Response();

		if (request == null || request.getCommand() == null) {
			Logging.debug("OCP: received invalid command. return error.");
			response.setCommand(noCommand);
			response.setMessageID(-1);
			response.setError(-1, "parsing error", "an unknown error occurred when parsing the request");
			response.setTimestamp(new Date().getTime());
			return response;
		}

		String command = request.getCommand();
		response.setCommand(command);
		response.setMessageID(request.getMessageID());

		// Commands dispatch by exact string match. hello only echoes the id and timestamp, with no
		// data.
		switch (command) {
		case helloString:
			break;
			
		case quitString:
			response.setError(100, "not implemented", "not implemented");
			break;
			
		case getVersion:
			// Joins version, minor and patch with dots, e.g. 2, 1 and 0 become "2.1.0".
			String vs = "" + onCore.getVersion() + "."+ onCore.getVersionMinor() + "."+ onCore.getVersionPatch();
			response.setData(vs);
			break;
		case getFullVersion:
			response.setData(onCore.getVersionString());
			break;
		case getSystem:
			response.setData(System.getProperty("os.name"));
			break;

		case getStatus:
			response.setError(100, "not implemented", "not implemented");
			break;

		// Scans every registered unit and keeps only UnitPlugin instances, sending each plugin's
		// UID as a decimal string together with its unit name.
		case getUnitPlugins:
			ArrayList<IdName> plugins = new ArrayList<>();
			for (Unit unit : UnitFactory.getUnitRegistry().values()) {
				if (unit instanceof UnitPlugin) {
					UnitPlugin plugin = (UnitPlugin) unit;
					long pluginUID = plugin.getPluginUID();
					String pluginName = plugin.getUnitName();
					plugins.add(new IdName(Long.toString(pluginUID), pluginName));
				}
			}
			response.setData(plugins);
			break;
			
		case openProject:
			openProjectCmd(command, request, response);
			break;
		case openLastProject:
			response.setError(100, "not implemented", "not implemented");
			break;
		case saveProject:
			saveProjectCmd(command, request, response);
			break;
		case newProject:
			newProjectCmd(command, request, response);
			break;
		case getProject:
			response.setData(getProjectDesc(onCore));
			break;
		case getWorkflows:
			getWorkflowsCmd(command, request, response);
			break;
		case createWorkflow:
			createWorkflowCmd(command, request, response);
			break;
		case duplicateWorkflow:
			duplicateWorkflowCmd(command, request, response);
			break;
		case deleteWorkflow:
			deleteWorkflowCmd(command, request, response);
			break;
		case getWorkflow:
			getWorkflowCmd(command, request, response);
			break;
		case setWorkflowName:
			setWorkflowNameCmd(command, request, response);
			break;
			
		case startWorkflow:
			startWorkflowCmd(command, request, response);
			break;
		case stopWorkflow:
			stopWorkflowCmd(command, request, response);
			break;

		// Start and stop of the whole project set neither data nor error, so the reply carries
		// only the echoed command, id and timestamp.
		case startProject:
			onCore.startWorkflows();
			break;
		case stopProject:
			onCore.stopWorkflows();
			break;
		case linkUI:
			linkUICmd(command, request, response, client);
			break;
		case unlinkUI:
			unlinkUICmd(command, request, response, client);
			break;
		case getUnits:
			getUnitsCmd(command, request, response);
			break;
		case setUnitName:
			setUnitNameCmd(command, request, response);
			break;
		case getUnitName:
			getUnitNameCmd(command, request, response);
			break;
		case deleteUnit:
			deleteUnitCmd(command, request, response);
			break;
		case getExposedPorts:
			getExposedPortsCmd(command, request, response);
			break;
		case getExposedInputPorts:
			getExposedInputPortsCmd(command, request, response);
			break;
		case getExposedOutputPorts:
			getExposedOutputPortsCmd(command, request, response);
			break;
		case getAllPorts:
			getAllPortsCmd(command, request, response);
			break;
		case getAllInputPorts:
			getAllInputPortsCmd(command, request, response);
			break;
		case getAllOutputPorts:
			getAllOutputPortsCmd(command, request, response);
			break;
		case getPort:
			getPortCmd(command, request, response);
			break;
		case getPortValue:
			getPortValueCmd(command, request, response);
			break;
		case setPortValue:
			setPortValueCmd(command, request, response);
			break;

		case registerPortUpdate:
			registerPortUpdateCmd(command, request, response, client);
			break;
		case unregisterPortUpdate:
			unregisterPortUpdateCmd(command, request, response, client);
			break;

		// Unknown commands get error 334.
		default:
			Logging.error("no such command: " + command);
			response.setError(334, "no such command", "no such command: " + command);
		}

		// Timestamp is set after the handler runs, so it records when the response was completed.
		response.setTimestamp(new Date().getTime());
		return response;
	}

	/**
	 * Subscribes the calling client to value changes of the addressed port. A client whose ID
	 * already matches an existing PortClientUpdate observer gets error 333 instead of a second
	 * subscription.
	 */
	private void registerPortUpdateCmd(String command, Request request, Response response, AbsintClient client) {
		Port<?> port = getPort(command, request, response);
		if (port == null) {
			return;
		}

		boolean alreadyRegistered = false;
		Object[] obs = port.getObservers();
		for (Object listener : obs) {
			if (listener instanceof PortClientUpdate && ((PortClientUpdate) listener).getClient().compareID(client)) {
				alreadyRegistered = true;
				break;
			}
		}

		if (alreadyRegistered) {
			response.setError(333, "already registered", "you are already registered on that port");
			return;
		}

		// On success the current port value is returned, so the client has a starting value before
		// any update arrives.
		boolean result = port.addObserver(new PortClientUpdate(client, port));
		if (result == fail) {
			Logging.error("error adding listener to port");
			response.setError(100, "unknown error", "error adding listener to port");
			return;
		} else {
			PortValue<?> data = PortValue.make(port);
			response.setData(data);
		}
	}


	/**
	 * Removes the first PortClientUpdate observer whose client ID matches the caller. Registration
	 * refuses a second one for the same client.
	 */
	private void unregisterPortUpdateCmd(String command, Request request, Response response, AbsintClient client) {
		Port<?> port = getPort(command,request, response);
		if (port == null) {
			return;
		}


		boolean didRemove = false;
		Object[] obs = port.getObservers();
		for (Object listener : obs) {
			if (listener instanceof PortClientUpdate && ((PortClientUpdate) listener).getClient().compareID(client)) {
				port.removeObserver((VariableObserver)listener);
				didRemove = true;
				break;
			}
		}

		// Success answers with the port UID as a FourCC string plus its name. No match gives error
		// 334.
		if (didRemove == ok) {
			IdName data = new IdName();
			data.setId(FourCC.fourCCToString(port.getUID()));
			data.setName(port.getName());
			response.setData(data);
		} else {
			response.setError(334, "not registered", "could not unregister: you are not registered on that port");
		}
	}
	
	/**
	 * A missing name falls back to "Untitled". The reply always describes the project current
	 * after the call.
	 */
	private void newProjectCmd(String command,Request request ,Response response) {
		String name = OCPUtils.getName(command, request, response);
		response.setData(null);
		if (name == null) {
			onCore.newProject("Untitled");
		} else {
			onCore.newProject(name);
		}
		response.setData(getProjectDesc(onCore));
	}
	
	/**
	 * A missing name gives 404 and a failed load gives 400. In both cases the reply still
	 * describes whatever project is current.
	 */
	private void openProjectCmd(String command,Request request ,Response response) {
		boolean opened = false;
		String name = OCPUtils.getName(command, request, response);
		response.setData(null);
		
		if (name == null) {
			response.setError(404, "no name provided", "could not get name from request");
		} else {
			opened = onCore.loadReturnBoolean(name);
		}
		if (name != null && !opened) {
			response.setError(400, "could not open file", "file was not opened");
		}
		response.setData(getProjectDesc(onCore));
	}
	
	/**
	 * Without a name, the project is saved to its existing location. An unsaved project with no
	 * location leaves saved false and gets error 400.
	 */
	private void saveProjectCmd(String command,Request request ,Response response) {
		boolean saved = false;
		String name = OCPUtils.getName(command, request, response);
		response.setData(null);
		
		if (name == null) {
			if (onCore.getProject().getLocation() != null) {
				saved = onCore.save(onCore.getProject(), onCore.getProject().getLocation().getAbsolutePath());
			}
		} else {
			saved = onCore.save(onCore.getProject(), name);
		}
			if (!saved) {
				response.setError(400, "could not save", "file was not saved");
			}
		response.setData(getProjectDesc(onCore));
	}

	/**
	 * Shared lookup for workflow commands. It returns null when the request id is missing or no
	 * workflow matches, with the error set in the second case, and every caller returns on null.
	 */
	private Workflow getWorkflow(String command, Request request, Response response) {
		Id id = OCPUtils.getId(command, request, response); // has to be Id
		if (id == null) {
			return null;
		}

		String wfid = id.getId();
		Workflow wf = onCore.findWorkflowById(wfid);
		if (wf == null) {
			Logging.error("could not find workflow with id: " + wfid);
			response.setError(404, "not found", "could not find workflow with id: " + wfid);
		}
		return wf;
	}

	/**
	 * Same pattern as getWorkflow, but the id is resolved to a unit through the application.
	 */
	private Unit getUnit(String command, Request request, Response response) {
		Id id = OCPUtils.getId(command, request, response);
		if (id == null) {
			return null;
		}
		String unitId = id.getId();
		Unit unit = onCore.getUnitWithId(unitId);
		if (unit == null) {
			Logging.error("could not find unit with id: " + unitId);
			response.setError(404, "not found", "could not find unitwith id: " + unitId);
		}
		return unit;
	}

	private void getWorkflowsCmd(String command, Request request, Response response) {
		response.setData(getWorkflows(onCore));
	}

	private void createWorkflowCmd(String command, Request request, Response response) {
		// Default name counts the existing workflows, so a project with 3 workflows gets "New
		// Workflow #4".
		String wfName = "New Workflow #" + (onCore.getProject().getWorkflows().size() + 1); // set default name
		Workflow wf = onCore.createNewWorkflow(wfName);
		// set workflow data
		response.setData(createWorkflowDescription(wf));
	}

	/**
	 * A null from duplicateWorkflow is reported as error 101.
	 */
	private void duplicateWorkflowCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		Workflow new_wf = onCore.duplicateWorkflow(wf);
		if (new_wf != null) {
			response.setData(createWorkflowDescription(new_wf));
		} else {
			response.setError(101, "could not duplicate workflow", "no info");
		}
	}

	private void deleteWorkflowCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		// Locked workflows cannot be deleted. On success no data is set.
		if (wf.isLocked()) {
			response.setError(100, "Workflow locked", "Could not delete Workflow " + "\"" + wf.getName() + "\". Workflow is locked.");
			return;
		}
		onCore.disposeWorkflow(wf);
	}

	private void getWorkflowCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		response.setData(createWorkflowDescription(wf));
	}

	/**
	 * Reads the request twice: once as an Id to find the workflow, then as an IdName for the new
	 * name.
	 */
	private void setWorkflowNameCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		IdName wfIdName = OCPUtils.getIdName(command, request, response);
		if (wfIdName == null) {
			return;
		}
		wf.setName(wfIdName.getName());
		// After renaming, an UPDATE workflow event is posted through the application.
		OnCoreWorkflowEvent event  = new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.UPDATE, wf);
		onCore.postEvent(event);
		response.setData(createWorkflowDescription(wf));
	}

	/**
	 * Both start and stop return the workflow description read after the call, so the executing
	 * flag reflects the change.
	 */
	private void startWorkflowCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		onCore.startWorkflowOnRun(wf);
		response.setData(createWorkflowDescription(wf));
	}

	private void stopWorkflowCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		onCore.stopWorkflowOnRun(wf);
		response.setData(createWorkflowDescription(wf));
	}

	/**
	 * Gathers the UI values of every UI unit in the workflow and attaches one AbsintUIObserver per
	 * client. A client that is already linked receives the values again without getting a second
	 * observer.
	 */
	private void linkUICmd(String command, Request request, Response response, AbsintClient client) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		ArrayList<UIUnitBase> uiUnits = wf.getUIUnits();

		ArrayList<Object> uiValues = new ArrayList<>();

		for (UIUnitBase u : uiUnits) {
			uiValues.addAll(u.getUIValues());
		}

		boolean alreadyRegistered = false;
		for (IUIObserver o : wf.getUIObservers()) {
			if (o instanceof AbsintUIObserver && ((AbsintUIObserver) o).getClient().compareID(client)) {
				alreadyRegistered = true;
				break;
			}
		}
		if (!alreadyRegistered) {
			wf.addUIObserver(new AbsintUIObserver(client));
		}
		response.setData(uiValues);
	}

	/**
	 * Matching observers are collected first and removed in one call after the loop, so the
	 * observer collection is not changed while it is being iterated. No data is set.
	 */
	private void unlinkUICmd(String command, Request request, Response response, AbsintClient client) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		ArrayList<IUIObserver> obs = new ArrayList<>();
		for (IUIObserver o : wf.getUIObservers()) {
			if (o instanceof AbsintUIObserver && ((AbsintUIObserver) o).getClient().compareID(client)) {
				obs.add(o);
			}
		}
		wf.removeUIObserver(obs);
	}

	/**
	 * Each unit description is given the owning workflow's id and name.
	 */
	private void getUnitsCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}

		ArrayList<UnitDescription> wfUnits = new ArrayList<>();
		IdName wfIdName = new IdName(wf.getUuid(), wf.getName());
		for (Unit unit : wf.getUnitsReference()) {
			wfUnits.add(OCPUtils.createUnitDescription(unit, wfIdName));
		}
		response.setData(wfUnits);
	}

	/**
	 * Looks the unit up by the request id, then renames it using the name part of the same data
	 * read as an IdName.
	 */
	private void setUnitNameCmd(String command, Request request, Response response) {
		Unit unit = getUnit(command, request, response);
		if (unit == null) {
			return;
		}
		IdName unitIdName = OCPUtils.getIdName(command, request, response);
		if (unitIdName == null) {
			return;
		}
		unit.setName(unitIdName.getName()); 
		IdName wfIdName = new IdName(unit.getWorkflow().getUuid(), unit.getWorkflow().getName());
		response.setData(OCPUtils.createUnitDescription(unit, wfIdName));
	}

	private void getUnitNameCmd(String command, Request request, Response response) {
		Unit unit = getUnit(command, request, response);
		if (unit == null) {
			return;
		}
		IdName wfIdName = new IdName(unit.getWorkflow().getUuid(), unit.getWorkflow().getName());
		response.setData(OCPUtils.createUnitDescription(unit, wfIdName));
	}

	/**
	 * The unit is removed through its own workflow, and the reply carries no data.
	 */
	private void deleteUnitCmd(String command, Request request, Response response) {
		Unit unit = getUnit(command, request, response);
		if (unit == null) {
			return;
		}
		unit.getWorkflow().removeUnit(unit);
		response.setData(null);
	}

	private void getExposedPortsCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		response.setData(getExposedPorts(wf));
	}

	private void getExposedInputPortsCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		ExposedPorts ports = getExposedInputPorts(wf);
		response.setData(ports);
	}

	private void getExposedOutputPortsCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		ExposedPorts ports = getExposedOutputPorts(wf);
		response.setData(ports);
	}

	/**
	 * Order in the result is unwired unit inputs, all unit outputs, published inputs, then
	 * published outputs.
	 */
	private void getAllPortsCmd(String command, Request request, Response response) {

		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		ExposedPorts ports = getInputPorts(wf);
		ExposedPorts outputports = getOutputPorts(wf);
		ExposedPorts publishedInputs = getExposedInputPorts(wf);
		ExposedPorts publishedOutputs = getExposedOutputPorts(wf);
		ports.getData().addAll(outputports.getData());
		ports.getData().addAll(publishedInputs.getData());
		ports.getData().addAll(publishedOutputs.getData());

		response.setData(ports);
	}

	/**
	 * Unwired unit inputs followed by the published inputs.
	 */
	private void getAllInputPortsCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}
		ExposedPorts ports = getInputPorts(wf);
		ExposedPorts publishedInputs = getExposedInputPorts(wf);

		ports.getData().addAll(publishedInputs.getData());
		response.setData(ports);
	}

	/**
	 * All unit outputs followed by the published outputs.
	 */
	private void getAllOutputPortsCmd(String command, Request request, Response response) {
		Workflow wf = getWorkflow(command, request, response);
		if (wf == null) {
			return;
		}

		ExposedPorts ports = getOutputPorts(wf);
		ExposedPorts publishedOutputs = getExposedOutputPorts(wf);
		ports.getData().addAll(publishedOutputs.getData());
		response.setData(ports);
	}

	private void getPortCmd(String command, Request request, Response response) {
		Port<?> port = getPort(command, request, response);
		if (port == null) {
			return;
		}

		PortDescription data = createPortDescription(port);
		response.setData(data);
	}

	/**
	 * Returns only the value wrapper, not the full description getPortCmd builds.
	 */
	private void getPortValueCmd(String command, Request request, Response response) {
		Port<?> port = getPort(command, request, response);
		if (port == null) {
			return;
		}
		PortValue<?> data = PortValue.make(port);
		response.setData(data);
	}



	
	/**
	 * The request data is decoded twice: as OCPPort inside getPort for the id, then as
	 * OCPPortValue for the new value. The same payload therefore carries both.
	 */
	private void setPortValueCmd(String command, Request request, Response response) {
		Port<?> port = getPort(command, request, response);
		if (port == null) {
			return;
		}
		OCPPortValue pv = Mapper.map(request.getData(), OCPPortValue.class);
		Object newValue = pv.getValue();

		setPortValueCmd(port, newValue, response);
	}
	
	/**
	 * Checks that the request has data, maps it to an OCPPort, and passes its id, and the OCPPort
	 * for the short notation, to the static parser.
	 */
	private Port<?> getPort(String command, Request request, Response response) {
		if (!OCPUtils.checkData(command, request, response)) {
			return null;
		}
		OCPPort ocpport = Mapper.map(request.getData(), OCPPort.class);
		String portIdFull = ocpport.getId();
		return getPort(command, portIdFull, response, ocpport);
	}
	
}
