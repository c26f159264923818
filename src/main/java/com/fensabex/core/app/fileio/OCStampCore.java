/*
 * Turns selected units with their port connections, or whole workflows, into JSON text held by a
 * Stamp, and later rebuilds new model objects from that text inside a target workflow or project.
 * Both directions go through the shared serializer's entryMapper and the reflector classes. When
 * asked, resolving replaces each old uuid with a random one and records an old-to-new map that is
 * also used for synthetic-unit parents and port-connection ends. An optional UI hook, set through
 * setUIInterface, is called after each stamp and resolve so visual data can follow the same id
 * map.
 */
package com.fensabex.core.app.fileio;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fensabex.core.app.fileio.Reflector.PortConnectionReflector;
import com.fensabex.core.app.fileio.Reflector.PortReflector;
import com.fensabex.core.app.fileio.Reflector.UnitReflector;
import com.fensabex.core.app.fileio.Reflector.WorkflowReflector;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.PortConnection;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.SyntheticUnit;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * 
 * Class to Stamp/Paste / Clipbard managing Core-Workflows/Units and Platform,
 * UI-elements/components.
 *
 */
public class OCStampCore {

    /**
     * Top-level JSON keys; stampWorkflows writes WORKFLOWS, and the resolve methods look for
     * UNITS, PORT_CONNECTIONS and WORKFLOWS.
     */
    public static final String UNITS = "units";
    public static final String PORT_CONNECTIONS = "portConnections";
    public static final String WORKFLOWS = "workflows";
    public static final String PROJECTS = "projects";

    /**
     * Shared by every static method here, so all stamps are written and read with the same
     * entryMapper configuration.
     */
    static OCPJSONCoreSerializerDeserializer serializer = new OCPJSONCoreSerializerDeserializer();
    /**
     * Stays null until setUIInterface is called; every use checks for null, so stamping and
     * resolving also work without any UI attached.
     */
    static IUIStamp stampInterface;

    public static void setUIInterface(IUIStamp _stampInterface) {
        stampInterface = _stampInterface;
    }

    public static Stamp stampUnits(ArrayList<Unit> _units, ArrayList<PortConnection> _portConnections) {
        // Core data is set on the stamp before the UI hook runs, so the hook receives a stamp that
        // already carries the serialized units.
        String serString = serializer.serializeUnit(_units, _portConnections);
        Stamp stamp = new Stamp();
        stamp.setCoreData(serString);

        if (stampInterface != null) {
            stampInterface.stampUnitNodes(_units, stamp);
        }
        return stamp;
    }

    /**
     * Wraps the single workflow in a one-element list so both overloads produce the same JSON
     * shape.
     */
    public static Stamp stampWorkflows(Workflow _workflow) {
        ArrayList<Workflow> wfs = new ArrayList<Workflow>();
        wfs.add(_workflow);
        return stampWorkflows(wfs);
    }

    public static Stamp stampWorkflows(ArrayList<Workflow> _workflows) {
        ArrayList<WorkflowReflector> workflowReflectors = new ArrayList<WorkflowReflector>();
        _workflows.forEach((_workflow) -> {
            workflowReflectors.add(new WorkflowReflector(_workflow));
        });

        HashMap<String, Object> tempObj = new HashMap<String, Object>();
        // Putting the list under the WORKFLOWS key yields an object of the form
        // {"workflows":[...]}, which is exactly what resolveWorkflowStamp looks for.
        tempObj.put(WORKFLOWS, workflowReflectors);
        String jsonData = null;
        try {
            jsonData = serializer.entryMapper.writeValueAsString(tempObj);
        } catch (JsonProcessingException _e) {
            // On a serialization failure jsonData stays null, and both resolve methods return null
            // for a stamp whose core data is null.
            Logging.logException(_e);
        }

        Stamp stamp = new Stamp();
        stamp.setCoreData(jsonData);
        if (stampInterface != null) {
            stampInterface.stampVisualWorkflows(_workflows, stamp);
        }
        return stamp;
    }

