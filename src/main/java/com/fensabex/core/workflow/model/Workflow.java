/*
 * Holds a graph of units joined by port connections and runs it on a one-thread executor, so every
 * unit execution is serialized on a single thread. Execution starts in two phases: startUnits
 * starts the units, then fireStartCallables runs the start callables. stopExecution interrupts
 * pending work, runs the termination callables and shuts the units down. A unit execution follows
 * its fired trigger outputs depth-first into the units wired to them, and can cross into an
 * enclosing workflow through a WorkflowUnit. Connections whose ports are not available yet are
 * kept as pending connections, and a background resolver thread retries them. Changes and
 * execution phases are reported to observers as IWorkflowObserver update objects.
 */
package com.fensabex.core.workflow.model;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.fensabex.core.app.OnCoreApplicationRemote;
import com.fensabex.core.app.events.OnCoreWorkflowEvent;
import com.fensabex.core.lib.BinarySemaphore;
import com.fensabex.core.lib.CodeTimer;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.Observable;
import com.fensabex.core.lib.Observer;
import com.fensabex.core.workflow.model.builtin.ExternalWorkflowUnit;
import com.fensabex.core.workflow.model.builtin.ForLoop;
import com.fensabex.core.workflow.model.builtin.IteratorUnitPlugin;
import com.fensabex.core.workflow.model.builtin.LocalVariableUnit;
import com.fensabex.core.workflow.model.builtin.PublishedInputs;
import com.fensabex.core.workflow.model.builtin.PublishedOutputs;
import com.fensabex.core.workflow.model.builtin.VariableUnit;
import com.fensabex.core.workflow.model.builtin.WhileLoop;
import com.fensabex.core.workflow.model.builtin.WorkflowUnit;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.ui.IUIObserver;
import com.fensabex.core.workflow.model.ui.UIUnitBase;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

/**
 * Observers receive IWorkflowObserver.UpdateData objects (unit, connection or workflow updates)
 * through the private notifyObservers overloads. The Interruptible side is used by stopExecution
 * to release waiting units and cancel queued executor tasks.
 */
public class Workflow extends Observable implements Interruptible {

    /**
     * Count of unit executions after which executeUnit queues a yield on the Swing event thread.
     */
    private static final long YIELD_THRESHOLD = 100;
    public static final boolean DO_MULTITHREADED = false;
    public static final boolean DO_LOCK_LOGGING = false;
    public static final boolean DO_STOP_LOGGING = false;
    /**
     * Ordered unit list. Its order sets the startup and shutdown order and the indexes used by
     * getUnit and getUnitIndex. addUnit keeps it free of duplicates.
     */
    private final ArrayList<Unit> units = new ArrayList<>();
    /**
     * Every connection method here synchronizes on this list before it reads or changes it.
     */
    private final ArrayList<PortConnection> portConnections = new ArrayList<>();
    /**
     * Workflow-level variables. addVariable rejects null and duplicates, and removeVariable
     * refuses variables still referenced by LocalVariableUnits.
     */
    private ArrayList<Variable<?>> variables = new ArrayList<>();
    /**
     * Counts unit executions since the last queued Swing yield. It is reset to zero once it passes
     * YIELD_THRESHOLD.
     */
    private long yieldTimer;

    //list of all units to be called on the executionStart event (may include subworkflows)
    private final ArrayList<Unit> startCallables = new ArrayList<>();

    //execCallables include all units which require continous execution even when not wired in
    // as regular units
    private final ArrayList<Unit> execCallables = new ArrayList<>();

    //list of all units to be called on the executionStop event (may include subworkflows)
    private final ArrayList<Unit> termCallables = new ArrayList<>();
    /**
     * Filled by checkUnitType for units that implement Interruptible. interrupt calls each of them
     * when execution stops.
     */
    private final ArrayList<Interruptible> interruptableUnits = new ArrayList<>();
    /**
     * Receivers of broadcastUIChange and broadcastUIAdd. Created lazily in instanceSetup.
     */
    private List<IUIObserver> uiObserver;
    /**
     * Wall-clock start in milliseconds, set by startUnits and reset to 0 by stopExecution.
     */
    private long executionStart;
    /**
     * Sum of every unit's exec time after the last callable run, in the unit timer's nanoseconds.
     */
    private long execTime;
    private long updateTime;
    /**
     * Memory total computed by getTotalUsedMemory after each callable run.
     */
    private long memoryUsed;
    /**
     * Only stored here. Changing it through the setter marks the project dirty.
     */
    private boolean executeOnRun = true;
    /**
     * Set to true by startUnits before any unit starts. Set to false by stopExecution only after
     * the termination callables have run, so those callables can still use doExecute.
     */
    private boolean isExecuting;
    //prevent termination sequence from being executed multiple times
    private volatile boolean isShuttingDown;
    private String name;
    private String uuid;
    /**
     * Milliseconds the executor sleeps before each unit execution. 0 or less disables the sleep.
     */
    private long debugDelay;
    /**
     * The two static units that carry the workflow's published ports. Both are created by the
     * constructor, and normal removeUnit calls do not remove them.
     */
    private PublishedInputs publishedInputs;
    private PublishedOutputs publishedOutputs;
    private Project project;
    /**
     * At most one resolver runs at a time. processPendingConnections stops the old one before it
     * starts a new thread.
     */
    private PendingConnectionResolver connectionResolver;
    private List<PendingConnection> pendingConnections;
    /**
     * A non-null value means stepping mode. executeUnit blocks on it before each unit until doStep
     * or disableStepping wakes it.
     */
    private BinarySemaphore stepExecutionSema;
    /**
     * True only while the executor thread is blocked waiting for a step. doStep ignores requests
     * while it is false.
     */
    private volatile boolean isOnBreak;
    private boolean isLocked;
    /**
     * dispose only decrements this while it is positive. Example: two retain calls mean the first
     * two dispose calls return false and only the third really disposes.
     */
    private int refCount;
    /**
     * Each positive count lets one stopExecution call return early after decrementing it.
     * stopExecution resets it to 0 when it actually stops.
     */
    private int runRefCount;
    /**
     * A single thread, so tasks run one at a time in submission order. waitForExecutor and the
     * non-blocking cleanup in submitTask rely on that order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Captured by the first task the constructor submits. Comparing against it tells whether a
     * caller already runs on the executor, where waiting on the executor's own future would block
     * forever.
     */
    private Thread executorThread;
    /**
     * Futures of submitted tasks, so interrupt and cancelFutures can cancel work still queued or
     * running. cancelFutures synchronizes on the list because it removes entries in a loop.
     */
    private final List<Future<?>> futures = Collections.synchronizedList(new ArrayList<>());
    /**
     * While non-null, executeTriggerPort does not forward triggers into a WorkflowUnit of another
     * workflow.
     */
    public volatile Workflow otherWorkflowTemp;
    /**
     * WorkflowUnits registered with this workflow. The recursive lock methods and
     * referencedByWorfklowUnitRecursive walk the workflows these units hold.
     */
    private final ArrayList<WorkflowUnit> wfuList = new ArrayList<>();
    /**
     * Reentrant, so a thread that already holds it can take it again. doExecute takes it
     * recursively around each submission from outside the executor thread.
     */
    private final Lock executionLock = new ReentrantLock();
    /**
     * Set by cancelFutures. A unit that wakes from a step wait while this is set returns without
     * executing, and the flag is cleared so only one unit is skipped.
     */
    private volatile boolean breakStepOnce;
    /**
     * The trigger port that started the unit now running. It is null outside
     * executeUnit(TriggerPort) and at the start of each callable run.
     */
    private TriggerPort currentTriggerPort;

