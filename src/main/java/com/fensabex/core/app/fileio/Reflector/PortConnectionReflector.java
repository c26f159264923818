package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.lib.FourCC;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.PendingConnection;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.PortConnection;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.PublishedInputs;
import com.fensabex.core.workflow.model.builtin.PublishedOutputs;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * JSON form of a connection: ports are identified by uid, units by UUID string.
 */
public class PortConnectionReflector implements IReflectable<PortConnection> {

    @JsonProperty
    public long sourcePortUid;
    @JsonProperty
    public long targetPortUid;
    @JsonProperty
    public String sourceUnitUUid;
    @JsonProperty
    public String targetUnitUUid;

    /**
     * default-constructor for deserialization
     */
    public PortConnectionReflector() {
    }

    /**
     * constructor for serialization
     * 
     * @param _portConnection
     */
    public PortConnectionReflector(final PortConnection _portConnection) {
        this();
        this.sourcePortUid = _portConnection.getSourcePortUid();
        this.targetPortUid = _portConnection.getTargetPortUid();
        this.sourceUnitUUid = _portConnection.getSourceUnitUUid();
        this.targetUnitUUid = _portConnection.getTargetUnitUUid();
    }

    @Override
    public IReflectable<?> create() {
        return new PortConnectionReflector();
    }

    @Override
    public PortConnection createInstance() {
        return PortConnection.create(this.sourceUnitUUid, this.targetUnitUUid, this.sourcePortUid,
                this.targetPortUid);
    }

    @Override
    public PortConnection resolveToNew() {
        return this.createInstance();
    }

    /**
     * allPcs is passed through so batch loading can collect connections instead of adding each one
     * to the workflow.
     */
    public PortConnection resolveToNew(final Workflow _workflow, final ConcurrentLinkedDeque<PortConnection> allPcs) {
        final PortConnection portConnection = this.createInstance();
        return resolvePortConnection(portConnection, _workflow, allPcs);
    }

    /**
     * resolve connection by giving ID references for units and unit-ports to actual
     * refs.
     * If not possible, create a pendingConnection and register it at the workflow
     *
     * @allPcs: optional parameter, if set, the resolved portConnection is added to
     * it instead of the workflow,
     * this is needed for the batch-processing during deserialization
     *
     * @return: returns PortConnection, if connection was resolved immediately,
     *          null, if it was not successful
     *
     */
    public static PortConnection resolvePortConnection(final PortConnection _portConnection, final Workflow _workflow,
            final ConcurrentLinkedDeque<PortConnection> allPcs) {

        // Without a workflow nothing can be resolved, so the connection is returned as is.
        if (_workflow == null) {
            return _portConnection;
        }

        // A connection that is already valid is left alone, and null is returned for it.
        if (!_portConnection.isValid()) {

            final String sourceUnitID = _portConnection.getSourceUnitUUid();
            final String targetUnitID = _portConnection.getTargetUnitUUid();

            final long sourcePortID = _portConnection.getSourcePortUid(); // this is the sourceID (uid)
            final long targetPortID = _portConnection.getTargetPortUid(); // this is the targetID (uid)

            Unit sourceUnit = null;
            Unit targetUnit = null;
            Port<?> srcPort = null;
            Port<?> dstPort = null;

            if (sourceUnitID != null && !sourceUnitID.isEmpty() && targetUnitID != null && !targetUnitID.isEmpty()) {
                sourceUnit = _workflow.getUnitWithId(sourceUnitID);
                targetUnit = _workflow.getUnitWithId(targetUnitID);

                if ((sourceUnit != null) && (targetUnit != null)) {
                    srcPort = sourceUnit.findPortByUID(sourcePortID);
                    dstPort = targetUnit.findPortByUID(targetPortID);

                    // A missing published input is created from the target port, reusing the saved
                    // uid so later references still match.
                    if (srcPort == null && sourceUnit instanceof PublishedInputs) {
                        Logging.debug("published input does not exist, try to create it from dstPort");
                        if (dstPort == null) {
                            Logging.error("could not create published port without target");
                        } else {
                            srcPort = _workflow.addPublishedInput(dstPort, sourcePortID);
                        }
                    }

                    // Runs after the published-input step, so a source created just above can
                    // already be used here.
                    if (dstPort == null && targetUnit instanceof PublishedOutputs) {
                        Logging.debug(
                                "published output does not exist, try to create it from srcPort: "
                                        + sourceUnit.getName() + ":" + (srcPort == null ? "null" : srcPort.getName()),
                                sourceUnit);
                        if (srcPort == null) {
                            Logging.error("could not create published port without source");
                        } else {
                            dstPort = _workflow.addPublishedOutput(srcPort, targetPortID);
                        }
                    }

                    if ((srcPort != null) && (dstPort != null)) {

                        // Force broadcast stays on only while the target is attached, so the new
                        // target gets the current value; the previous flag is then put back.
                        final boolean forceState = srcPort.isForceBroadcast();
                        _portConnection.setSourcePort(srcPort);
                        srcPort.setForceBroadcast(true); // send-flag on new sources should always be true!

                        _portConnection.setTargetPort(dstPort);
                        srcPort.setForceBroadcast(forceState); // restore saved state, for last targetPort

                        // if the portConnection does not have a connection already...
                        if (!_workflow.getPortConnections().contains(_portConnection)) {
                            if (allPcs != null) {
                                /////////// use a temporary map for batch processing of port
                                /////////// connections
                                allPcs.add(_portConnection);
                            } else {
                                _workflow.getPortConnections().add(_portConnection);
                                // simply add it to the workflow, and notify frontend
                            }
                        } else {
                            Logging.debug("avoiding to add portconnection again: " + _portConnection);
                        }

                        // In batch mode the frontend is notified later, once the collected
                        // connections are committed.
                        if (allPcs == null) { // in case we postpone the addition of the port to the map, dont send it
                                              // to notify frontend, yet
                            _workflow.notifyObserversOnNewPortConnection(_portConnection);
                        }

                        return _portConnection;
                    }
                }
            }

            final StringBuilder msg = new StringBuilder(
                    "failed to resolve port connection: Workflow = " + _workflow.getName());
            msg.append(", src unit = ");
            msg.append(sourceUnit == null ? "null" : sourceUnit.getName());
            msg.append(", src port = ");
            msg.append(srcPort == null ? "null" : srcPort.getName());
            msg.append("(" + FourCC.fourCCToString(sourcePortID) + ")");
            msg.append(", dst unit = ");
            msg.append(targetUnit == null ? "null" : targetUnit.getName());
            msg.append(", dst port = ");
            msg.append(dstPort == null ? "null" : dstPort.getName());
            msg.append("(" + FourCC.fourCCToString(targetPortID) + ")");
            // The 5000 ms in this message only describes the pending-connection retry; this code
            // does not enforce it.
            msg.append(". Trying to resolve connection for 5000 [ms]");
            Logging.warn(msg.toString(), sourceUnit, targetUnit);

            // Unresolved connections are kept as pending by their IDs and removed from the live
            // list until they resolve.
            _workflow.addPendingConnection(
                    PendingConnection.create(_workflow, sourceUnitID, sourcePortID, targetUnitID, targetPortID));
            _workflow.getPortConnections().remove(_portConnection); // TODO: check if it's fine to remove the
                                                                    // portconnection when not resolved instantly
        }
        return null;
    }

}