    /**
     * Resolve unit-data from stamp to workflow. If _doNewIds is set, the old IDs
     * (from the stamp) are not reused, but replaced by newly assigned IDs.
     */
    @Nullable
    public static Stamp resolveUnitStamp(Stamp _stamp, Workflow _workflow, boolean _doNewIds) {
        String coreData = _stamp.getCoreString();

        // A stamp without core data yields null and is left unchanged.
        if (coreData == null || coreData.isEmpty()) {
            return null;
        }
        // Stays null unless new ids are requested; that null is passed on to the UI hook and
        // stored in the stamp as-is.
        HashMap<String, String> newIds = null;
        if (_doNewIds) {
            newIds = new HashMap<>();
        }

        JsonFactory factory = serializer.entryMapper.getFactory();
        try (JsonParser parser = factory.createParser(coreData)) {

            // Collects ports that could not be linked while units are resolved; they are finished
            // only at the very end, after port connections exist.
            ArrayList<PortReflector> unresolvedPorts = new ArrayList<PortReflector>();
            JsonNode node = serializer.entryMapper.readTree(parser);
            if (node.has(UNITS)) {
                ArrayList<Unit> newUnits = new ArrayList<Unit>();

                JsonNode unitsNode = node.get(UNITS);
                if (unitsNode.isArray()) {

                    UnitReflector[] unitReflectors = serializer.entryMapper.treeToValue(unitsNode,
                        UnitReflector[].class);
                    for (UnitReflector unitReflector : unitReflectors) {
                        // Units the reflector cannot resolve come back as null and are dropped, so
                        // they get no new id and are not added.
                        Unit unit = unitReflector.resolveToNew(_workflow, null, unresolvedPorts, false, true);
                        if (unit != null) {
                            if (_doNewIds) {
                                // give every unit a new ID and collect old/new ids for mapping to port-
                                // connections
                                String oldId = unit.getUuid();
                                // For example, a unit stamped as "a" that receives "x" adds
                                // "a"->"x"; that entry later rewrites synthetic-unit parents and
                                // port-connection ends that still point at "a".
                                String newId = unit.randomizeUuid();
                                newIds.put(oldId, newId);
                            }
                            newUnits.add(unit);
                        }
                    }
                } else {
                    // single-unit not handled (is this needed?)
                    Logging.error("single unit not handled");
                }

                if (stampInterface != null) {
                    // Runs once every new id is known but before any unit is added to the
                    // workflow.
                    stampInterface.resolveUnitNodeStamp(_stamp, newIds);
                }

                // synthetic units have to come after their parents, so they are added
                // as last elements.
                ArrayList<SyntheticUnit> syntheticUnits = new ArrayList<SyntheticUnit>();
                // Split pass: ordinary units are added at once, and synthetic units are held back
                // until all of their possible parents are in the workflow.
                for (Unit unit : newUnits) {
                    if (unit instanceof SyntheticUnit) {
                        syntheticUnits.add((SyntheticUnit) unit);
                    } else {
                        _workflow.addUnit(unit);

                    }
                }
                for (SyntheticUnit synunit : syntheticUnits) {
                    if (_doNewIds) {
                        // The parent id stored in a synthetic unit is still the stamped one, so it
                        // is looked up in the map; a parent that was not part of the stamp logs an
                        // error and keeps its old id.
                        String newID = newIds.get(synunit.getParentUnitID());
                        if (newID != null) {
                            synunit.setParentUnitID(newID);
                        } else {
                            Logging.error("could not find parent unit for synthetic unit: " + synunit.getName(), synunit);
                        }
                        // Linking to the parent only happens on the new-id path, after the parent
                        // id has been rewritten.
                        synunit.resolveParentAndFunction(_workflow);
                    }

                    _workflow.addUnit(synunit);
                }

                // now we call post-load-hook. this allows Units for i.e. to
                // setup listeners or else
                newUnits.forEach((_unit) -> {
                    // Called only after all units, synthetic ones included, are in the workflow.
                    _unit.postLoadHook();
                });

                _stamp.setNewUnits(newUnits);

            }
            // Port connections are read after units, so ids already switched to new values can
            // find their units in the workflow.
            if (node.has(PORT_CONNECTIONS)) {
                JsonNode o = node.get(PORT_CONNECTIONS);
                ArrayList<PortConnection> newPcs = new ArrayList<PortConnection>();
                ArrayList<PortConnection> dynamicPcs = new ArrayList<PortConnection>();
                if (o.isArray()) {
                    PortConnectionReflector[] pcrs = serializer.entryMapper.treeToValue(o,
                        PortConnectionReflector[].class);
                    for (PortConnectionReflector portConnectionReflector : pcrs) {
                        PortConnection pc = portConnectionReflector.resolveToNew();
                        if (_doNewIds) {
                            // Both ends are rewritten to new ids before the first resolve attempt;
                            // otherwise they would point at the old units.
                            switchPortConnectionIds(newIds, pc);
                        }

                        // try to resolve port-connection and fail if the ports are not added yet
                        PortConnection r = PortConnectionReflector.resolvePortConnection(pc, _workflow, null);
                        if (r == null) {
                            // add the port-connection to list, to be resolved after ports are added
                            dynamicPcs.add(pc);
                        }
                        // Every connection is recorded in the stamp, whether or not it resolved on
                        // the first try.
                        newPcs.add(pc);
                    }
                    // debug output
                    dynamicPcs.forEach((_portConnection) -> {
                        // Second attempt after all connections have been seen; a connection that
                        // still fails is only logged and stays in the stamp's list.
                        if (PortConnectionReflector.resolvePortConnection(_portConnection, _workflow, null) == null) {
                            Logging.error("could not resolve port connection: " + _portConnection);
                        }
                    });

                    _stamp.setNewPortConnections(newPcs);

                } else {
                    // TODO: is this case used/needed?
                    Logging.debug("single-unit not handled");
                }
            }
            // now add the ports, after the port-connections have been resolved

            WorkflowReflector.resolveUnresolved(unresolvedPorts, true);

            // Stored even when null, i.e. when new ids were not requested.
            _stamp.setNewIds(newIds);
        } catch (IOException _e) {
            // IO errors are logged and the stamp is still returned, with whatever units or
            // connections were set before the failure.
            Logging.logException(_e);
        }

        return _stamp;
    }