    /**
     * All declared exceptions come from the reflective creation of the static published units.
     */
    public static Workflow createWorkflow(String _name, Project _project) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return new Workflow(_name, _project);
    }

    /**
     * The construction order matters. Lists are created first, the static units are added while
     * isExecuting is still false so they are not started, and only then is the workflow registered
     * with the project.
     */
    private Workflow(String _name, Project _project) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        uuid = UUID.randomUUID().toString();
        name = _name;
        isExecuting = false;
        project = _project;

        // The constructor ends with a blocking task that records the executor's thread, so
        // executorThread is set before any caller can use the workflow.
        instanceSetup();
        createStaticUnits();
        if (project != null) {
            project.addWorkflow(this);
        }

        // remember the executor's thread
        submitTask(() -> executorThread = Thread.currentThread(), true);

    }

    /**
     * Initializes only fields that are still null.
     */
    private void instanceSetup() {
        if (uiObserver == null) {
            uiObserver = new ArrayList<>();
        }
        if (pendingConnections == null) {
            pendingConnections = new ArrayList<>();
        }
    }

    /**
     * Each static unit is created only if missing, so a unit set earlier through
     * setPublishedInputUnit or setPublishedOutputUnit is kept.
     */
    private void createStaticUnits() throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (publishedInputs == null) {
            publishedInputs = (PublishedInputs) createStaticUnit(PublishedInputs.class);
        }
        if (publishedOutputs == null) {
            publishedOutputs = (PublishedOutputs) createStaticUnit(PublishedOutputs.class);
        }
    }

    /**
     * The class needs a public no-argument constructor, otherwise getConstructor throws
     * NoSuchMethodException. Ports are set up before addUnit, so the UNIT_NEW observers see a
     * complete unit.
     */
    private Unit createStaticUnit(Class<?> _class) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Unit unit = (Unit) _class.getConstructor().newInstance();
        unit.setIsStatic(true);
        unit.setWorkflow(this);
        unit.setupUnitPorts();
        addUnit(unit);
        return unit;
    }

    public PublishedInputs getPublishedInputs() {
        return publishedInputs;
    }

    public PublishedOutputs getPublishedOutputs() {
        return publishedOutputs;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones. After this the workflow can
     * no longer run units, which is why only dispose calls it.
     */
    private void stopExecutionThread() {
        executor.shutdownNow();
    }

    public void lockExecutionLock() {
        executionLock.lock();
    }

    /**
     * An unlock from a thread that does not hold the lock throws IllegalMonitorStateException. It
     * is logged here instead of being passed to the caller.
     */
    public void unlockExecutionLock() {
        try {
            executionLock.unlock();
        } catch (IllegalMonitorStateException e) {
            Logging.logException(e);
        }
    }

    public ArrayList<WorkflowUnit> getWfuList() {
        return wfuList;
    }

    /**
     * Adding the same unit twice has no effect.
     */
    public void addWorkflowUnit(WorkflowUnit _unit) {
        if (!wfuList.contains(_unit)) {
            wfuList.add(_unit);
        }
    }

    public boolean containsWorkflowUnit(final WorkflowUnit _unit) {return wfuList.contains(_unit);}

    /**
     * Depth-first search through the nested workflows. Example: if this workflow holds a unit for
     * B, and B holds a unit for C, then asking about C returns true through the recursive call on
     * B.
     */
    public boolean referencedByWorfklowUnitRecursive(Workflow _workflow) {
        for (WorkflowUnit workflowUnit : wfuList) {
            if (Objects.equals(workflowUnit.getWorkflow(), _workflow)) {
                return true;
            }
            if (workflowUnit.getWorkflow().referencedByWorfklowUnitRecursive(_workflow)) {
                return true;
            }
        }
        return false;
    }

    public void removeWorkflowUnit(WorkflowUnit _unit) {
        wfuList.remove(_unit);
    }

    /**
     * Children are locked before this workflow's own lock. Taking locks in the same nested order
     * everywhere avoids two threads holding opposite halves.
     */
    private void lockExecutionLockRecursive() {
        wfuList.forEach((_workflowUnit) -> _workflowUnit.getWorkflow().lockExecutionLockRecursive());
        executionLock.lock();
    }

    /**
     * Releases the children first and then this workflow, matching the lock method.
     */
    private void unlockExecutionLockRecursive() {
        wfuList.forEach((_workflowUnit) -> _workflowUnit.getWorkflow().unlockExecutionLockRecursive());
        executionLock.unlock();
    }

    /**
     * Duplicates are ignored entirely, so flags, startup and the UNIT_NEW notification happen once
     * per unit.
     */
    public void addUnit(Unit _unit) {
        if (!units.contains(_unit)) {
            units.add(_unit);
            _unit.setWorkflow(this);  // pass workflow
            checkUnitType(_unit);
            // A unit added during a run is started immediately with no delay, because startUnits
            // has already passed.
            if (isExecuting) {
                // units added while running are started up immediately
                startUpUnit(_unit, 0);
            }
            notifyObserversOnNewUnit(_unit);
        }
    }

    /**
     * Returns false if the unit is already started or startUp throws. It returns true even when
     * startUp returns false, but then STARTED_UP is not set. The memory figure is free memory
     * before minus after: for example 500 MB free before and 480 MB after gives 20 MB.
     */
    private boolean startUpUnit(final Unit _unit, final long _delay) {
        if (_unit.isStartedUp()) {
            debug("Unit: " + _unit.getName() + " already started up.");
            return false;
        }
        _unit.startupMemUsed = Runtime.getRuntime().freeMemory();
        try {
            trace(">> starting up unit: " + _unit.getName());
            if (_unit.startUp(this, _delay)) {
                _unit.setFlag(Unit.STARTED_UP);
            }
            long mem = _unit.startupMemUsed - Runtime.getRuntime().freeMemory();
            // A garbage collection during startup can raise free memory and make the difference
            // negative, so it is clamped to 0.
            if (mem < 0) {
                mem = 0;
            }
            _unit.startupMemUsed = mem;
            return true;
        } catch (Exception e) {
            Logging.logException(">> unit startup FAILED (" + _unit.getName() + "): ", e);
            return false;
        }
    }

    /**
     * Public so the unit lists can be rebuilt after a unit's flags change. The three callable
     * lists check for duplicates before adding; the interruptible list does not.
     */
    public void checkUnitType(final Unit _unit) {
        if (_unit.isFlagSet(Unit.START_CALLABLE) && !startCallables.contains(_unit)) {
            startCallables.add(_unit);
        }
        if (_unit.isFlagSet(Unit.TERM_CALLABLE) && !termCallables.contains(_unit)) {
            termCallables.add(_unit);
        }
        if (_unit.isFlagSet(Unit.EXEC_CALLABLE) && !execCallables.contains(_unit)) {
            execCallables.add(_unit);
        }
        if (_unit instanceof Interruptible) {
            interruptableUnits.add((Interruptible) _unit);
        }
    }

    private void notifyObserversOnNewUnit(final Unit _unit) {
        notifyObserversUnit(IWorkflowObserver.UpdateType.UNIT_NEW, this, _unit);
    }

    /**
     * Setting the same unit again returns early. Otherwise the old unit's observers are copied to
     * the new unit, and the old unit is force-removed because static units ignore a normal
     * removal. When no old unit exists, removeUnit returns at once on null.
     */
    public void setPublishedInputUnit(PublishedInputs _publishedInputUnit) {
        if (publishedInputs != null) {
            if (Objects.equals(_publishedInputUnit, publishedInputs)) {
                return;
            }
            for (Object obs : publishedInputs.getObservers()) {
                _publishedInputUnit.addObserver((Observer) obs);
            }
        }
        removeUnit(publishedInputs, true);
        publishedInputs = _publishedInputUnit;
    }

    /**
     * Without _force, static units (the published inputs and outputs) are left untouched. The unit
     * is taken out of every list before it is shut down and disposed.
     */
    private void removeUnit(Unit _unit, boolean _force) {

        if (_unit == null) {
            return;
        }

        if (!_force) {
            if (_unit.isStatic()) {
                return;
            }
        }
        // Removed from the list before the observers are notified, so UNIT_REMOVE observers no
        // longer see it in the workflow.
        units.remove(_unit);

        if (project != null) {
            project.setDirty(true);
        }
        notifyObserversUnit(IWorkflowObserver.UpdateType.UNIT_REMOVE, this, _unit);

        if (_unit.isFlagSet(Unit.START_CALLABLE)) {
            startCallables.remove(_unit);
        }

        if (_unit.isFlagSet(Unit.TERM_CALLABLE)) {
            termCallables.remove(_unit);
        }

        if (_unit.isFlagSet(Unit.EXEC_CALLABLE)) {
            execCallables.remove(_unit);
        }

        if (_unit instanceof Interruptible) {
            interruptableUnits.remove(_unit);
        }
        // A running unit is shut down before dispose, so dispose never runs on a started unit
        // during execution.
        if (isExecuting) {
            shutDownUnit(_unit);
        }

        // A dispose failure is logged and does not stop the caller. dispose relies on this while
        // it clears every unit in a loop.
        try {
            _unit.dispose();
        } catch (Exception e) {
            Logging.logException("unit failed to dispose: " + _unit.getUnitName() + ", reason: ", e);
        }
    }

    private void notifyObserversUnit(final IWorkflowObserver.UpdateType _type, final Workflow _workflow, final Unit _unit) {
        IWorkflowObserver.UpdateDataUnit data = IWorkflowObserver.UpdateDataUnit.createUpdateDataUnit(_type, _workflow, _unit);
        notifyObservers(data);
    }

    /**
     * shutDown is still called on a unit that never started, and only a debug line is logged. The
     * result is true unless shutDown throws, and STARTED_UP is cleared only when shutDown returns
     * true.
     */
    private boolean shutDownUnit(final Unit _unit) {
        if (!_unit.isStartedUp()) {
            debug("shutting down not started unit: " + _unit.getName(), _unit);
        }
        trace(">> shutting down unit: " + _unit.getName());
        try {
            if (_unit.shutDown(this)) {
                _unit.clearFlag(Unit.STARTED_UP);
            }
            return true;
        } catch (Exception e) {
            Logging.logException(">> unit shutdown FAILED (" + _unit.getName() + "): ", e);
            return false;
        }
    }

    /**
     * All unit, connection and workflow updates end up here.
     */
    private void notifyObservers(final IWorkflowObserver.UpdateData arg) {
        //mark as changed so the observers are actually notified
        setChanged();
        super.notifyObservers(arg);
    }

    /**
     * Same replacement steps as setPublishedInputUnit, applied to the output side.
     */
    public void setPublishedOutputUnit(PublishedOutputs _publishedOutputUnit) {
        if (publishedOutputs != null) {
            if (Objects.equals(_publishedOutputUnit, publishedOutputs)) {
                return;
            }
            for (Object obs : publishedOutputs.getObservers()) {
                _publishedOutputUnit.addObserver((Observer) obs);
            }
        }
        removeUnit(publishedOutputs, true);
        publishedOutputs = _publishedOutputUnit;
    }

    /**
     * The new id also changes getHashCode, which hashes uuid and name.
     */
    public String randomizeUuid() {
        uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * A null unit sends nothing. The update itself carries only the workflow, not the unit.
     */
    public void notifyObserversOnWorkflowUnitChanged(final WorkflowUnit _workflowUnit) {
        if (_workflowUnit != null) {
            notifyObservers(IWorkflowObserver.UpdateData.createUpdateData(IWorkflowObserver.UpdateType.WORKFLOW_UNIT_UPDATE, this));
        }
    }

    /**
     * For each unit in the collection, collects the synthetic units whose parent id matches that
     * unit's uuid. Synthetic units already in the collection are skipped, so a caller copying the
     * collection gets only the missing children.
     */
    public ArrayList<SyntheticUnit> getSyntheticUnits(Collection<Unit> _forUnits) {
        ArrayList<SyntheticUnit> syntheticUnitsReturn = new ArrayList<>();
        Iterable<SyntheticUnit> allSynUnits = getAllSyntheticUnits();
        for (Unit unit : _forUnits) {
            String unitID = unit.getUuid();
            for (SyntheticUnit synUnit : allSynUnits) {
                if (Objects.equals(synUnit.getParentUnitID(), unitID) && !_forUnits.contains(synUnit)) {
                    syntheticUnitsReturn.add(synUnit);
                }
            }
        }
        return syntheticUnitsReturn;
    }

    /**
     * Builds a new list, so callers can iterate it while the unit list changes.
     */
    private Iterable<SyntheticUnit> getAllSyntheticUnits() {
        Collection<SyntheticUnit> unitsToReturn = new ArrayList<>();
        for (Unit unit : units) {
            if (unit instanceof SyntheticUnit) {
                unitsToReturn.add((SyntheticUnit) unit);
            }
        }
        return unitsToReturn;
    }

    /**
     * Returns the internal list itself, not a copy. Changes made through it bypass addUnit and
     * removeUnit bookkeeping.
     */
    public final Iterable<Unit> getUnitsReference() {
        return units;
    }

    public final List<Unit> getUnitsReferenceList() {
        return units;
    }

    public ArrayList<SyntheticUnit> getSyntheticUnits(Unit _forUnit) {
        Iterable<SyntheticUnit> allSynUnits = getAllSyntheticUnits();
        ArrayList<SyntheticUnit> returnUnits = new ArrayList<>();
        String unitID = _forUnit.getUuid();
        for (SyntheticUnit synUnit : allSynUnits) {
            // Without this check, a unit with a null uuid would match every synthetic unit that
            // has no parent, because Objects.equals treats two nulls as equal.
            if (synUnit.getParentUnitID() != null) {
                if (Objects.equals(synUnit.getParentUnitID(), unitID)) {
                    returnUnits.add(synUnit);
                }
            }
        }
        return returnUnits;
    }

    /**
     * Matches by the variable each VariableUnit refers to, so every getter and setter unit of the
     * variable is returned.
     */
    public ArrayList<Unit> getVariableUnits(Variable _variable) {
        ArrayList<Unit> returnUnits = new ArrayList<>();
        for (Unit unit : units) {
            if (unit instanceof VariableUnit) {
                if (Objects.equals(_variable, ((VariableUnit) unit).getVariableRef())) {
                    returnUnits.add(unit);
                }
            }
        }
        return returnUnits;
    }

    public void enableStepping() {
        // breakStepOnce is cleared so an earlier cancellation does not make the first step skip
        // its unit.
        if (stepExecutionSema == null) {
            breakStepOnce = false;
            stepExecutionSema = new BinarySemaphore();
        } else {
            debug("already in stepping mode");
        }
    }

    public boolean isStepping() {
        return stepExecutionSema != null;
    }

    public void disableStepping() {
        // The waiting executor is woken before the semaphore is dropped. Without that, a unit
        // blocked in executeUnit would wait forever, since nothing else can signal it later.
        if (stepExecutionSema != null) {
            trace(">> disable workflow stepping: " + name);
            stepExecutionSema.notifyToWakeup();
            stepExecutionSema = null;
        }
    }

    public void doStep() {
        // A step request is honored only while the executor is actually waiting at a break. Calls
        // at other times do nothing.
        if (stepExecutionSema != null && isOnBreak) {
            stepExecutionSema.notifyToWakeup();
        }
    }

    /**
     * True on the Swing event thread, and on the remote application's TCP or web server threads,
     * where blocking for a whole unit chain is avoided. Away from the Swing thread it needs a
     * non-null project, since it reads project.getOnCore().
     */
    private boolean shouldDecouple() {
        boolean decouple = SwingUtilities.isEventDispatchThread();

        if (!decouple && project.getOnCore() instanceof OnCoreApplicationRemote) {
            decouple = ((OnCoreApplicationRemote) project.getOnCore()).isTcpServerThread(Thread.currentThread());
        }

        if (!decouple && project.getOnCore() instanceof OnCoreApplicationRemote) {
            decouple = ((OnCoreApplicationRemote) project.getOnCore()).isWebServerThread(Thread.currentThread());
        }

        return decouple;
    }

    /**
     * Only blocks when the caller is not this workflow's executor thread. A task waiting on a
     * future of the same one-thread executor would never finish.
     */
    private void nextTriggerOnOwnThread(final Unit _unit, final boolean _blocking) {
        submitTask(() -> nextCallableTrigger(_unit), _blocking && !Objects.equals(Thread.currentThread(), executorThread));
    }

    /**
     * Every future is tracked so interrupt can cancel it. The blocking path waits and then removes
     * the future. The non-blocking path queues a second task that removes it; because the single
     * thread runs tasks in order, that happens after the first task completes.
     */
    private void submitTask(Runnable r, boolean _blocking) {
        Future<?> f = executor.submit(r);
        futures.add(f);
        if (_blocking) {
            try {
                f.get();
            } catch (ExecutionException _e) {
                Logging.logException("scheduled task ExecutionException: ", _e);
            } catch (InterruptedException _e) {
                // Being interrupted while waiting cancels every tracked task, not only this one,
                // and clears the list. The caller returns without waiting further.
                futures.forEach((_future) -> {
                    _future.cancel(true);
                });
                futures.clear();
                return;
            } catch (CancellationException ignored) {}
            futures.remove(f);
        } else {
            executor.submit(() -> {
                futures.remove(f);
            });
        }
    }

    /**
     * Executes a given unit with the workflow
     *
     * @param _unit The unit to be executed
     */
    public void doExecute(final Unit _unit) {
        // From the Swing or server threads the run is handed to a new thread. There shouldDecouple
        // is false, so that thread locks and waits for the whole chain while the calling thread
        // returns at once.
        if (shouldDecouple()) {
            Thread t = new Thread(() -> doExecute(_unit, true));
            t.start();
        } else {
            doExecute(_unit, true);
        }
    }

    //TODO: Refactor this maybe with executeNextUnit()
    public void doExecuteNextTrigger(final TriggerPort _triggerPort, final boolean _lock) {
        // Only the first TriggerPort observer is used. Setting the source port true before the run
        // lets the downstream unit see it fired.
        if (!_triggerPort.isWired()) {
            return;
        }
        TriggerPort next_trigger = null;
        Object[] obs = _triggerPort.getObservers();
        for (Object listener : obs) {
            if (listener instanceof TriggerPort) {
                next_trigger = (TriggerPort) listener;
                break;
            }
        }
        if (next_trigger != null) {
            _triggerPort.set(true);
            doExecute(next_trigger.getUnitReference(), _lock);
        }
    }

    public void doExecute(final Unit _unit, final boolean _lock) {
        // Calls before startUnits or after stopExecution are logged and dropped.
        if (!isExecuting) {
            error(name + ": doExecute: workflow is not executing - ignore: " + _unit.getName(), _unit);
            return;
        }
        boolean sameThreadAsExec = Objects.equals(Thread.currentThread(), executorThread);

        // The executor thread skips locking, because the units it would wait on are the ones it is
        // running.
        if (_lock && !sameThreadAsExec)
            lockExecutionLockRecursive();

        // An interrupted caller submits nothing.
        if (!Thread.currentThread().isInterrupted())
            submitTask(() -> {
                _doExecute(_unit);
            }, !sameThreadAsExec && !shouldDecouple());
        if (_lock && !sameThreadAsExec)
            unlockExecutionLockRecursive();
    }

    /**
     * Every unit's idle runs after the whole triggered chain has finished.
     */
    private void _doExecute(Unit _unit) {
        execute(_unit);
        idle();
    }

    public Port<?> addPublishedInput(
            final Port<?> _portRef) {
        return addPublishedInput(_portRef, null);
    }

    public Port<?> addPublishedInput(
            Port<?> _portRef, final Long _newuid) {
        // Returns null for a null port and adds nothing.
        if (_portRef == null) {
            return null;
        }
        Port<?> new_input;

        // A uid given by the caller keeps the port identity, for example when it is restored.
        // Otherwise a random uid comes from the source port's unit.
        long newuid = _newuid == null ? _portRef.getUnitReference().createRandomPortUID() : _newuid;
        if (_portRef.getType() == VariableType.INDEX) {
            // wrap an index input into a standard integer input: preserve minimum and maximum value,
            // but still accept any integer value assigned later because array size may change at runtime.

            new_input = PortFactory.createPort(VariableType.INTEGER, publishedOutputs, _portRef.getName(), newuid);
            // Here the factory is expected to always return a port for the integer type. A null
            // result ends the call with an AssertionError.
            if (new_input == null) {
                throw new AssertionError();
            }
            // The unit reference passed to createPort is replaced by publishedInputs further down.
            // Only the value and the index range are taken from the index port.
            new_input.setValueFrom(_portRef);
            ((IntegerPort) new_input).setMinimum(((IndexPort) _portRef).getMinimum());
            ((IntegerPort) new_input).setMaximum(((IndexPort) _portRef).getMaximum());
        } else {

            new_input = _portRef.clone(newuid);
        }
        // An unnamed trigger gets the unit's name with " Trigger" added. Example: a trigger on
        // unit "Timer" becomes "Timer Trigger".
        if (new_input instanceof TriggerPort) {
            if (new_input.getName().isEmpty()) {
                new_input.setName(_portRef.getUnitReference().getName() + " Trigger");
            }
        }
        // The published input becomes an output of the PublishedInputs unit, because inside the
        // workflow it feeds the other units. PORTS_REBUILT tells observers to refresh the unit's
        // ports.
        new_input.setUnitReference(publishedInputs);
        publishedInputs.addOutput(new_input);
        publishedInputs.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
        return new_input;
    }

    @Nullable
    public Port<?> addPublishedOutput(
            final Port<?> _portRef) {
        return addPublishedOutput(_portRef, null);
    }

    @Nullable
    public Port<?> addPublishedOutput(
            Port<?> _portRef, final Long _newuid) {
        if (_portRef == null) {
            return null;
        }
        final long newuid;
        // Same uid rule as addPublishedInput.
        if (_newuid == null) {
            newuid = _portRef.getUnitReference().createRandomPortUID();
        } else {
            newuid = _newuid;
        }

        Port<?> new_output = _portRef.clone(newuid);
        if (new_output instanceof TriggerPort) {
            if (new_output.getName().isEmpty()) {
                new_output.setName(_portRef.getUnitReference().getName() + " Trigger");
            }
        }
        new_output.setUnitReference(publishedOutputs);
        // The clone is checked only after its unit reference is set. isPublishedTrigger then sees
        // PublishedOutputs as the target and checks whether the trigger originates from a
        // published input. If not, null is returned and the clone is never added.
        if (isPublishedTrigger(_portRef, new_output)) {
            return null;
        }
        publishedOutputs.addInput(new_output);
        publishedOutputs.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
        return new_output;
    }

    public void removePublishedInput(
            final Port<?> _portRef) {
        // Published inputs are outputs of the PublishedInputs unit, so removal goes through
        // removeOutput.
        publishedInputs.removeOutput(_portRef);
        publishedInputs.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
    }

    public void removePublishedOutput(
            final Port<?> _portRef) {
        // Published outputs are inputs of the PublishedOutputs unit, so removal goes through
        // removeInput.
        publishedOutputs.removeInput(_portRef);
        publishedOutputs.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
    }

    public boolean dispose() {
        // Each outstanding retain absorbs one dispose call, and the method returns false without
        // touching anything.
        if (refCount > 0) {
            refCount--;
            return false;
        }
        trace(">> disposing workflow: " + name);
        // When runRefCount is positive, this call only decrements it and execution continues.
        stopExecution();
        //Remove observers when done with the workflow to avoid memory leaks
        deleteObservers();
        if (publishedInputs != null) {
            publishedInputs.dispose();
            publishedInputs = null;
        }
        if (publishedOutputs != null) {
            publishedOutputs.dispose();
            publishedOutputs = null;
        }
        // The executor is shut down after stopExecution, so the termination callables still get to
        // run on it.
        stopExecutionThread();

        if (connectionResolver != null) {
            connectionResolver.stopNow();
            connectionResolver = null;
        }
        clearPendingConnections();
        // Always removes the first unit, and the forced removal ignores the static flag, so every
        // unit leaves the list.
        while (!units.isEmpty()) {
            removeUnit(units.get(0), true);
        }

        if (project != null) {
            project.removeWorkflow(this);
            // The DELETE event is posted after the workflow has left the project.
            project.getOnCore().postEvent(new OnCoreWorkflowEvent(OnCoreWorkflowEvent.WorkflowCommand.DELETE, this));
            project.setDirty(true);
        }
        project = null;
        return true;
    }

    public void forceRemoveUnit(
            final Unit _unit) {
        removeUnit(_unit, true);
    }

    public void removeUnit(
            final Unit _unit) {
        removeUnit(_unit, false);
    }

    public final long getExecutionStart() {
        return executionStart;
    }

    /**
     * Split into two phases so a caller can first start every workflow's units (startUnits) and
     * then fire start callables (fireStartCallables). That way no start callable triggers into a
     * unit that is not started yet.
     */
    public void startExecution(long _delay) {
        // Both phases are skipped when a run is already active.
        if (isExecuting) {
            trace(">> already executing");
            return;
        }
        startUnits(_delay);
        fireStartCallables(_delay);

    }

    //start up all units that are not permanently executing
    public void startUnits(long _delay) {
        if (isExecuting) {
            trace(">> already executing");
            return;
        }
        trace(">> starting workflow execution: " + name);
        // The flag is set before units are started. addUnit and doExecute check it, and start
        // callables fired by fireStartCallables are ignored while it is false.
        isExecuting = true;
        // The start time is taken before any unit starts, so it covers the startup phase.
        executionStart = System.currentTimeMillis();
        notifyObservers(IWorkflowObserver.UpdateType.WORKFLOW_EXECUTE_START, this);
        // Every unit's input change counts are reset. EXEC_CALLABLE units are left for
        // fireStartCallables, which starts them after the start callables have run.
        units.forEach((_unit) -> {
            _unit.resetInputPortChangeCounts();
            if (_unit.isFlagSet(Unit.EXEC_CALLABLE) == false) {
                startUpUnit(_unit, _delay);
            }
        });
    }

    /**
     * Runs no isExecuting guard of its own. Calling it without startUnits makes doExecute log and
     * ignore each start callable.
     */
    public void fireStartCallables(long _delay) {
        //Execute all units in startCallables (i.e all underlying units of a subworkflow)
        startCallables.forEach(this::doExecute);
        //Start up the permanently executing units last
        execCallables.forEach((_unit) -> {
            // The start callables, run just before this, each go through doExecute on the calling
            // thread; each one blocks until its chain is done, unless the caller is a decoupled
            // thread. The permanently executing units start only after that, with the same delay.
            startUpUnit(_unit, _delay);
        });
    }

    public final String getName() {
        return name;
    }

    private void notifyObservers(final IWorkflowObserver.UpdateType _type, final Workflow _workflow) {
        IWorkflowObserver.UpdateData data = IWorkflowObserver.UpdateData.createUpdateData(_type, _workflow);
        notifyObservers(data);
    }

    public void setName(final String _name) {
        // A null name, or one equal to the current name, changes nothing and sends no NAME_CHANGED
        // update.
        if (_name != null) {
            if (!Objects.equals(name, _name)) {
                name = _name;
                notifyObserversNameChanged();
            }
        }
    }

    private void notifyObserversNameChanged() {
        IWorkflowObserver.UpdateData data = IWorkflowObserver.UpdateData.createUpdateData(IWorkflowObserver.UpdateType.NAME_CHANGED, this);
        notifyObservers(data);
    }

    /**
     * Pairs with stopExecution: each call makes one later stop request return without stopping.
     */
    public void retainRun() {
        runRefCount++;
    }

    /**
     * Pairs with dispose: each call makes one later dispose return false.
     */
    public void retain() {
        refCount++;
    }

    @Override
    public void interrupt() {
        // EXEC_CALLABLE units are shut down here, which is why the shutdown loop in stopExecution
        // skips them.
        execCallables.forEach(this::shutDownUnit);
        interruptableUnits.forEach(Interruptible::interrupt);

        if (termCallables.isEmpty() || !Objects.equals(Thread.currentThread(), executorThread)) {
            // Futures are cancelled now unless the call comes from the executor thread and
            // termination callables exist.
            cancelFutures();
            // The list is cleared only here; otherwise stopExecution cancels the tracked futures
            // after the termination units.
            futures.clear();
        }

    }

    /**
     * Sets breakStepOnce first, so a unit that wakes from a step wait returns without executing.
     * Futures are removed from the end, so the most recently queued task is cancelled first.
     */
    private void cancelFutures() {
        breakStepOnce = true;

        synchronized (futures) {
            while (!futures.isEmpty()) {
                Future<?> f = futures.remove(futures.size() - 1);
                if (f != null) {
                    f.cancel(true);
                } else {
                    debug(name + ": can not cancel. future == null");
                }
            }
        }
    }

    /**
     * Queues a no-op and waits for it. Because the executor has one thread and runs tasks in
     * order, this returns only after every task queued earlier has run or been cancelled. Calling
     * it on the executor thread would wait on its own queue.
     */
    private void waitForExecutor() {
        try {
            executor.submit(() -> {/*noop*/}).get();
        } catch (InterruptedException | ExecutionException _e) {
            Logging.logException(_e);
        } catch (CancellationException _e) {
            error("waitForExecutor got canceled");
            Logging.logException(_e);
        }
    }

    //stop the execution from any thread, uses executor
    public void stopExecution() {
        // A positive run count absorbs this stop request, as set up by retainRun.
        if (runRefCount > 0) {
            runRefCount--;
            return;
        }
        // isShuttingDown stops a second, nested stop request, for example from a termination
        // callable, from running the sequence again.
        if (!isExecuting || isShuttingDown) {
            return;
        }

        trace(">> stopping workflow execution: " + name);
        isShuttingDown = true;
        // Stepping is switched off so a unit waiting at a break continues. It is switched back on
        // after the stop when it was active before.
        boolean shouldStep = isStepping();

        disableStepping();  // disable stepping now

        //release units that might still be waiting
        interrupt();

        // The stop runs from another thread. It waits until the executor has drained, then runs
        // the termination callables unlocked through doExecute, which still accepts them because
        // isExecuting is true, and waits again for them to finish.
        if (!Objects.equals(Thread.currentThread(), executorThread)) {
            waitForExecutor(); // we are NOT running in executor thread: wait for the interrupt to take effect
            // if there are any termination units run them now:
            if (!termCallables.isEmpty()) {
                // The inner thread check always holds in this branch, so the message is logged
                // whenever stepping was on.
                if (shouldStep && !Objects.equals(Thread.currentThread(), executorThread)) {
                    debug(name + ": stepping through termination callables only possible if workflow is stopped by a unit.");
                }
                termCallables.forEach((_unit) -> {
                    doExecute(_unit, false);
                });
                waitForExecutor();
            }
            if (shouldStep) {
                enableStepping();
            }
        } else {
            // The stop was called by a unit running on the executor. Termination callables run
            // directly here, since submitting and waiting on the own thread would block. Any tasks
            // they queued are cancelled afterwards.
            if (shouldStep) {
                enableStepping();
            }
            if (!termCallables.isEmpty()) {
                termCallables.forEach(this::_doExecute);
                cancelFutures();
            }
        }

        // A decoupled caller waits once more so queued work is finished before the units shut
        // down.
        if (shouldDecouple()) {
            waitForExecutor();
        }

        // Cleared only now, after the termination callables, so doExecute and the trigger chain
        // stop accepting work only from here on.
        isExecuting = false;
        runRefCount = 0;
        //do shutdowns
        units.forEach((_unit) -> {
            // EXEC_CALLABLE units were already shut down in interrupt().
            if (_unit.isFlagSet(Unit.EXEC_CALLABLE) == false) {
                // Units are shut down in list order.
                shutDownUnit(_unit);
            }
            // Output triggers are reset on every unit, EXEC_CALLABLE units included, so the next
            // run does not start with triggers still set.
            _unit.resetOutputTriggerPorts();

        });
        executionStart = 0;
        notifyObservers(IWorkflowObserver.UpdateType.WORKFLOW_EXECUTE_STOP, this);
        isShuttingDown = false;
        trace(">> done stopping workflow: " + name);
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    @Nullable
    public TriggerPort getCurrentTriggerPort() {
        return currentTriggerPort;
    }

    public boolean isCurrentTrigger(final Port<?> _port) {
        return Objects.equals(currentTriggerPort, _port);
    }

    //normal execution through trigger input
    public void executeUnit(
            TriggerPort _triggerPort) {
        // The port is visible through isCurrentTrigger only while its unit runs. Downstream runs
        // set their own port and then clear it to null, but by then this unit has finished
        // executing.
        currentTriggerPort = _triggerPort;
        executeUnit(_triggerPort.getUnitReference());
        currentTriggerPort = null;
    }

    //Updates the current unit and starts on the next trigger in the chain
    public void executeNextUnit(
            final TriggerPort _triggerPort) {
        // An unwired trigger does nothing, and only the first TriggerPort observer runs. The
        // source port stays true only while that downstream chain runs.
        if (!_triggerPort.isWired()) {
            return;
        }
        TriggerPort next_trigger = null;
        Object[] obs = _triggerPort.getObservers();
        for (Object listener : obs) {
            if (listener instanceof TriggerPort) {
                next_trigger = (TriggerPort) listener;
                break;
            }
        }
        if (next_trigger != null) {
            _triggerPort.set(true);
            executeUnit(next_trigger);
            _triggerPort.set(false);
        }
    }

    //run the unit, then the units wired to its fired triggers
    private void executeUnit(
            final Unit _unit) {
        // Runs one unit and then, through nextCallableTrigger, the units wired to its fired
        // triggers, recursing into this method. A long trigger chain therefore deepens the call
        // stack one level per unit.
        if (!isExecuting) {
            return;
        }
        // An interrupt from cancelFutures or shutdownNow stops the chain before the next unit.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        // About every 101st unit execution, a yield is queued on the Swing event thread so it gets
        // a chance to process events during long chains. The counter is reset only once it goes
        // past YIELD_THRESHOLD.
        yieldTimer++;
        // The yield goes onto the Swing event queue. It does not pause the executor.
        if (yieldTimer > YIELD_THRESHOLD) {
            try {
                SwingUtilities.invokeLater(Thread::yield);  // to let swing process events
            } catch (Exception e) {}

            yieldTimer = 0;
        }
        Logging.logUnitPorts(_unit, "↳ executing unit " + _unit.getName());

        Logging.incTraceIndent();
        // Debug delay in milliseconds. When the sleep is interrupted, the interrupt flag is set
        // again so the checks further along this chain stop.
        if (debugDelay > 0) {
            try {
                Thread.sleep(debugDelay);
            } catch (InterruptedException e) {
                Logging.traceAndPrint("sleeping interrupted. why?", e);
                Thread.currentThread().interrupt();
            }
        }
        notifyObserversUnit(IWorkflowObserver.UpdateType.UNIT_EXECUTE_BEGIN, this, _unit);
        // In stepping mode, each unit's begin notification is sent before the wait, so observers
        // can show which unit is about to run.
        if (stepExecutionSema != null) {
            //pause the executor thread until a single step is requested
            trace("↳ breaking on " + _unit.getName() + ". waiting for step");
            try {
                isOnBreak = true;
                stepExecutionSema.waitForNotify();
                isOnBreak = false;
            } catch (InterruptedException e) {
                Logging.traceAndPrint(">> waiting for step interrupted", e);
            }
            // The flag is cleared so only the unit waiting at the cancelled step is skipped.
            if (breakStepOnce) {
                breakStepOnce = false;
                return;
            }
        }
        // Holds free memory before the run. The finally block turns it into the used amount,
        // clamped at 0 the same way as at startup.
        _unit.execMemUsed = Runtime.getRuntime().freeMemory();
        // Default triggers are cleared before the run, so only triggers set during this run fire
        // afterwards.
        _unit.clearDefaultTriggerPorts();
        _unit.normalizeInputPortChangeCounts();
        try {
            // The stored time is in nanoseconds; the log divides by 1,000,000 for milliseconds.
            // Example: 2,500,000 ns is logged as 2.5ms.
            _unit.execTime = CodeTimer.measureNano(() -> {
                _unit.executeAllSyntheticPorts(true);
                // Synthetic ports are evaluated first, then the unit itself, then pending output
                // updates. All three count toward the measured time.
                _unit.execute(this);
                _unit.finishOutputPortUpdates();
            });
        } catch (Exception e) {
            Logging.logException(">> unit execution FAILED: " + _unit.getName() + ": ", e);
            // A failing unit sets its default fail trigger, so wiring on that trigger still runs.
            _unit.setDefaultFailTrigger();
        } finally {
            long mem = _unit.execMemUsed - Runtime.getRuntime().freeMemory();
            if (mem < 0) {
                mem = 0;
            }
            _unit.execMemUsed = mem;
        }
        // The input change counts are lowered after the run, and output triggers are evaluated so
        // nextCallableTrigger sees which ones fired.
        _unit.decrementInputPortChangeCounts();
        _unit.evaluateOutputTriggers();
        notifyObserversUnit(IWorkflowObserver.UpdateType.UNIT_EXECUTE_END, this, _unit);
        Logging.decTraceIndent();
        Logging.logUnitPorts(_unit, "[" + (double) _unit.execTime / 1000000.0 + "ms]↵ done executing " + _unit.getName());
        trace("-");
        //Now run next units
        nextCallableTrigger(_unit);
    }

    private void nextCallableTrigger(Unit _unit) {
        // The same guards as executeUnit stop the chain when the run has ended or the thread was
        // interrupted.
        if (!isExecuting) {
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        Iterable<Port<?>> ports;
        // The published outputs unit has only input ports, and its fired inputs are forwarded to
        // whatever is wired to them.
        if (_unit instanceof PublishedOutputs) { // published outputs forward the triggers of their inputs
            ports = _unit.getInputPorts();
        } else {
            ports = _unit.getOutputPorts();
        }
        // Keyed by the downstream trigger and kept in insertion order. A downstream trigger fed by
        // two fired ports therefore runs once, at its first position, mapped to the port seen
        // last. Example: outputs A and B both wired to trigger T run T once, and afterwards B is
        // reset.
        Map<TriggerPort, Port<?>> tp = new LinkedHashMap<>();
        // collect the wired triggers while the unit is locked
        synchronized (_unit) {
            // Process only true trigger outputs
            ports.forEach((p1) -> {
                // A trigger output that is unwired or not fired is reset to false at once. A fired
                // one stays true until its downstream run returns.
                if (p1.isTrigger()) {
                    if (p1.isWired() && p1.getBooleanValue()) {
                        Object[] observers = p1.getObservers();
                        for (Object observer : observers) {
                            if (observer instanceof TriggerPort) {
                                tp.put((TriggerPort) observer, p1);
                            }
                        }
                    } else {
                        if (p1.isOutput()) {
                            p1.setBooleanValue(false);
                        }
                    }
                }
            });
        }
        // Downstream units run after the unit's lock is released, so the unit is not held during
        // nested executions.
        for (TriggerPort trigger : tp.keySet()) {
            Port<?> p = tp.get(trigger);
            Logging.incTraceIndent();
            executeTriggerPort(trigger);
            Logging.decTraceIndent();
            // The source output is reset after its downstream run. Input triggers of the published
            // outputs unit keep their value.
            if (p.isOutput()) {
                p.setBooleanValue(false);
            }
        }
    }

    private void executeTriggerPort(TriggerPort _port) {
        if (!isExecuting) {
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // A trigger inside this workflow runs directly on the current thread as part of the same
        // chain.
        if (Objects.equals(_port.getUnitReference().getWorkflow(), this)) {
            executeUnit(_port);
        } else {
            // The trigger belongs to a WorkflowUnit in another workflow, so the run leaves this
            // workflow. The unit's outputs are copied first, then its downstream triggers run on
            // the other workflow's executor. The call blocks unless that executor is the current
            // thread.
            if (_port.getUnitReference() instanceof WorkflowUnit) {
                WorkflowUnit workflowUnit = (WorkflowUnit) _port.getUnitReference();
                if (otherWorkflowTemp == null) {
                    workflowUnit.explicitlySetOutputValues();
                    workflowUnit.getWorkflow().nextTriggerOnOwnThread(workflowUnit, true);
                    workflowUnit.clearTriggerCache();
                }
            } else {
                // ExternalWorkflowUnit targets are skipped silently. Any other unit outside this
                // workflow is logged and skipped.
                if (!(_port.getUnitReference() instanceof ExternalWorkflowUnit)) {
                    debug(name + ": not a workflow-unit: " + _port.getUnitReference().getName());
                }
            }
        }
    }

    //run workflow from a callable
    private void execute(final Unit _unit) {

        // Totals are zeroed and every unit's stats reset, so the sums afterwards cover only this
        // callable's chain.
        execTime = 0;
        updateTime = 0;

        Logging.resetTraceIndent();
        trace(">> executing callable: " + _unit.getName());
        units.forEach(Unit::resetStats);
        notifyObservers(IWorkflowObserver.UpdateType.WORKFLOW_EXECUTE_BEGIN, this);
        memoryUsed = 0;
        currentTriggerPort = null;
        executeUnit(_unit);
        // Sums over every unit. Units that did not run add nothing, because their stats were just
        // reset.
        for (Unit unit : units) {
            execTime += unit.getExecTime();
            updateTime += unit.getUpdateTime();
        }
        memoryUsed = getTotalUsedMemory();
        notifyObservers(IWorkflowObserver.UpdateType.WORKFLOW_EXECUTE_END, this);
        trace(">> done executing callable: " + _unit.getName() + ", total time = " + (double) execTime / 1000000 + "ms");
    }

    /**
     * Each unit's failure is logged on its own, so one failing unit does not keep the others from
     * idling.
     */
    private void idle() {
        for (Unit unit : units) {
            try {
                unit.idle(this);
            } catch (Exception e) {
                Logging.logException("unit failed to idle: " + unit.getName() + ": ", e);
            }
        }
    }

    public int getUnitCount() {
        return units.size();
    }

    public final Unit getUnit(int _index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getUnitCount()-1.
        return units.get(_index);
    }

    //All units of this workflow that are UI units
    public final ArrayList<UIUnitBase> getUIUnits() {
        // Returns a new list on each call, with units in workflow order.
        ArrayList<UIUnitBase> uiUnits = new ArrayList<>();
        for (Unit unit : units) {
            if (unit instanceof UIUnitBase) {
                uiUnits.add((UIUnitBase) unit);
            }
        }
        return uiUnits;
    }

    public final List<Unit> getUnits(Class<?> _class) {
        // Compares exact classes, so subclasses of _class are not included.
        return units.stream().filter(unit -> Objects.equals(unit.getClass(), _class)).collect(Collectors.toList());
    }

    public int getUnitIndex(final Unit _unit) {
        // Returns -1 for a unit not in this workflow.
        return units.indexOf(_unit);
    }

    public ArrayList<PortConnection> getPortConnections() {
        // Returns the live list. Callers iterating it should synchronize on it, as the methods
        // here do.
        return portConnections;
    }

    private PortConnection createPortConnection(
            final Port<?> _srcPort, final Port<?> _dstPort) {
        // Always notifies observers of a new connection.
        return createPortConnection(_srcPort, _dstPort, true);
    }

    //takes the src and dst ports of a connection as arguments and creates a connection from them.
    //can be set to ignore the return callback on notifyObserversOnNewPortConnection when batch deleting or creating connections
    @Nullable
    public PortConnection createPortConnection(
            final Port<?> _srcPort, final Port<?> _dstPort, final boolean _notify) {
        // check input/output/compatibility:
        if (_srcPort.isInput() && _dstPort.isInput()) {
            error(name + ": createPortConnection: port error: "
                    + _srcPort.getDefaultDescriptor() + " and " + _dstPort
                    .getDefaultDescriptor() + " are both input ports");
            return null;
        }
        if (_srcPort.isOutput() && _dstPort.isOutput()) {
            error(name + ": createPortConnection: port error: "
                    + _srcPort.getDefaultDescriptor() + " and " + _dstPort
                    .getDefaultDescriptor() + " are both output ports");
            return null;
        }
        // Direction is normalized so srcPort is always the output side. Example: passing (input,
        // output) swaps them. The checks that follow are compatibility, same unit, closed trigger
        // loop, published trigger, and finally duplicates.
        Port<?> srcPort = _srcPort;
        Port<?> dstPort = _dstPort;
        if (_srcPort.isInput()) {
            srcPort = _dstPort;
            dstPort = _srcPort;
        }
        // Compatibility is checked from the target's side against the source.
        if (!dstPort.isCompatible(srcPort)) {
            error(name + ": createPortConnection: ports are not compatible: "
                    + _srcPort.getDefaultDescriptor() + " -> " + _dstPort
                    .getDefaultDescriptor());
            return null;
        }

        // Connecting two ports of one unit is rejected.
        if (Objects.equals(srcPort.getUnitReference(), dstPort.getUnitReference())) {
            error("cannot connect ports in the same unit");
            return null;
        }
        if (srcPort instanceof TriggerPort) {
            // The search starts at the target's unit and follows trigger outputs. Reaching the
            // source unit means the new edge would close a loop. Example: with A triggering B and
            // B triggering C, connecting C's trigger to A finds C from A and is refused.
            if (checkClosedLoop(srcPort.getUnitReference(), dstPort.getUnitReference())) {
                fatal("closed trigger loop detected, not creating connection!");
                return null;
            }
        }
        if (isPublishedTrigger(srcPort, dstPort)) {
            return null;
        }

        synchronized (portConnections) {
            PortConnection pc = null;
            //Don't create duplicate connections.
            for (PortConnection e_pc : portConnections) {
                // An identical connection, same units and same ports, is returned as is, without a
                // new notification.
                if (Objects.equals(e_pc.getSourceUnit(), srcPort.getUnitReference())
                        && Objects.equals(e_pc.getSourcePort(), srcPort)
                        && Objects.equals(e_pc.getTargetUnit(), dstPort.getUnitReference())
                        && Objects.equals(e_pc.getTargetPort(), dstPort)) {
                    pc = e_pc;
                    break;
                }
            }
            if (pc == null) {
                // warning - the source port could be lost while connecting
                pc = PortConnection.create(srcPort, dstPort);
                //make sure the source port still exists, otherwise report an error
                if (pc.getSourcePort().getObservers().length == 0) {
                    // Right after creation the source port has no observers, which is taken to
                    // mean it was disposed meanwhile. The new connection is disposed and nothing
                    // is stored.
                    error("source port got disposed while creating connection.");
                    pc.dispose();
                    return null;
                }
                //local cache
                portConnections.add(pc);
                // Only new connections mark the project dirty and reach observers, and only when
                // _notify is true.
                if (project != null) {
                    project.setDirty(true);
                } else {
                    debug("dropping already existing portConnection");
                }
                if (_notify) {
                    notifyObserversOnNewPortConnection(pc);
                }
            }
            return pc;
        }
    }

    public boolean isPublishedTrigger(final Port<?> srcPort, final Port<?> dstPort) {
        // A true result means rejection. It applies only to trigger sources whose target chain
        // reaches the published outputs; then every root of the source's trigger chain must be the
        // published inputs.
        if (srcPort.isTrigger()) {
            if (isOutputTriggerPublished(dstPort.getUnitReference())) {
                // a published trigger output is only allowed if it originates from a published trigger input:
                Iterable<Unit> roots = getTriggerRootUnits(srcPort);
                for (Unit root : roots) {
                    if (!(root instanceof PublishedInputs)) {
                        error(name + ": cannot publish a Trigger originating from a workflow");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Depth-first walk over wired trigger outputs starting at _current. Only TriggerPort observers
     * are followed.
     */
    private boolean checkClosedLoop(final Unit _src, final Unit _current) {
        if (Objects.equals(_src, _current)) {
            return true;
        }
        for (Port<?> port : _current.getOutputPorts()) {
            if (port instanceof TriggerPort) {
                Object[] observers = port.getObservers();
                for (Object obs : observers) {
                    if (obs instanceof TriggerPort) {
                        if (checkClosedLoop(_src, ((TriggerPort) obs).getUnitReference())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks upstream from a trigger output to the units that start its chain. A unit without
     * trigger inputs is a root itself. A unit whose trigger inputs are all unwired contributes
     * nothing. Only the first connection of each input is followed.
     */
    private Collection<Unit> getTriggerRootUnits(final Port<?> _srcPort) {
        Collection<Unit> rootunits = new ArrayList<>();
        int triggercount = 0;
        Unit unit = _srcPort.getUnitReference();
        // A loop unit's body trigger counts as its own root, because the loop fires its body
        // itself. Tracing further up would reach whatever started the loop.
        if (unit instanceof ForLoop && _srcPort.getUID() == Unit.PORT_UID("body")) {
            rootunits.add(unit);
            return rootunits;
        }
        if (unit instanceof WhileLoop && _srcPort.getUID() == Unit.PORT_UID("body")) {
            rootunits.add(unit);
            return rootunits;
        }
        if (unit instanceof IteratorUnitPlugin && _srcPort.getUID() == Unit.PORT_UID("body")) {
            rootunits.add(unit);
            return rootunits;
        }
        for (Port<?> _port : unit.getInputPorts()) {
            if (_port.isTrigger()) {
                triggercount++;
                if (_port.isWired()) {
                    ArrayList<PortConnection> connections = getPortConnections(_port);
                    if (!connections.isEmpty()) {
                        if (connections.size() > 1) {
                            debug(unit.getName() + ": input port: '" + _port.getName() + "' has > 1 portconnections: " + connections.size());
                        }
                        rootunits.addAll(getTriggerRootUnits(connections.get(0).getSourcePort()));
                    }
                }
            }
        }
        if (triggercount == 0) {
            rootunits.add(unit);
        }
        return rootunits;
    }

    /**
     * Depth-first walk over wired trigger outputs. It returns true as soon as any branch reaches
     * the published outputs unit.
     */
    private boolean isOutputTriggerPublished(final Unit _unit) {
        // follows the wired trigger outputs recursively to see whether they reach the published outputs
        if (_unit instanceof PublishedOutputs) {
            return true;
        }
        for (Port<?> _port : _unit.getOutputPorts()) {
            if (_port.isTrigger() && _port.isWired()) {
                for (Object o : _port.getObservers()) {
                    if (o instanceof TriggerPort) {
                        if (isOutputTriggerPublished(((TriggerPort) o).getUnitReference())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void notifyObserversOnNewPortConnection(final PortConnection _pc) {
        notifyObserversConnection(IWorkflowObserver.UpdateType.CONNECTION_NEW, this, _pc);
    }

    /**
     * Get all port connections with a particular port. Invalid connections are skipped and cleaned up.
     *
     * @return Connections corresponding to the port associated with them
     */
    public ArrayList<PortConnection> getPortConnections(
            final Port<?> _port) {
        // Connections that fail the sanity check are skipped while searching. The checker then
        // removes them from the stored list after the search.
        PortConnectionSanityChecker checker = new PortConnectionSanityChecker();
        ArrayList<PortConnection> connections = new ArrayList<>();
        synchronized (portConnections) {
            portConnections.forEach((pc) -> {
                if (!checker.check(pc)) {
                    return; // go to next elem
                }
                if ((pc.getSourcePort() != null && Objects.equals(pc.getSourcePort(), _port))
                        || (pc.getTargetPort() != null && Objects.equals(pc.getTargetPort(), _port))) {
                    connections.add(pc);
                }
            });
        }
        checker.clean(portConnections);
        return connections;
    }

    //Will only ever return a maximum of ONE connection
    @Nullable
    public PortConnection getPortConnection(
            final Port<?> _srcPort, final Port<?> _dstPort) {
        // Both ports are matched with their direction, so reversed arguments find nothing. At most
        // one match is returned because source and target pairs are stored only once.
        PortConnectionSanityChecker checker = new PortConnectionSanityChecker();
        PortConnection result = null;
        synchronized (portConnections) {
            for (PortConnection pc : portConnections) {
                if (!checker.check(pc)) {
                    continue;
                }
                if (pc.getSourcePort() != null && (Objects.equals(pc.getSourcePort(), _srcPort)
                        && (pc.getTargetPort() != null && Objects.equals(pc.getTargetPort(), _dstPort)))) {
                    result = pc;
                    break;
                }
            }
        }
        checker.clean(portConnections);
        return result;
    }

    //Get all portConnections with a particular unit. This shouldn't write anything, it
    // should just return connections.
    public ArrayList<PortConnection> getPortConnections(final Unit _unit) {
        // Uses _unit.equals, so the unit must be non-null. Unlike the port lookups, this one
        // neither checks nor cleans the connections.
        ArrayList<PortConnection> connections = new ArrayList<>();
        synchronized (portConnections) {
            portConnections.forEach((connection) -> {
                if (_unit.equals(connection.getSourceUnit())
                        || _unit.equals(connection.getTargetUnit())) {
                    if (!connections.contains(connection)) {
                        connections.add(connection);
                    }
                }
            });
        }
        return connections;
    }

    //Get all portConnections touching any unit of a particular collection of units
    public ArrayList<PortConnection> getPortConnections(final Collection<Unit> _units) {
        // A connection is included when either end lies in the collection. Example: for units
        // {A,B}, both A to B and A to C are included.
        ArrayList<PortConnection> connections = new ArrayList<>();
        synchronized (portConnections) {
            portConnections.forEach((connection) -> {
                if (_units.contains(connection.getSourceUnit())
                        || _units.contains(connection.getTargetUnit())) {
                    if (!connections.contains(connection)) {
                        connections.add(connection);
                    }
                }
            });
        }
        return connections;
    }

    //Get all connections between units in a collection (internal to a particular subset of units. All connections which
    // do not connect to anything outside of the group of units)
    public ArrayList<PortConnection> getPortInnerConnections(final Collection<Unit> _units) {
        // Both ends must lie in the collection. Example: for units {A,B}, A to B is included but A
        // to C is not.
        ArrayList<PortConnection> connections = new ArrayList<>();
        synchronized (portConnections) {
            portConnections.forEach((connection) -> {
                if (_units.contains(connection.getSourceUnit())
                        && _units.contains(connection.getTargetUnit())) {
                    if (!connections.contains(connection)) {
                        connections.add(connection);
                    }
                }
            });
        }
        return connections;
    }

    //Get all connections between two units
    public ArrayList<PortConnection> getPortConnections(final Unit srcUnit, final Unit dstUnit) {
        // Matches direction, so connections from dstUnit to srcUnit are not included.
        synchronized (portConnections) {
            return portConnections
                    .stream()
                    .filter(c -> Objects.equals(c.getSourceUnit(), srcUnit) && Objects.equals(c.getTargetUnit(), dstUnit))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    //Get all connections which touch a particular port and delete them
    public void removePortConnections(final Port<?> _port) {
        removePortConnections(_port, true);
    }

    /**
     * Matches are collected first and removed afterwards, so the list is not changed while it is
     * being iterated. Each connection is reported before it is disposed, and the project is marked
     * dirty only when something was removed.
     */
    public void removePortConnections(final Port<?> _port, boolean _notify) {
        synchronized (portConnections) {
            ArrayList<PortConnection> connections = new ArrayList<>();
            portConnections.forEach((pc) -> {
                if (Objects.equals(pc.getSourcePort(), _port)
                        || Objects.equals(pc.getTargetPort(), _port)) {
                    connections.add(pc);
                }
            });
            if (!connections.isEmpty()) {
                connections.forEach((pc) -> {

                    if (_notify) {
                        notifyObserversConnection(IWorkflowObserver.UpdateType.CONNECTION_REMOVE, this, pc);
                    }
                    pc.dispose();
                });

                if (project != null) {
                    project.setDirty(true);
                }
                portConnections.removeAll(connections);
            }
        }
    }

    public void removePortConnection(PortConnection _pc) {
        synchronized (portConnections) {
            // Observers are notified and the connection is disposed even if it is not in the list.
            notifyObserversConnection(IWorkflowObserver.UpdateType.CONNECTION_REMOVE, this, _pc);
            _pc.dispose();
            portConnections.remove(_pc);
        }
    }

    private void notifyObserversConnection(final IWorkflowObserver.UpdateType _type, final Workflow _workflow, final PortConnection _pc) {
        IWorkflowObserver.UpdateDataConnection data = IWorkflowObserver.UpdateDataConnection.createUpdateDataConnection(_type, _workflow, _pc);
        notifyObservers(data);
    }

    //delete all connections which touch a particular port and store the metadata as pending connections
    //so that we can set them up once we're ready
    public void removePortConnectionsAddPending(final Port<?> _port) {
        // Always notifies observers of each removed connection.
        removePortConnectionsAddPending(_port, true);
    }

    /**
     * Each removed connection is stored by unit uuid and port uid rather than by object. A
     * recreated port with the same uid can therefore be reconnected.
     */
    private void removePortConnectionsAddPending(final Port<?> _port, final boolean _notify) {
        Collection<PendingConnection> pendingConn = new ArrayList<>();
        PortConnectionSanityChecker checker = new PortConnectionSanityChecker();
        synchronized (portConnections) {
            Collection<PortConnection> connections = new ArrayList<>();
            for (PortConnection pc : portConnections) {
                if (!checker.check(pc)) {
                    continue;
                }
                if (Objects.equals(pc.getSourcePort(), _port) || Objects.equals(pc.getTargetPort(), _port)) {
                    if (_notify) {
                        notifyObserversConnection(IWorkflowObserver.UpdateType.CONNECTION_REMOVE, this, pc);
                    }

                    // The ids are read before dispose, while the connection still refers to its
                    // units and ports.
                    String srcUnit = pc.getSourceUnit().getUuid();
                    long srcPort = pc.getSourcePort().getUID();
                    String dstUnit = pc.getTargetUnit().getUuid();
                    long dstPort = pc.getTargetPort().getUID();

                    pendingConn.add(PendingConnection.create(this, srcUnit, srcPort, dstUnit, dstPort));
                    pc.dispose();
                    connections.add(pc);
                    if (project != null) {
                        project.setDirty(true);
                    }
                }
            }
            checker.clean(portConnections);
            portConnections.removeAll(connections);
        }
        // Pending connections are added after the connection lock is released. Each
        // addPendingConnection first tries to reconnect immediately, and the resolver is then
        // started for the rest.
        for (PendingConnection c : pendingConn) {
            addPendingConnection(c);
        }
        this.processPendingConnections();
    }

    private void info(String _msg) {
        Logging.info(_msg);
    }

    /**
     * Logging forwarders. The overloads with units pass them on to Logging together with the
     * message.
     */
    public void info(String _msg, Unit... _units) {
        Logging.info(_msg, _units);
    }

    public void warn(String _err) {
        Logging.warn(_err);
    }

    public void warn(String _err, Unit... _units) {
        Logging.warn(_err, _units);
    }

    private void debug(String _msg) {
        Logging.debug(_msg);
    }

    public void debug(String _msg, Unit... _units) {
        Logging.debug(_msg, _units);
    }

    private void trace(String _msg) {
        Logging.trace(_msg);
    }

    private void error(String _err) {
        Logging.error(_err);
    }

    private void error(String _err, Unit... _units) {
        Logging.error(_err, _units);
    }

    private void fatal(String _err) {
        Logging.fatal(_err);
    }

    public void fatal(String _err, Unit... _units) {
        Logging.fatal(_err, _units);
    }

    @Nullable
    public final Unit getUnitWithId(final String _uuid) {
        for (Unit u : units) {
            if (Objects.equals(u.getUuid(), _uuid)) {
                return u;
            }
        }
        return null;
    }

    @Nullable
    public Port<?> findPortByUID(final String _unitUID, final long _portUID) {
        // Returns null when the unit is missing, and otherwise whatever the unit's own lookup
        // returns.
        Unit unit = getUnitWithId(_unitUID);
        if (unit == null) {
            return null;
        }
        return unit.findPortByUID(_portUID);
    }

    public long getDebugDelay() {
        return debugDelay;
    }

    /**
     * Read by executeUnit as milliseconds to sleep before each unit.
     */
    public void setDebugDelay(long _delay) {
        debugDelay = _delay;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project _project) {
        // Only replaces the reference. The workflow is not registered with the new project here.
        project = _project;

    }

    public long getExecTime() {
        return execTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getTotalBusyTime() {
        return execTime + updateTime;
    }

    // Adds memory used from all child units and returns its content
    public long getTotalUsedMemory() {
        // Also overwrites the memoryUsed field as a side effect.
        memoryUsed = 0; // start from scratch
        for (Unit unit : units) {
            memoryUsed += unit.getTotalUsedMemory();
        }
        return memoryUsed;
    }

    public boolean getExecuteOnRun() {
        return executeOnRun;
    }

    public void setExecuteOnRun(boolean _executeOnRun) {
        // Any change marks the project dirty.
        executeOnRun = _executeOnRun;
        if (project != null) {
            project.setDirty(true);
        }
    }

    //Methods relating to pending connections
    //Add a pendingconnection to the pendingConnections list.
    public void addPendingConnection(final PendingConnection _pc) {
        //try and connect the pending port. If it doesn't work, add to the pending connections list.
        if (_pc.tryToConnect()) {
            //There is no need to add this pending connection.
            return;
        }
        // A connection that cannot be made yet is kept only if both endpoint units still exist.
        // Duplicates, judged by equals, are rejected and logged.
        if (getUnitWithId(_pc.getSourceUnitUUid()) == null || getUnitWithId(_pc.getTargetUnitUUid()) == null) {
            // pending connection is obsolete once one of the endpoint units is removed
            info("dropping pending connection - unit disappeared");
            return;
        }
        synchronized (pendingConnections) {
            if (pendingConnections.contains(_pc)) {
                error("rejecting duplicate connection: " + _pc);
                return;
            }
            pendingConnections.add(_pc);
        }
    }

    //clear the connection resolver from the workflow
    void clearConnectionResolver() {
        // Only drops the reference; the resolver itself is not stopped here.
        connectionResolver = null;
    }

    /**
     * Does nothing when the list is empty. Otherwise any previous resolver is stopped and a new
     * thread named resolverThread- plus the workflow name works on the current list.
     */
    public void processPendingConnections() {
        //If there are no pending connections, there is no point calling the pending connection
        // processor. So just return.
        if (pendingConnections.isEmpty()) {
            return;
        }
        //If there is already an old resolver running, stop it.
        if (connectionResolver != null) {
            connectionResolver.stopNow();
        }

        connectionResolver = new PendingConnectionResolver(this);
        final Thread waiterThread = new Thread(connectionResolver, "resolverThread-" + name);
        waiterThread.start();
    }

    //This method takes a pendingPortConnection and attemts to make the connection real. It returns
    // true if created successfully, else false.
    boolean establishPendingPortConnection(final BasicConnection _pending) {
        //Check if the units specified by the pendingPortConnection exist.
        Unit srcUnit = getUnitWithId(_pending.getSourceUnitUUid());
        // Returns false when either unit is missing (logged), when either port is missing (not
        // logged), or when createPortConnection rejects the pair. An existing identical connection
        // counts as success.
        Unit dstUnit = getUnitWithId(_pending.getTargetUnitUUid());
        if (srcUnit == null || dstUnit == null) {
            error("did not get src or dst unit");
            return false;
        }
        //Check if the ports specified by the pendingPortConnection exist.
        Port<?> srcPort = srcUnit.getPortWithId(_pending.getSourcePortUid());
        Port<?> dstPort = dstUnit.getPortWithId(_pending.getTargetPortUid());

        if (srcPort == null || dstPort == null) {
            return false;
        }
        //These units and ports exist so we can make the actual connection.
        PortConnection pc = createPortConnection(srcPort, dstPort);
        if (pc == null) {
            return false;
        }
        return true;
    }

    private void clearPendingConnections() {
        synchronized (pendingConnections) {
            pendingConnections.clear();
        }
    }

    //Returns true if the pendingConnections list (used when there is no valid connection) has connections waiting to
    // be resolved, false if otherwise.
    boolean hasPendingConnections() {
        // Reads the list without locking it.
        return !pendingConnections.isEmpty();
    }

    // delete a pending connection by its index
    @Nullable
    public PendingConnection removePendingConnection(final int _index) {
        // Indexes outside the list return null instead of throwing.
        synchronized (pendingConnections) {
            if (_index < 0 || _index >= pendingConnections.size()) {
                return null;
            }
            return pendingConnections.remove(_index);
        }
    }

    //Returns the variables used for the workflow
    public ArrayList<Variable<?>> getVariables() {
        // Returns the live list, not a copy.
        return variables;
    }

    /**
     * Returns the first variable with the name. A null name matches a variable whose name is null.
     */
    @Nullable
    public Variable<?> getVariable(
            String _name) {
        for (Variable<?> var : variables) {
            if (Objects.equals(var.getName(), _name)) {
                return var;
            }
        }
        return null;
    }

    //delete the variable if no unit is getting or setting on it
    public boolean removeVariable(
            final Variable<?> _var) {
        // A variable still used by any LocalVariableUnit is kept, and false is returned. Otherwise
        // the variable is disposed even when it was not in the list, and the result says whether
        // it was.
        if (_var == null) {
            return false;
        }
        if (getVariableGetterSetterCount(_var) > 0) {
            return false;
        }
        boolean res = variables.remove(_var);
        _var.dispose();
        return res;
    }

    /**
     * Counts only LocalVariableUnits that refer to the variable. getVariableUnits, by contrast,
     * matches every VariableUnit.
     */
    private int getVariableGetterSetterCount(
            final Variable<?> _var) {
        int count = 0;
        for (Unit u : units) {
            if (u instanceof LocalVariableUnit) {
                if (Objects.equals(((VariableUnit) u).getVariableRef(), _var)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Null and duplicates are ignored.
     */
    public void addVariable(Variable<?> _var) {
        if (_var == null) {
            return;
        }
        if (!variables.contains(_var)) {
            variables.add(_var);
        }
    }

    public void addUIObserver(IUIObserver _observer) {
        // Duplicates are ignored, so each observer receives each broadcast once.
        if (!uiObserver.contains(_observer)) {
            uiObserver.add(_observer);
        }
    }

    public void removeUIObserver(IUIObserver _observer) {
        if (uiObserver.contains(_observer)) {
            uiObserver.remove(_observer);
        }
    }

    public void removeUIObserver(Collection<IUIObserver> _observer) {
        uiObserver.removeAll(_observer);
    }

    /**
     * Observers are called in the order they were added, on the calling thread.
     */
    public void broadcastUIChange(Object data) {
        for (IUIObserver observer : uiObserver) {
            observer.broadcastValueChange(data);
        }
    }

    public void broadcastUIAdd(Object data) {
        for (IUIObserver observer : uiObserver) {
            observer.broadcastValueAdd(data);
        }
    }

    public Collection<IUIObserver> getUIObservers() {
        return uiObserver;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public byte[] getHashCode() {
        // SHA-1 over the uuid and name joined and encoded as UTF-8, giving 20 bytes. It changes
        // whenever either value changes, and it is unrelated to Object.hashCode.
        return Hashing.sha1().hashString(uuid + name, Charsets.UTF_8).asBytes();
    }

    public final String getUuid() {
        return uuid;
    }

    public void setUuid(String _uuid) {
        // Replaces the id with no notification, and changes getHashCode.
        this.uuid = _uuid;
    }
}
