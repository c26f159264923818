/*
 * Fires its default output trigger at a fixed interval from a background thread while the workflow
 * runs. startUp records the workflow's execution start and submits an ExecTimer to a single-thread
 * executor. The timer repeatedly asks the workflow to execute this unit, and execute updates the
 * tick counter and elapsed milliseconds before firing the trigger. shutDown and dispose stop the
 * timer, and a rate change restarts it while the unit is started up.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.LongPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.LongPortParam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

@UnitDoc(doc = "The Trigger Tick outputs a Trigger on a "
		+ "fixed Interval. Outputs the current tick counter "
		+ "and milliseconds elapsed.")
@UnitPluginImpl(name = "Trigger Tick", version = "1.0", uid = 6437316244952775622L, defaultOutputTriggerUid = "tggr")
public class OnWorkflowTick extends Unit {

	protected static final long serialVersionUID = 6437316244952775622L;

	private static final long DEFAULT_TICKRATE = 1000L;
	@PortDoc(doc = "Trigger rate in milliseconds.")
	@LongPortParam(isInput = true, name = "Rate [ms]", minimum = 1, value = (int) DEFAULT_TICKRATE, uid = "rate")
	public LongPort inputExecutionRate;

	@PortDoc(doc = "When enabled, a tick is sent when the Workflow starts."
			+ "When disabled, the first tick is sent after an initial delay of 'Rate'")
	@BooleanPortParam(isInput = true, name = "Initial Tick", uid = "inti")
	public BooleanPort inputInitialTick;

	@PortDoc(doc = "Resets the Tick-Counter.")
	@BooleanPortParam(isInput = true, name = "Reset Counter", uid = "rstc")
	public BooleanPort inputReset;

	@PortDoc(doc = "Enable / disable tick execution.")
	@BooleanPortParam(isInput = true, value = true, name = "Tick Enabled", uid = "tena")
	public BooleanPort inputEnabled;

	@PortDoc(doc = "Execution tick counter")
	@LongPortParam(isOutput = true, name = "Tick #", uid = "tick")
	public LongPort outputTickCount;

	@PortDoc(doc = "Execution millisecond counter")
	@LongPortParam(isOutput = true, name = "Timestamp", uid = "time")
	public LongPort outputTimestamp;

	/**
	 * Current timer task, replaced on each start and cleared on stop.
	 */
	private transient ExecTimer execTimer;
	private long executionTick;
	private long unitStarted;

	private ExecutorService executor;
	private Future<?> future;
	/**
	 * Time of the last Swing wait in execute, reset whenever the timer starts.
	 */
	private long cur_time;

	private class ExecTimer implements Runnable {
		private long initialDelay;
		private long interval;
		/**
		 * Volatile because stopTimer writes it on another thread while run reads it on the timer
		 * thread.
		 */
		private volatile boolean doRun = true;

		public ExecTimer(long _delay, long _interval) {
			initialDelay = _delay;
			interval = _interval;
		}

		@Override
		public void run() {
			// With Initial Tick off the delay equals the rate, so at 1000 ms the first tick comes
			// a second after start; with it on, the first tick is immediate.
			if (initialDelay > 0) {
				try {
					Thread.sleep(initialDelay);
				} catch (InterruptedException _e) {
					return; // terminate thread
				}
			}
			while (doRun) {
				getWorkflow().doExecute(OnWorkflowTick.this);
				// Checked again after executing, so a shutdown requested during the tick ends the
				// loop without sleeping.
				if (!doRun) {
					break;
				}
				if (interval <= 0) {
					continue;
				}
				try {
					Thread.sleep(interval);
				} catch (InterruptedException _e) {
					// An interrupt from future.cancel(true) during the sleep also ends the loop.
					break;
				}
			}
		}

		public void requestShutdown() {
			doRun = false;
		}
	}

	public OnWorkflowTick() {
		super(EXEC_CALLABLE | PURE_OUTPUT_TRIGGER_UNIT);
	}

	@Override
	public void dispose() {
		stopTimer();
		if (executor != null) {
			executor.shutdown();
		}
		super.dispose();
	}

	@Override
	public boolean startUp(Workflow _workflow, long _delay) {
		unitStarted = _workflow.getExecutionStart();
		startTimer();
		return true;
	}

	@Override
	public boolean shutDown(Workflow _workflow) {
		stopTimer();
		return true;
	}

	private void startTimer() {
		// The executor is created once and reused across restarts; only dispose shuts it down.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		if (future != null) {
			stopTimer();
		}

		cur_time = System.currentTimeMillis();
		// The rate is read only when the timer starts, so a later rate change needs the restart
		// done in onExecutionRateChanged.
		execTimer = new ExecTimer((inputInitialTick.get() ? 0 : inputExecutionRate.get()), inputExecutionRate.get());
		future = executor.submit(execTimer);
	}

	private void stopTimer() {
		if (future != null) {
			// The flag stops a loop that is between sleeps, and the cancel interrupts one that is
			// sleeping.
			execTimer.requestShutdown();
			future.cancel(true);
			future = null;
			execTimer = null;
		}
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.EVENT };
	}

	@Override
	protected void setupPorts() {
		inputExecutionRate.setNoReset(true);
		setValueChangeListener(inputExecutionRate, port -> {
			onExecutionRateChanged();
		});
	}

	@Override
	public void execute(Workflow _workflow) {
		if (!inputEnabled.get()) {
			return;
		}
		// A reset tick publishes counter 0 and timestamp 0 and clears the Reset port, so it
		// applies once; the next tick outputs 1.
		if (inputReset.get()) {
			// Reset tick/timer
			executionTick = 0;
			unitStarted = System.currentTimeMillis();

			outputTickCount.set(executionTick);
			outputTimestamp.set(0L);
			inputReset.set(false);
		} else {
			// Execution counter
			++executionTick;
			outputTickCount.set(executionTick);
			// The timestamp is milliseconds since unitStarted, which is either the workflow's
			// execution start or the time of the last reset.
			outputTimestamp.set(System.currentTimeMillis() - unitStarted);
		}

		// About every 100 ms, the calling thread waits until the Swing event thread has run a
		// queued task, so events already queued there are handled first.
		if ((System.currentTimeMillis() - cur_time) > 100) {
			try {
				SwingUtilities.invokeAndWait( () -> {
					Thread.yield();
				});
			} catch (Exception e) {
			}
			cur_time = System.currentTimeMillis();
		}
		setDefaultOutputTrigger();
	}

	private void onExecutionRateChanged() {
		// A rate of zero or less falls back to 1000 ms.
		if (inputExecutionRate.get() <= 0) {
			inputExecutionRate.set(DEFAULT_TICKRATE);
		}

		if (isStartedUp()) {
			// Update thread
			stopTimer();
			startTimer();
		}
	}
}
