/*
 * Records a unit-and-port connection not yet made, with its workflow, creation time and attempt
 * count, so it can be retried later.
 */
package com.fensabex.core.workflow.model;

public class PendingConnection extends BasicConnectionDescriptor {

	private final Workflow workflow;
	private final long creationDate;
	private long tries;

	public static PendingConnection create(Workflow _wf, String _srcUnitID, long _srcPortID, String _dstUnitID, long _dstPortID) {
		return new PendingConnection(_wf, _srcUnitID, _srcPortID, _dstUnitID, _dstPortID);
	}

	private PendingConnection(Workflow _wf, String _srcUnitID, long _srcPortID, String _dstUnitID, long _dstPortID) {
		// The superclass takes both port ids first, then both unit ids, unlike the unit-then-port
		// order of create.
		super(_srcPortID, _dstPortID, _srcUnitID, _dstUnitID);
		workflow = _wf;
		creationDate = System.currentTimeMillis();
	}

	/**
	 * Counts the attempt before asking the workflow, so tries covers both failed and successful
	 * attempts.
	 */
	boolean tryToConnect() {
		tries++;
		return workflow.establishPendingPortConnection(this);
	}

	public long getCreationDate() {
		return creationDate;
	}

	public long getTries() {
		return tries;
	}

	/**
	 * Wall-clock age; for example, created at 1000 ms and read at 6200 ms gives 5200.
	 */
	public long getAge() {
		return System.currentTimeMillis() - creationDate;
	}
}
