package com.fensabex.core.workflow.model;

public class BasicConnectionDescriptor implements BasicConnection {

    private long sourcePortUid;
    private long targetPortUid;

    private String sourceUnitUUid;
    private String targetUnitUUid;


    /**
     * Package-private empty descriptor; zero uids and empty uuids make isValid return false until
     * all four ids are set.
     */
    BasicConnectionDescriptor() {
        this(0L, 0L, "", "");
    }

    /**
     * Creates a connection descriptor between a sourcePort and a targetPort which both belong to the
     * specified units. The units and theirs ports
     * are referenced by their ids. Output ports will be the source and input ports the target.
     *
     * @param _srcPortID the uid of the source port.
     * @param _dstPortID the uid of the target port.
     * @param _srcUnitID the uuid of the source unit.
     * @param _dstUnitID the uuid of the target unit.
     */
    BasicConnectionDescriptor(long _srcPortID, long _dstPortID, String _srcUnitID, String _dstUnitID) {
        sourcePortUid = _srcPortID;
        targetPortUid = _dstPortID;
        sourceUnitUUid = _srcUnitID;
        targetUnitUUid = _dstUnitID;
    }

    public static BasicConnection create(long _srcPortID, long _dstPortID, String _srcUnitID, String _dstUnitID) {
        return new BasicConnectionDescriptor(_srcPortID, _dstPortID, _srcUnitID, _dstUnitID);
    }

    /**
     * Returns the uid of the source port.
     *
     * @return UID of the source port.
     */
    @Override
    public long getSourcePortUid() {
        return sourcePortUid;
    }

    /**
     * Sets the uid of the source port.
     *
     * @param _srcPortID the uid of the source port.
     */
    @Override
    public void setSourcePortUid(long _srcPortID) {
        sourcePortUid = _srcPortID;
    }

    /**
     * Returns the uid of the target port.
     *
     * @return UID of the target port.
     */
    @Override
    public long getTargetPortUid() {
        return targetPortUid;
    }

    /**
     * Sets the uid of the target port.
     *
     * @param _targetPortUid the uid of the target port.
     */
    @Override
    public void setTargetPortUid(long _targetPortUid) {
        targetPortUid = _targetPortUid;
    }

    /**
     * Returns the uuid of the source unit.
     *
     * @return UUID of the source unit.
     */
    @Override
    public String getSourceUnitUUid() {
        return sourceUnitUUid;
    }

    /**
     * Sets the uuid of the source unit.
     *
     * @param _srcUnitID UUID of the source unit.
     */
    @Override
    public void setSourceUnitUUid(String _srcUnitID) {
        sourceUnitUUid = _srcUnitID;
    }

    /**
     * Returns the uuid of the target unit.
     *
     * @return UUID of the target unit.
     */
    @Override
    public String getTargetUnitUUid() {
        return targetUnitUUid;
    }

    /**
     * Sets the uiid of the target unit.
     *
     * @param _dstUnitID UUID of the target unit.
     */
    @Override
    public void setTargetUnitUUid(String _dstUnitID) {
        targetUnitUUid = _dstUnitID;
    }

    /**
     * Creates a clone of this connection.
     *
     * The id of source units and ports and the id of target units and ports are
     * copied to the clone.
     *
     * @return clone of this connection.
     */
    @Override
    public BasicConnectionDescriptor clone() {
        // Builds a new descriptor from the ids instead of calling Object.clone, so subclasses such
        // as PendingConnection come back as a plain descriptor.
        return (BasicConnectionDescriptor)create(sourcePortUid, targetPortUid, sourceUnitUUid, targetUnitUUid);
    }

    @Override
    public boolean isValid() {
        // Uid 0 and an empty uuid mean unset; a null uuid throws here instead of returning false.
        return sourcePortUid != 0 && targetPortUid != 0 && !sourceUnitUUid.isEmpty() && !targetUnitUUid.isEmpty();
    }
}
