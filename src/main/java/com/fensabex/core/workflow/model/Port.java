package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.port.StringPort;

import java.util.Objects;

/**
 * The base class of all input and output ports.
 * 
 * @param <E>
 *            the data type of this port.
 */
public abstract class Port<E> extends Variable<E> {


	/**
	 * Flags share one int with Variable's flags; these bits must not collide with any it uses.
	 */
	private static final int WORKFLOW_VISIBLE = 1024;
	private static final int INSPECTOR_VISIBLE = 2048;
	private static final int LISTEN_TO = 4096;
	private static final int WIRED = 8192;
	private static final int DYNAMIC = 16384;
	private static final int KEEP_ORIGINAL = 32768;

	private static final int UPDATE_PENDING = 1048576;
	protected static final int MODEL_CHANGED = 4194304;
	private static final int IS_INPUT = 67108864; // 1 << 26
	private static final int IS_OUTPUT = 134217728; // 1 << 27
	private static final int IS_PUBLISHED = 268435456; //1 << 28

	public static boolean isDynamic(int _flags) {
		return (_flags & DYNAMIC) != 0;
	}

	public static boolean isPublished(int _flags) {
		return (_flags & IS_PUBLISHED) != 0;
	}

	public static boolean isWired(int _flags) {
		return (_flags & WIRED) != 0;
	}

	public static boolean isInput(int _flags) {
		return (_flags & IS_INPUT) != 0;
	}

	public static boolean isOutput(int _flags) {
		return (_flags & IS_OUTPUT) != 0;
	}

	public static boolean isKeepOriginal(int _flags) {
		return (_flags & KEEP_ORIGINAL) != 0;
	}

	protected transient Unit unitReference;
	private String fieldDoc = null;
	private long valueChangeCount;

	protected Port() {
	}

	/**
	 * The standard constructor of a port.
	 * 
	 * @param _unit
	 *            Unit the Port is belongs to.
	 * @param _value
	 *            Initial value stored by the Port.
	 * @param _type
	 *            Type of the Variable. (FourCC-String)
	 * @param _name
	 *            Name of the Port.
	 * @param _uid
	 *            Unique identifier of the Port.
	 */
	protected Port(Unit _unit, E _value, long _type, String _name,
			long _uid) {
		super(_value, _type, _name, _uid);
		// New ports start visible in both workflow and inspector.
		assignFlags(WORKFLOW_VISIBLE | INSPECTOR_VISIBLE);
		setUnitReference(_unit);
	}

	public void setUnitReference(Unit _unitRef) {
		// Moves the observer registration from the old unit to the new one; a null unit is still
		// added as observer.
		if (!Objects.equals(_unitRef, unitReference)) {
			if (unitReference != null) {
				removeObserver(unitReference);
			}
			unitReference = _unitRef;
			addObserver(unitReference);
		}
	}

	@Override
	protected void assign(E _value) {
		// Counts assignments so the workflow can tell a port changed since the count was last
		// reset.
		valueChangeCount++;
		super.assign(_value);
	}

	void normalizeChangeCount() {
		if (valueChangeCount > 1) {
			valueChangeCount = 1;
		}
	}

	void resetChangeCount() {
		valueChangeCount = 0;
	}

	void decrementChangeCount() {
		if (valueChangeCount > 0) {
			valueChangeCount--;
		}
		if (valueChangeCount < 0) {
			Logging.fatal("valueChangeCountTrg < 0");
			valueChangeCount = 0;
		}
	}

	boolean isChanged() {
		return valueChangeCount > 0;
	}

	/**
	 * Creates a deep copy of this variable. The new variable will have a previously
	 * created unique id, the same type, name and the same value.
	 *
	 * @return deep copy of this variable instance.
	 */
	@Override
	public Port<E> clone() {
		// Uid 0 is passed to clone(long) for the plain clone.
		return clone(0);
	}

	public abstract Port<E> clone(long uid);

	@Override
	public void dispose() {
		// Dynamic ports keep their connections as pending so they can be rebuilt when the port
		// reappears.
		if (isWired()) {
			if (isDynamic()) {
				unitReference.getWorkflow().removePortConnectionsAddPending(this);
			} else {
				unitReference.getWorkflow().removePortConnections(this);
			}
		}
		removeObserver(unitReference);
		super.dispose();
	}

	/**
	 * Returns the unit the port belongs to.
	 * 
	 * @return Unit the port belongs to.
	 */
	public Unit getUnitReference() {
		return unitReference;
	}

	public void setValueChangePending() {
		setFlag(UPDATE_PENDING, true);
	}

	private boolean isValueChangePending() {
		return (getFlags() & UPDATE_PENDING) != 0;
	}


	/**
	 * Broadcasts a pending value change, if there is one.
	 *
	 * @return true, if another update became pending during the broadcast.
	 */
	boolean handlePendingUpdate() {
		if (!isValueChangePending()) {
			return false;
		}
		// The flag is cleared before broadcasting so a change raised during the broadcast sets it
		// again and is reported as still pending.
		setFlag(UPDATE_PENDING, false);
		broadcastValueChange();
		return isValueChangePending();
	}


	@Override
	public boolean isListening() {
		// Delegates to the owning unit; throws if the port has no unit.
		return unitReference.isListening();
	}