    /**
     * Each end is swapped only if its id is in the map. For example, with {"a"->"x"}, a connection
     * from "a" to "z" becomes "x" to "z", because "z" was not part of the stamp.
     */
    private static void switchPortConnectionIds(HashMap<String, String> _newIds, PortConnection _pc) {
        // switch source-uuid to new and keep it in PC
        if (_newIds.containsKey(_pc.getSourceUnitUUid())) {
            _pc.swapUnitIds(_pc.getSourceUnitUUid(), _newIds.get(_pc.getSourceUnitUUid()));
        }

        if (_newIds.containsKey(_pc.getTargetUnitUUid())) {
            _pc.swapUnitIds(_pc.getTargetUnitUUid(), _newIds.get(_pc.getTargetUnitUUid()));
        }

    }

    // resolves workflow data from a stamp into the project
    public static Stamp resolveWorkflowStamp(Stamp _stamp, Project _project, boolean _newIds,
        boolean _keepOriginal) {
        String coreData = _stamp.getCoreString();

        if (coreData == null || coreData.isEmpty()) {
            // Same empty-data rule as for units: no core data gives null.
            return null;
        }
        HashMap<String, String> newIds = null;
        if (_newIds) {
            newIds = new HashMap<>();
        }

        JsonFactory factory = serializer.entryMapper.getFactory();
        try (JsonParser parser = factory.createParser(coreData)) {

            JsonNode node = serializer.entryMapper.readTree(parser);
            if (node.has(WORKFLOWS)) {
                ArrayList<Workflow> wfs = new ArrayList<Workflow>();

                JsonNode wfNode = node.get(WORKFLOWS);
                if (wfNode.isArray()) {
                    WorkflowReflector[] workflowReflectors = serializer.entryMapper.treeToValue(wfNode,
                        WorkflowReflector[].class);
                    for (WorkflowReflector workflowReflector : workflowReflectors) {
                        // The reflector builds a fresh workflow for the project, and _keepOriginal
                        // is passed straight through to it.
                        Workflow wf = workflowReflector.resolveToNew(_project, _keepOriginal);
                        if (wf != null) {
                            String oldId;
                            String newId;
                            if (_newIds) {
                                oldId = wf.getUuid();
                                // The workflow's id and all of its units' ids go into one map,
                                // which accumulates across every workflow in the stamp.
                                newId = wf.randomizeUuid();
                                newIds.put(oldId, newId);

                                // IDs are fixed before adding the workflow to the project

                                // collect possible synthetic units, their parent ids are fixed
                                // after all units got their new ids
                                ArrayList<SyntheticUnit> syntheticUnits = new ArrayList<>();
                                // collect all old/new ids, so we can switch port-connections
                                for (Unit unit : wf.getUnitsReference()) {

                                    // Synthetic units still get a new id here; only their parent
                                    // reference is fixed afterwards, once every sibling has its
                                    // new id.
                                    if (unit instanceof SyntheticUnit) {
                                        syntheticUnits.add((SyntheticUnit) unit);
                                    }
                                    oldId = unit.getUuid();
                                    newId = unit.randomizeUuid();

                                    newIds.put(oldId, newId);
                                }
                                // relate/fix synth units after all the units had their new ids
                                for (SyntheticUnit _unit : syntheticUnits) {
                                    // A Synth unit that is pasted in, keeps the old parent, so we need to find
                                    // the parent in new IDs to get the current one
                                    // much like the portconnections
                                    String newParentId = newIds.get(_unit.getParentUnitID());
                                    // A missing parent is logged as fatal, but the unit keeps its
                                    // old parent id and processing continues.
                                    if (newParentId != null) {
                                        _unit.setParentUnitID(newParentId);
                                    } else {
                                        Logging.fatal("could not find new id for Synthetic Unit: " + _unit.getName());
                                    }
                                }

                                // Connections are switched only after all unit ids of this
                                // workflow are in the map.
                                for (PortConnection pc : wf.getPortConnections()) {
                                    switchPortConnectionIds(newIds, pc);
                                }

                            }
                            // The workflow is added only after its ids have been rewritten, so the
                            // project never sees the stamped ids.
                            _project.addWorkflow(wf);
                            wf.setProject(_project);

                            wfs.add(wf);
                        }
                    }

                    if (stampInterface != null) {
                        // The UI hook runs after every workflow from the stamp has been added to
                        // the project.
                        stampInterface.resolveVisualWorkflowStamp(_stamp, newIds);

                    }

                    // Second pass over the reflectors; it runs only after every resolved workflow
                    // has been added to the project.
                    for (WorkflowReflector workflowReflector : workflowReflectors) {
                        workflowReflector.resolveWorkflowDone(_project);
                    }

                    _stamp.setNewWorkflowsRefs(wfs);
                } else if (wfNode.isObject()) {
                    // single-workflow not handled
                }
            }

            _stamp.setNewIds(newIds);

        } catch (IOException _e) {
            // Unlike resolveUnitStamp, an IO error here returns null instead of the stamp.
            Logging.logException(_e);
            return null;
        }

        return _stamp;
    }

}
