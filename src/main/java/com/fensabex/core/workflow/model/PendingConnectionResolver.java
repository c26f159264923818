/*
 * Runs as a task that sweeps the workflow's pending connections. Each pass removes the first entry
 * and puts it back while it is at most MAX_AGE ms old; once older, it is dropped and its endpoints
 * are logged. The loop ends when no entries remain or stopNow is called, and the workflow is then
 * told to clear its resolver.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;

public class PendingConnectionResolver implements Runnable {

	public static final int MAX_AGE = 5000;

	private final Workflow workflow;
	/**
	 * Volatile, so a stopNow call from another thread is seen at the loop's next check.
	 */
	private volatile boolean shouldRun;

	PendingConnectionResolver(final Workflow _wf) {

		workflow = _wf;
		shouldRun = true;
	}

	void stopNow() {
		shouldRun = false;
	}

	@Override
	public void run() {

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Logging.traceAndPrint("sleeping interrupted. why?", e);
		}

		while (shouldRun) {
			// A null result means no entry was left to take, which ends the loop.
			PendingConnection pc = workflow.removePendingConnection(0);
			if (pc == null) {
				break;
			}

			final long pcAge = pc.getAge();
			// For example, an entry 4800 ms old is put back, one 5001 ms old is dropped, and
			// exactly 5000 is still kept.
			if (pcAge <= MAX_AGE) {
				workflow.addPendingConnection(pc);
			} else {

				// Endpoints are looked up only for the log message; a missing unit or port prints
				// as null.
				Unit srcUnit = workflow.getUnitWithId(pc.getSourceUnitUUid());
				Port<?> srcPort;
				if (srcUnit != null) {
					srcPort = srcUnit.getPortWithId(pc.getSourcePortUid());
				} else
					srcPort = null;
				Unit dstUnit = workflow.getUnitWithId(pc.getTargetUnitUUid());
				Port<?> dstPort;
				if (dstUnit != null) {
					dstPort = dstUnit.getPortWithId(pc.getTargetPortUid());
				} else
					dstPort = null;
				Logging.debug("dropping connection after " + pcAge + " ms. ["
						+ (srcUnit != null ? srcUnit.getName() : "null")
						+ ":" + (srcPort != null ? srcPort.getName() : "null")
						+ "] -> ["
						+ (dstUnit != null ? dstUnit.getName() : "null")
						+ ":" + (dstPort != null ? dstPort.getName() : "null")
						+ "]", srcUnit, dstUnit);
			}

			// Ends the loop once nothing remains, so dropping the last entry ends the task without
			// a further sleep.
			if (!workflow.hasPendingConnections()) {
				break;
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the loop goes on, so stopNow or an empty queue
				// is what ends it.
				Logging.error("pendingConnection: sleep interrupted:");
				Logging.logException(e);
			}
		}

		// Reached after every loop exit, including stopNow and an empty queue.
		workflow.clearConnectionResolver();
	}

}