	/**
	 * Returns true, if this port should be visible in the workflow.
	 * 
	 * @return visibility of this port in the workflow.
	 */
	public boolean isWorkflowVisible() {
		return (getFlags() & WORKFLOW_VISIBLE) != 0;
	}

	/**
	 * Set true, if this port should be visible in the workflow.
	 * 
	 * @param _visible
	 *            true to make this port visible in the workflow, else false.
	 */
	public void setIsWorkflowVisible(boolean _visible) {
		setFlag(WORKFLOW_VISIBLE, _visible);
	}

	public void setIsInput(boolean _isInput) {
		setFlag(IS_INPUT, _isInput);
	}

	public boolean isInput() {
		return (getFlags() & IS_INPUT) != 0;
	}

	public void setIsOutput(boolean _isOutput) {
		setFlag(IS_OUTPUT, _isOutput);
	}

	public boolean isOutput() {
		return (getFlags() & IS_OUTPUT) != 0;
	}

	public void setIsPublished(boolean _isPublished) {
		setFlag(IS_PUBLISHED, _isPublished);
	}

	public boolean isPublished() {
		return (getFlags() & IS_PUBLISHED) != 0;
	}

	/**
	 * Returns true, if this port should be visible in the inspector.
	 * 
	 * @return visibility of this port in the inspector.
	 */
	public boolean isInspectorVisible() {
		return (getFlags() & INSPECTOR_VISIBLE) != 0;
	}

	/**
	 * Set true, if this port should be visible in the inspector.
	 * 
	 * @param _visible
	 *            true to make this port visible in the inspector, else
	 *            false.
	 */
	public void setIsInspectorVisible(boolean _visible) {
		setFlag(INSPECTOR_VISIBLE, _visible);
	}

	public boolean getPortListenTo() {
		return (getFlags() & LISTEN_TO) != 0;
	}

	public void setPortListenTo(boolean _listenTo) {
		setFlag(LISTEN_TO, _listenTo);
	}

	/**
	 * Checks if this port is flagged as having a connection.
	 * 
	 * @return true, if a connection exists
	 */
	public boolean isWired() {
		return (getFlags() & WIRED) != 0;
	}

	public void setIsWired(boolean _isWired) {
		setFlag(WIRED, _isWired);
	}

	void updateWired() {
		setIsWired(false);
		// Wired means some observing port belongs to a unit in the same workflow; ports of other
		// workflows do not count.
		Object[] obs = getObservers();
		for (Object l : obs) {		
			if (l instanceof Port && ((Port<?>) l).getUnitReference() != null) {
				// With no own unit the port stays unwired.
				if (getUnitReference() == null) {
					return;
				}
				if (Objects.equals(((Port<?>) l).getUnitReference().getWorkflow(), getUnitReference().getWorkflow())) {
					setIsWired(true);
					return;
				}
			}
		}
	}

	public boolean isDynamic() {
		return (getFlags() & DYNAMIC) != 0;
	}

	public void setIsDynamic(boolean _isDynamic) {
		setFlag(DYNAMIC, _isDynamic);
	}

	public boolean isKeepOriginal() {
		return (getFlags() & KEEP_ORIGINAL) != 0;
	}

	public void setKeepOrignal(boolean _keep) {
		setFlag(KEEP_ORIGINAL, _keep);
	}

	public boolean isPasswordStringPort() {
		if (this instanceof StringPort) {
			return ((StringPort) this).getIsPassword();
		}
		return false;
	}

	/**
	 * Returns true, if this port is a trigger.
	 * 
	 * @return true, if this port is a trigger.
	 */
	public boolean isTrigger() {
		return getType() == VariableType.TRIGGER;
	}

	/**
	 * Returns the state of a trigger, if this is a wired trigger,
	 * otherwise false.
	 * 
	 * @return state of the trigger, otherwise false.
	 */
	public boolean isActiveTrigger() {
		// An unwired trigger reports inactive even when its value is true.
		return ((getType() == VariableType.TRIGGER) && isWired() && getBooleanValue());
	}

	/**
	 * Returns the documentation of this port as the Javadoc from the belonging {@link Port}
	 * instance.
	 * 
	 * @return documentation of this port.
	 */
	public String getFieldDoc() {

		// Cached after the first lookup; without a unit and no cached text this throws.
		if (fieldDoc != null) {
			return fieldDoc;
		}
		if (unitReference != null) {
			fieldDoc = unitReference.getPortFieldDoc(this);
			return fieldDoc;
		}

		throw new NullPointerException();
	}


	@Override
	public boolean isCompatible(Variable<?> _var) {
		// A password string port is never compatible, so its value cannot be wired to another
		// port.
		if (_var instanceof StringPort) {
			if (((StringPort) _var).getIsPassword()) {
				return false;
			}
		}
		return super.isCompatible(_var);
	}

	String getDefaultDescriptor() {
		return "[" + (unitReference != null ? unitReference.getName() : "null") + ":" + getName() + "]";
	}

	public boolean isDefaultInputTrigger() {
		// The default trigger ports are recognised by their uids together with the trigger type.
		return isTrigger() && getUID() == UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID;
	}

	public boolean isDefaultOutputTrigger() {
		return isTrigger() && getUID() == UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID;
	}

	public boolean isDefaultFailTrigger() {
		return isTrigger() && getUID() == UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID;
	}

}
