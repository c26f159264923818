/*
 * Models a directed link from a source Port to a target Port, keeping the Port and Unit objects
 * next to the ids held in the base descriptor. A connection is built either from live ports, which
 * wires them at once, or from ids alone, in which case the object fields stay null and isValid
 * reports false until ports are set. Setting either port marks it wired, copies its uid and its
 * unit's uuid into the descriptor, and makes the target an observer of the source once both are
 * present. dispose removes the observer link, resets the target port and clears all four
 * references.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;

import java.util.Objects;

import javax.annotation.Nullable;

public class PortConnection extends BasicConnectionDescriptor {

    // this class links the Ports of two Units
    private Port<?> sourcePort;
    private Port<?> targetPort;
    private Unit sourceUnit;
    private Unit targetUnit;

    /**
     * Returns null instead of throwing when either port is missing, so callers must check the
     * result.
     */
    @Nullable
    public static PortConnection create(Port<?> _sourcePort, Port<?> _targetPort) {
        if ((_sourcePort == null) || (_targetPort == null)) {
            return null;
        }

        return new PortConnection(_sourcePort, _targetPort);
    }

    /**
     * Builds an id-only connection; isValid stays false until the ports are assigned through the
     * setters.
     */
    public static PortConnection create(String _srcUnitID,
            String _dstUnitID, long _srcPortID, long _dstPortID) {
        return new PortConnection(_srcUnitID, _dstUnitID, _srcPortID, _dstPortID);
    }

    // only the ids are stored here, units and ports are not assigned
    private PortConnection(String _srcUnitID, String _dstUnitID, 
            long _srcPortID, long _dstPortID) {
        super(_srcPortID, _dstPortID, _srcUnitID, _dstUnitID);
    }

    /**
     * Each unit is taken from its own port's unit reference.
     */
    private PortConnection(Port<?> _sourcePort, Port<?> _targetPort) {
        this(_sourcePort.getUnitReference(), _targetPort.getUnitReference(), _sourcePort, _targetPort);
    }

    /**
     * setSourcePort runs while targetPort is still null, so no observer is added there;
     * setTargetPort adds it once both are set. The unit and uid assignments after the setters
     * repeat what the setters already did, because the units passed in come from the ports
     * themselves.
     */
    private PortConnection(Unit _sourceUnit, Unit _targetUnit, Port<?> _sourcePort, Port<?> _targetPort) {
        setSourcePort(_sourcePort);
        setTargetPort(_targetPort);
        sourceUnit = _sourceUnit;
        setSourceUnitUUid(sourceUnit.getUuid());
        setSourcePortUid(_sourcePort.getUID());        
        targetUnit = _targetUnit;
        setTargetUnitUUid(targetUnit.getUuid());
        setTargetPortUid(_targetPort.getUID());
    }

    /**
     * A half-built connection is logged as fatal, but the method does not return early and carries
     * on with the teardown.
     */
    public void dispose() {

        if (sourcePort == null || targetPort == null) {
            Logging.fatal("attempted to dispose a bad port connection: " + this);
        }

        if (sourcePort != null) {
            // For a static source unit, the source unit is also removed from the target port's
            // observers.
            if (sourcePort.getUnitReference().isStatic()) {
                targetPort.removeObserver(sourcePort.getUnitReference());
            }
            sourcePort.removeObserver(targetPort);            
        }
        if (targetPort != null) {
            // reset target port to default value
            targetPort.safeReset();
        }
        if (sourcePort != null) {
            sourcePort.updateWired();
        }
        if (targetPort != null) {
            targetPort.updateWired();
        }

        // With all four fields cleared, isValid returns false and equals treats this connection
        // like any other cleared or id-only one.
        sourcePort = null;
        targetPort = null;
        sourceUnit = null;
        targetUnit = null;
    }


    /**
     * Hashes only the Port and Unit objects, matching equals; the ids in the base descriptor play
     * no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sourcePort == null) ? 0 : sourcePort.hashCode());
        result = prime * result + ((sourceUnit == null) ? 0 : sourceUnit.hashCode());
        result = prime * result + ((targetPort == null) ? 0 : targetPort.hashCode());
        result = prime * result + ((targetUnit == null) ? 0 : targetUnit.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PortConnection)) {
            return false;
        }

        PortConnection pc = (PortConnection) obj;

        return (Objects.equals(sourceUnit, pc.sourceUnit) &&
                Objects.equals(sourcePort, pc.sourcePort) &&
                Objects.equals(targetUnit, pc.targetUnit) &&
                Objects.equals(targetPort, pc.targetPort));
    }

    public Port<?> getSourcePort() {
        return sourcePort;
    }

    /**
     * _sourcePort must be non-null, since it is dereferenced right away. The old source-to-target
     * observer link is removed before the port is swapped; otherwise the previous source would
     * keep the target as an observer.
     */
    public final void setSourcePort(Port<?> _sourcePort) {
        // remove my target port observer
        removeSourcePortObserver();
        
        if (sourcePort != null) sourcePort.updateWired();
        
        // now replace source port
        sourcePort = _sourcePort;
        sourcePort.setIsWired(true);
        setSourcePortUid(sourcePort.getUID());
        // The source unit always follows the new port's own unit reference.
        setSourceUnit(sourcePort.getUnitReference());
        
        // add new source port observer
        addSourcePortObserver();
    }

    public Port<?> getTargetPort() {
        return targetPort;
    }

    /**
     * Same sequence as setSourcePort: the link from the current source to the old target is
     * removed before the target changes, then added again for the new target.
     */
    public final void setTargetPort(Port<?> _targetPort) {
        // remove my target port observer
        removeSourcePortObserver();
              
        // set new target port
        if (targetPort != null) targetPort.updateWired();
        
        targetPort = _targetPort;
        targetPort.setIsWired(true);
        setTargetPortUid(targetPort.getUID());        
        setTargetUnit(targetPort.getUnitReference());
        addSourcePortObserver();
    }

    public Unit getSourceUnit() {
        return sourceUnit;
    }

    public Unit getTargetUnit() {
        return targetUnit;
    }

    @Override
    public boolean isValid() {
        return (sourceUnit != null) && (targetUnit != null) && (sourcePort != null) && (targetPort != null);
    }

    @Override
    public String toString() {
        String src_port = (sourcePort != null) ? sourcePort.getName() : "<unknown source port!>";
        String dst_port = (targetPort != null) ? targetPort.getName() : "<unknown target port!>";
        // An empty port name falls back to the port's simple class name in angle brackets.
        if (src_port.isEmpty()) {
            src_port = "<" + sourcePort.getClass().getSimpleName() + ">";
        }
        if (dst_port.isEmpty()) {
            dst_port = "<" + targetPort.getClass().getSimpleName() + ">";
        }
        String src_unit = (sourceUnit != null) ? sourceUnit.getName() : "<unknown source unit!>";
        String dst_unit = (targetUnit != null) ? targetUnit.getName() : "<unknown target unit!>";
        return "source unit/port: " + src_unit + "/" + src_port + " -> target unit/port: " + dst_unit + "/" + dst_port;
    }

    private void setTargetUnit(Unit _targetUnit) {
        targetUnit = _targetUnit;
        setTargetUnitUUid(targetUnit.getUuid());
    }

    private void setSourceUnit(Unit _sourceUnit) {
        sourceUnit = _sourceUnit;
        setSourceUnitUUid(sourceUnit.getUuid());
    }

    /**
     * Only the stored ids are rewritten; the Unit references are left as they are. Both ends are
     * checked, so a connection from a unit to itself gets both ids replaced.
     */
    public void swapUnitIds(String _oldId, String _newId) {
        if (Objects.equals(getSourceUnitUUid(), _oldId)) {
            setSourceUnitUUid(_newId);
        }
        if (Objects.equals(getTargetUnitUUid(), _oldId)) {
            setTargetUnitUUid(_newId);
        }
    }

    /**
     * Does nothing until both ports are set, which is why the constructor's first setter call adds
     * no observer.
     */
    private void addSourcePortObserver() {
        if (sourcePort != null && targetPort != null) {
            sourcePort.addObserver(targetPort);
        }
    }

    private void removeSourcePortObserver() {
        if (sourcePort != null && targetPort != null) {
            sourcePort.removeObserver(targetPort);
        }        
    }
}
