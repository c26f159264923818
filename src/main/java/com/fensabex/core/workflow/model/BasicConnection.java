package com.fensabex.core.workflow.model;

/**
 * A connection is identified only by ids: a port uid plus the uuid of the unit that owns it, on
 * each side.
 */
public interface BasicConnection extends Cloneable {


    /**
     * Returns the uid of the source port.
     *
     * @return UID of the source port.
     */
    long getSourcePortUid();

    /**
     * Sets the uid of the source port.
     *
     * @param _srcPortID the uid of the source port.
     */
    void setSourcePortUid(long _srcPortID);

    /**
     * Returns the uid of the target port.
     *
     * @return UID of the target port.
     */
    long getTargetPortUid();

    /**
     * Sets the uid of the target port.
     *
     * @param _targetPortUid the uid of the target port.
     */
    void setTargetPortUid(long _targetPortUid);

    /**
     * Returns the uuid of the source unit.
     *
     * @return UUID of the source unit.
     */
    String getSourceUnitUUid();

    /**
     * Sets the uuid of the source unit.
     *
     * @param _srcUnitID UUID of the source unit.
     */
    void setSourceUnitUUid(String _srcUnitID);

    /**
     * Returns the uuid of the target unit.
     *
     * @return UUID of the target unit.
     */
    String getTargetUnitUUid();

    /**
     * Sets the uiid of the target unit.
     *
     * @param _dstUnitID UUID of the target unit.
     */
    void setTargetUnitUUid(String _dstUnitID);

    /**
     * Creates a clone of this connection.
     *
     * The id of source units and ports and the id of target units and ports are
     * copied to the clone.
     *
     * @return clone of this connection.
     */
    BasicConnection clone();

    /**
     * Defaults to invalid, so an implementation must override this to be accepted as valid.
     */
    default boolean isValid() {
        return false;
    }
}
