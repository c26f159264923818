package com.fensabex.core.workflow.model;

import com.google.gson.JsonObject;
import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.lib.CodeTimer;
import com.fensabex.core.lib.FourCC;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.Observable;
import com.fensabex.core.lib.Order;
import com.fensabex.core.workflow.model.listeners.VariableChangeBroadcaster;
import com.fensabex.core.workflow.model.listeners.VariableDescriptionChangeListener;
import com.fensabex.core.workflow.model.listeners.VariableNameChangeListener;
import com.fensabex.core.workflow.model.listeners.VariableStatusChangeListener;
import com.fensabex.core.workflow.model.listeners.VariableValueChangeListener;
import com.fensabex.core.workflow.model.port.FailTriggerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.index.IndexPortModel;
import com.fensabex.core.workflow.model.port.param.PortParams;
import com.fensabex.core.workflow.model.port.param.SyntheticPortGenerator;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunction;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunctions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Base unit of the workflow framework.
 * */
public abstract class Unit extends Observable implements VariableObserver, VariableChangeBroadcaster {
	/**
	 * @name Unit flags.
	 *       <p>
	 *       Callable flags: if none of START_CALLABLE, EXEC_CALLABLE and TERM_CALLABLE is set, then the unit is _not_ callable.</br></br>
	 * 
	 *       Operational properties: setting these to differ from the default allows the unit's behavior to be altered.
	 *       The flags also decide which default trigger ports are created.
	 */
	///@{
	protected static final int START_CALLABLE 			= 1 << 1; ///< Unit is callable on start.
	protected static final int EXEC_CALLABLE 			= 1 << 2; ///< Unit is callable on execution.
	protected static final int TERM_CALLABLE 			= 1 << 3; ///< Unit is callable on termination.
	protected static final int JOINABLE 				= 1 << 4; ///< This unit needs busy-join combination.
	                                                              ///<  Set automatically when the unit has more than one input trigger.
	protected static final int STATIC 					= 1 << 6; ///< This unit is static
	protected static final int NOT_LIBRARY_VISIBLE		= 1 << 7; ///< If this flag is set, then this unit's hidden in the library
	                                                              ///<  The purpose of this is to hide internal units from the end-user
	protected static final int PURE_WRAPPER_UNIT		= 1 << 8; ///< If this flag is set, then the unit is purely a wrapper unit
	protected static final int PURE_INPUT_TRIGGER_UNIT	= 1 << 9; ///< If this flag is set, then trigger is on input
	protected static final int PURE_OUTPUT_TRIGGER_UNIT	= 1 << 10; ///< If this flag is set, then trigger is on output
	protected static final int AUTOFAIL_DISABLED		= 1 << 11; ///< If this flag is set, then auto fail is disabled
	protected static final int FAIL_INPUT_TRIGGER       = 1 << 12; ///< Use fail (true going) input trigger
	// Internal flags
	static final         int STARTED_UP					= 1 << 24; ///< Set if unit is started-up
	///@{

	public static final long EXPOSED_FUNCTION_PORT_UID = FourCC.stringToFourCC("expf");
	public static final int PORT_WARNING_THRESHOLD = 100;

	/**
	 * Convert port unique string identifier into long value required by methods of Port.
	 * @param _uid 4-character unique string identifier.
	 * @return Numerical value of _uid.
	 */
	public static long PORT_UID(String _uid){
		return FourCC.stringToFourCC(_uid);
	}

	/**
	 * Lists of ports.
	 */
	private final ArrayList<Port<?>> inputPorts = new ArrayList<>();
	private final ArrayList<Port<?>> outputPorts = new ArrayList<>();

	/* list of all synthetic port generators found in public fields */
	private List<SyntheticPorts> syntheticPorts = new ArrayList<SyntheticPorts>();
	// Pointer to the owning workflow.
	private transient Workflow workflow;
	/** Unique UUID of this unit. */
	private String uuid;

	long execTime;
	private long updateTime;
	long execMemUsed;
	private long updateMemUsed;
	long startupMemUsed;

	private ExposedFunctions exposedFunctions = new ExposedFunctions();

	/**
	 * Cached port names and their doc texts, see getAllPortFieldNamesAndDocs().
	 */
	private HashMap<String, String> portFieldNamesAndDocs;

	/** Internal variable and port name, status and description change listeners. */
	private Map<Variable<?>, VariableNameChangeListener> nameChangeListeners;
	private Map<Variable<?>, VariableValueChangeListener> valueChangeListeners;
	private Map<Variable<?>, VariableStatusChangeListener> statusChangeListeners;
	private Map<Variable<?>, VariableDescriptionChangeListener> descriptionChangeListeners;

	/** Unit name, status and description change listeners for input ports. */
	private VariableNameChangeListener inputNameChangeListener;
	private VariableValueChangeListener inputValueChangeListener;
	private VariableStatusChangeListener inputStatusChangeListener;
	private VariableDescriptionChangeListener inputDescriptionChangeListener;

	/**
	 * @brief Default trigger ports for triggering the unit, as well as its completion and failure, explicitly. */
	private TriggerPort defaultInputTrigger;
	private TriggerPort defaultOutputTrigger;
	private FailTriggerPort defaultFailTrigger;

	/**
	 * UIDs of default ports of previous versions of this unit.
	 */
	private List<Long> defaultInputMappings; ///< UIDs that can be used as an alias to the default input port trigger for backwards-compatibility
	private List<Long> defaultOutputMappings; ///< UIDs that can be used as an alias to the default output port trigger for backwards-compatibility
	private Map<Long, Long> deprecatedInputMappings; ///< uids of input ports of previous versions of this unit

	public Unit(){ this(0); }
	protected Unit(int _flags) {
		/* set unique UUID for this unit */
		uuid = UUID.randomUUID().toString();

		// Runs before flags are assigned, so anything reached from here must not depend on flags;
		// the flags field is still zero at this point.
		parseUnitPluginImpl();

		// Flags are assigned directly, so no FLAG_CHANGED broadcast is made during construction,
		// unlike setFlag.
		flags = _flags;
	}

	private UnitPluginImpl getUnitPluginImpl(){
		return getClass().getAnnotation(UnitPluginImpl.class);
	}

	private void parseUnitPluginImpl(){
		UnitPluginImpl annotation = getUnitPluginImpl();
		if(annotation != null)
			setUnitDetails(annotation.name(),annotation.version(), annotation.uid());
	}

	/**
	 * @brief Create default input trigger port
	 */
	private void createDefaultInputTrigger(){
		UnitPluginImpl annotation = getUnitPluginImpl();
		if(annotation != null){
			// FAIL_INPUT_TRIGGER only changes the port class; the uid stays "trgi", so stored
			// connections resolve either way.
			if (isFlagSet(FAIL_INPUT_TRIGGER)) {
				defaultInputTrigger = new FailTriggerPort(this, annotation.defaultInputTriggerName(), UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID);
			} else {
				defaultInputTrigger = new TriggerPort(this, annotation.defaultInputTriggerName(), UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID);
			}
			addInput(defaultInputTrigger);
		}
	}

	/**
	 * @brief Create default output trigger port
	 */
	private void createDefaultOutputTrigger(){
		UnitPluginImpl annotation = getUnitPluginImpl();
		if(annotation != null){
			defaultOutputTrigger = new TriggerPort(this, annotation.defaultOutputTriggerName(), UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID);
			addOutput(defaultOutputTrigger);
		}
	}

	/**
	 * @brief Create default failure  trigger port
	 */
	private void createDefaultFailTrigger(){
		UnitPluginImpl annotation = getUnitPluginImpl();
		if(annotation != null){
			defaultFailTrigger = new FailTriggerPort(this, annotation.defaultFailTriggerName(), UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID);
			addOutput(defaultFailTrigger);		
		}
	}

	/**
	 * @brief Get default input trigger port
	 * @return trigger port if exists, otherwise null
	 */
	protected TriggerPort getDefaultInputTrigger(){
		return defaultInputTrigger;
	}

	public boolean hasDefaultInputTrigger(){
		return defaultInputTrigger != null;
	}

	public boolean isDefaultInputTriggerConnected(){
		return defaultInputTrigger != null && defaultInputTrigger.isWired();
	}

	/**
	 * @brief Get default output trigger port
	 * @return trigger port if exists, otherwise null
	 */
	protected TriggerPort getDefaultOutputTrigger(){
		return defaultOutputTrigger;
	}

	/**
	 * Create default inputs, outputs and fail trigger according to the unit flags.
	 */
	private void createDefaultPorts()
	{
		// The branches are exclusive and checked in this order, so PURE_OUTPUT_TRIGGER_UNIT wins
		// over the callable flags, and START or EXEC callable wins over TERM_CALLABLE. Example:
		// START_CALLABLE | TERM_CALLABLE gives an output and fail trigger but no input trigger.
		if(isFlagSet(PURE_OUTPUT_TRIGGER_UNIT)){
			createDefaultOutputTrigger();
		} else if (isFlagSet(START_CALLABLE) || isFlagSet(EXEC_CALLABLE)){
			createDefaultOutputTrigger();
			createDefaultFailTrigger();
		} else if (isFlagSet(TERM_CALLABLE) || isFlagSet(PURE_INPUT_TRIGGER_UNIT)){
			createDefaultInputTrigger();
		} else if(!isFlagSet(PURE_WRAPPER_UNIT)) {
			createDefaultInputTrigger();
			createDefaultOutputTrigger();
			createDefaultFailTrigger();
		}
	}

	public void setDefaultInputTriggerName(String _name){
		if(defaultInputTrigger != null) defaultInputTrigger.setName(_name);
	}

	public void setDefaultOutputTriggerName(String _name){
		if(defaultOutputTrigger != null) defaultOutputTrigger.setName(_name);
	}

	public void setDefaultFailTriggerName(String _name){
		if(defaultFailTrigger != null) defaultFailTrigger.setName(_name);
	}

	/**
	 * @brief Set default output trigger to true
	 */
	public void setDefaultOutputTrigger(){
		// A missing default output trigger is only logged, so callers are not stopped.
		if(defaultOutputTrigger != null) defaultOutputTrigger.set(true);
		else error("no default output in unit: " + getName());
	}

	/**
	 * @brief Set default fail trigger to true and sets error code, descrition and exception to 0, null and null, respectively.
	 */
	public void setDefaultFailTrigger(){
		setDefaultFailTrigger(0, null, null);
	}

	/**
	 * @brief Set default fail trigger to true with error code and exception and null description.
	 */
	public void setDefaultFailTrigger(int _errorcode, Throwable _throwable){
		setDefaultFailTrigger(_errorcode, null, _throwable);
	}

	/**
	 * @brief Set default fail trigger to true with error code, description and exception.
	 */
	public void setDefaultFailTrigger(int _errorcode, String _description, Throwable _throwable){
		// Error code, description and exception are set before the trigger so observers reacting
		// to it see them.
		if(defaultFailTrigger != null){
			defaultFailTrigger.setErrorCode(_errorcode);
			defaultFailTrigger.setErrorDescription(_description);
			defaultFailTrigger.setException(_throwable);
			defaultFailTrigger.set(true);
		}
		else error("no default fail in unit: " + getName());
	}

	public void setDefaultTrigger(boolean _state){
		if (_state) setDefaultOutputTrigger();
		else setDefaultFailTrigger();
	}

	/**
	 * @brief Reset states of the default output and fail trigger ports
	 *
	 */
	void clearDefaultTriggerPorts(){
		if(defaultOutputTrigger != null) defaultOutputTrigger.safeReset();
		if(defaultFailTrigger != null) defaultFailTrigger.safeReset();
	}

	/**
	 * Runs after execution. A set fail trigger forces every other output trigger to false;
	 * otherwise, unless AUTOFAIL_DISABLED is set, the fail trigger fires when no output trigger is
	 * true, so a unit that sets no trigger is reported as failed.
	 */
	void evaluateOutputTriggers(){
		// don't allow any other trigger to fire if fail trigger is set to true
		if(defaultFailTrigger != null && defaultFailTrigger.get()){
			outputPorts.forEach(port -> {
				// The fail trigger itself is excluded, otherwise it would clear its own state.
				if(!Objects.equals(port, defaultFailTrigger) && port.isTrigger()) port.setBooleanValue(false);
			});
		} else if(!isFlagSet(AUTOFAIL_DISABLED)) {
			boolean setFail = true;
			// try to find first true trigger from output ports, break early
			for(Port<?> port : outputPorts){
				if(port.isTrigger() && port.getBooleanValue()){ setFail = false; break; }
			}
			// no true trigger was fired, set fail trigger to true
			if(defaultFailTrigger != null && setFail) defaultFailTrigger.set(true);
		}
	}

	/**
	 * get default connected output trigger port
	 * @return output trigger port connected to default output trigger
	 */
	@Nullable
	public TriggerPort getConnctedDefaultOutputTrigger(){
		// return null if default output trigger is null
		if(defaultOutputTrigger == null) return null;

		TriggerPort port = null;

		// find first connected output trigger. Otherwise return null
		for(Object listener : defaultOutputTrigger.getObservers()){
			// Returns the first observer that is a TriggerPort; other observers such as this unit
			// are skipped.
			if(listener instanceof TriggerPort){
				port = (TriggerPort) listener;
				break;
			}
		}

		return port;
	}

	/** @brief Normalize change counts of all input ports
	 */
	void normalizeInputPortChangeCounts(){ inputPorts.forEach(Port::normalizeChangeCount); }

	/**
	 * @brief Decrement change counts of all input ports
	 */
	void decrementInputPortChangeCounts(){ inputPorts.forEach(Port::decrementChangeCount); }

	/**
	 * Reset change counts of all input ports.
	 */
	void resetInputPortChangeCounts(){ inputPorts.forEach(Port::resetChangeCount); }

	/**
	 * @brief Check if input port has changed
	 *
	 * @param _port to be checked
	 * @return true if the port is an input port of this unit and has changed, otherwise false
	 */
	protected boolean isInputPortChanged(Port<?> _port){
		// A port that is not an input of this unit is logged as fatal and counts as unchanged,
		// rather than throwing.
		if(isUnitInputPort(_port)) return _port.isChanged();
		else{
			fatal(_port.getName() + ": is not an input port");
			return false;
		}
	}

	/**
	 * @brief Check if any of the given input ports has changed
	 *
	 * @return true if any of the given input ports has changed, otherwise false
	 */
	protected boolean anyInputPortChanged(Port<?>...  _ports){
		boolean changed = false;

		for(Port<?> p : _ports){
			// Uses |= rather than returning early, so every port is checked and a non-input port
			// is reported even after a change has been found.
			changed |= isInputPortChanged(p);
		}

		return changed;
	}

	// port UIDs
	/**
	 * Map a deprecated port uid to the uid used by the current unit version.
	 * @return The _uid mapped to the default input, output or fail trigger or to its replacement, or the same _uid if no mapping exists.
	 */
	public long mapDeprecatedPortUID(long _uid){
		UnitPluginImpl annotation = getUnitPluginImpl();
		// Without a UnitPluginImpl annotation no mapping is tried at all, including the alias
		// lists and deprecated map.
		if(annotation == null) return _uid;
		if(PORT_UID(annotation.defaultInputTriggerUid()) == _uid) return UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID;
		else if(PORT_UID(annotation.defaultOutputTriggerUid()) == _uid) return UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID;
		else if(PORT_UID(annotation.defaultFailTriggerUid()) == _uid) return UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID;

		if (defaultInputMappings != null) {
			for(long defaultInputMapping : defaultInputMappings)
				if(defaultInputMapping == _uid) return UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID;
		}

		if (defaultOutputMappings != null) {
			for(long defaultOutputMapping : defaultOutputMappings)
				if(defaultOutputMapping == _uid) return UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID;
		}

		if(deprecatedInputMappings != null && deprecatedInputMappings.containsKey(_uid))
			return deprecatedInputMappings.get(_uid);


		return _uid;
	}

	/**
	 * Associate a port uid with this unit's default input port.
	 */
	public void addDefaultInputMapping(long _uid) {
		if (defaultInputMappings == null) {
			defaultInputMappings = new ArrayList<>();
		}
		if (!defaultInputMappings.contains(_uid)) {
			defaultInputMappings.add(_uid);
		}
	}

	/**
	 * Associate a port uid with this unit's default output port.
	 */
	public void addDefaultOutputMapping(long _uid) {
		if (defaultOutputMappings == null) {
			defaultOutputMappings = new ArrayList<>();
		}
		if (!defaultOutputMappings.contains(_uid)) {
			defaultOutputMappings.add(_uid);
		}
	}

	/**
	 * Add uid mapping to be used with the upgraded unit version.
	 * @param _uid the uid used to referencing port (used to be) in earlier unit version.
	 * @param _replacement the uid of the replacement port in upgraded unit version.
	 */
	protected void setDeprecatedInputMapping(long _uid, long _replacement) {
		if (deprecatedInputMappings == null) {
			deprecatedInputMappings = new HashMap<>();
		}
		deprecatedInputMappings.put(_uid, _replacement);
	}

	public abstract UnitCategory[] getCategories();

	boolean matchesCategory(UnitCategory _category) {
		// NONE matches every unit.
		if(_category==UnitCategory.NONE) return true;
		UnitCategory[] cat = getCategories();
		if(cat==null) return false;
		return Arrays.asList(cat).contains(_category);
	}
	
	public boolean isDeprecated(){
		// getCategories must not return null here, unlike in matchesCategory, which allows null.
		for(UnitCategory uc : getCategories()){
			if(uc==UnitCategory.DEPRECATED)
				return true;
		}
		
		return false;
	}
	
	public JsonObject serialize(){
		JsonObject jUnit = new JsonObject();

		/* write some info about this unit */
		jUnit.addProperty("name",getName());
		jUnit.addProperty("id", getUuid());
		jUnit.addProperty("classname", getUnitName());
		jUnit.addProperty("classUID", getUnitUID());

		return jUnit;
	}
	
	public void deserialize(JsonObject jUnit){
		if(jUnit.has("id"))
			setUuid(jUnit.get("id").getAsString());
		
		if(jUnit.has("name"))
			setName(jUnit.get("name").getAsString());
	}

	/**
	 * Get accumulative executed CPU-time (may not be accurate at all)
	 *
	 * @return total CPU-time
	 */
	long getExecTime() { return execTime; }

	/**
	 * Get accumulative updated CPU-time (may not be accurate at all)
	 *
	 * @return total CPU-time in ns
	 */
	long getUpdateTime() { return updateTime; }

	/**
	 * Get total busy CPU-time (may not be accurate at all)
	 *
	 * @return total busy CPU-time (exec_time + update_time)
	 */
	public long getTotalBusyTime() { return execTime + updateTime; }

	/**
	 * Get execution used memory
	 *
	 * @return execution memory in byte
	 */
	public long getExecUsedMemory() { return execMemUsed; }

	/**
	 * Get update used memory
	 *
	 * @return update memory in byte
	 */
	public long getUpdateUsedMemory() { return updateMemUsed; }

	/**
	 * Get total used memory
	 *
	 * @return total memory in byte (startup_mem + exec_mem + update_mem)
	 */
	public long getTotalUsedMemory() { return startupMemUsed + execMemUsed + updateMemUsed; }

	/**
	 * Only update stats are reset; execution time and startup memory are cumulative and are kept.
	 */
	void resetStats() { updateTime = 0; updateMemUsed = 0; }

	public void setWorkflow(Workflow _workflow){ workflow = _workflow; }

	public Workflow getWorkflow() { return workflow; }

	@Nullable
	public ExposedFunctions getExposedFunctions() {
		return exposedFunctions;
	}

	@Nullable
	public ExposedFunction getExposedFunction(long _id) {
		if (exposedFunctions != null) return exposedFunctions.getFunctionByUID(_id);
		return null;
	}

	/**
	 * Each port is disposed on its own and failures are only logged, so one failing port does not
	 * stop the others being released.
	 */
	private static void disposePorts(Iterable<Port<?>> _ports){
		for(Port<?> p : _ports){
			try{
				// Observers are detached and the dynamic flag cleared before dispose.
				p.removeObserverObservers();
				p.setIsDynamic(false);
				p.dispose();
			}catch (Exception e){
				Logging.logException("port failed to dispose: " + p.getName() + ", reason: ", e);
			}
		}
	}

	/**
	 * Dispose everything that belongs to this unit and notify unit observers.
	 */
	public void dispose(){
		// Listener maps are cleared and then nulled; later set calls create them again lazily.
		clearAllInputChangeListeners();

		if(nameChangeListeners != null){
			nameChangeListeners.clear();
			nameChangeListeners = null;
		}

		if(valueChangeListeners != null){
			valueChangeListeners.clear();
			valueChangeListeners = null;
		}

		if(statusChangeListeners != null){
			statusChangeListeners.clear();
			statusChangeListeners = null;
		}

		if(descriptionChangeListeners != null){
			descriptionChangeListeners.clear();
			descriptionChangeListeners = null;
		}

		disposePorts(inputPorts);
		disposePorts(outputPorts);

		inputPorts.clear();
		outputPorts.clear();
		// The workflow reference is dropped before UnitObserver callbacks run, so unitDispose
		// implementations must not rely on getWorkflow.
		workflow = null;

		for(Object obs : getObservers()) {
			if(obs instanceof UnitObserver) {
				((UnitObserver)obs).unitDispose(this);
			}
		}
		// Observers are removed last so that every UnitObserver is told about the disposal first.
		deleteObservers();
	}

	/**
	 * Broadcast unit change.
	 *
	 * @param _changeType of change.
	 * @param _changedData possibly with extra data.
	 */
	public void broadcastChange(UnitObserver.ChangeType _changeType, int _changedData) {
		UnitObserver.ChangeData data = new UnitObserver.ChangeData(_changeType, this, _changedData);

		setChanged();
		notifyObservers(data);
	}

	/** Unit's name. This is the name shown to the end-user and might be modified.
	 * In case where the instance-name is needed that is usually meant and not the base-class' name.
	 */
	public String name;

	/**
	 * Get the user-custom name of this unit
	 *
	 * @return units name after used set to
	 */
	public String getName() { return name; }

	/**
	 * Set the units name.
	 *
	 * @param _name as unique as possible
	 */
	public void setName(String _name) {
	    name = _name;
	    // Renaming marks the owning project dirty only when the unit is attached to a workflow
	    // that has a project.
	    if(workflow != null && workflow.getProject() != null) {
	    	workflow.getProject().setDirty(true);
	    }
		broadcastChange(UnitObserver.ChangeType.NAME_CHANGED, 0);
	}

	public void resetName() {
		// Unlike setName, this neither broadcasts NAME_CHANGED nor marks the project dirty.
		name = unitName;
	}

	/**
	 * Returns class annotation if found, otherwise empty string.
	 */
	public String getUnitDoc(){
		UnitDoc annotation = getClass().getAnnotation(UnitDoc.class);
		if(annotation != null) return annotation.doc();
		return "";
	}

	private String unitName;
	private String unitVersion;
	private long unitUID;
	
	protected void setUnitDetails(String _unitName,String _unitVersion, long _unitUID){
		unitName = _unitName;
		// The instance name starts out as the unit name until the user renames it.
		name = _unitName;
		unitVersion = _unitVersion;
		unitUID = _unitUID;
	}
	
	/**
	 * Get the unit's name
	 *
	 * @return name of unit without instance-modifications
	 */
	public final String getUnitName() { return unitName; }
	
	/**
	 * Get the unit's version
	 *
	 * @return version of unit
	 */
	String getUnitVersion(){ return unitVersion; }
	
	/**
	 * Get the unit's uid
	 *
	 * @return uid of unit
	 */
	public long getUnitUID() { return unitUID; }

	/**
	 * Setup all unit ports by building dynamic and static ports.
	 */
	public void setupUnitPorts(){
		// create default ports
		createDefaultPorts();
		parsePortAnnotations();

		/* setup static ports defined in code */
		setupPorts();
		setupExposedFunctionPort();
	}

	private void setupExposedFunctionPort() {
		// The exposed functions are read from the registered blueprint, not from this instance, so
		// only functions registered on the blueprint yield a port.
		Unit unit = UnitFactory.getUnitBlueprint(unitName, getUnitUID());
		if (unit == null) return;
		ExposedFunctions ef = unit.exposedFunctions;
		// No port is added when there are no exposed functions, so callers must allow the port
		// with EXPOSED_FUNCTION_PORT_UID to be missing.
		if (ef == null || ef.getFunctions().isEmpty()) return;

		IndexPort indxPort = new IndexPort(this, "", new ExposedFunctionPortModel(ef), EXPOSED_FUNCTION_PORT_UID);
		addInput(indxPort);
	}

	public void executeAllSyntheticPorts(){
		executeAllSyntheticPorts(false);
	}

	void executeAllSyntheticPorts(boolean _beforeExecute){
		for (SyntheticPorts synports: syntheticPorts)
			try {
				synports.execute(_beforeExecute);
			} catch (InvocationTargetException _e) {
				Logging.logException(_e);
			} catch (IllegalAccessException _e) {
				Logging.logException(_e);
			}
	}

	class ExposedFunctionPortModel extends IndexPortModel {
	    ExposedFunctions expFunctions;
	    ExposedFunctionPortModel(ExposedFunctions _expFunctions) {
			expFunctions = _expFunctions;
		}
		@Override
		public String getElementNameAt(int _index) {
			return expFunctions.getFunctions().get(_index).getName();
		}
		@Override
		public int getSize() {
			return expFunctions.getFunctions().size();
		}
		@Override
		public Object getElementAt(int index) {
			return expFunctions.getFunctions().get(index);
		}
	}

	/**
	 * Setup unit's static ports here.
	 */
	protected void setupPorts(){
		/* implement setup of ports of unit here */
	}

	/**
	 * Called after every unit in the workflow has been created from stored data, so
	 * implementations may resolve references to other units here; the base version does nothing.
	 */
	public void postLoadHook(){
		/*Called after all units in the workflow were created from stored data*/
	}

	/**
	 * Fields with a negative Order sort before unannotated fields and those with a non-negative
	 * Order after them; annotated pairs sort by value. Example: values -1, none, 3 give -1, none,
	 * 3.
	 */
	private static void sortFields(Field[] _fields)
	{
		Arrays.sort( _fields, new Comparator<Field>() {
			@Override
			public int compare(Field o1, Field o2)
			{
				Order order1 = o1.getAnnotation(Order.class);
				Order order2 = o2.getAnnotation(Order.class);

				if(order1 != null && order2 != null) return Integer.compare(order1.value(), order2.value());
				if(order1 != null && order2 == null) return order1.value() >= 0 ? 1 : -1;
				if(order1 == null && order2 != null) return order2.value() >= 0 ? -1 : 1;

				// Two unannotated fields compare as equal, so the stable sort keeps their order.
				return 0;
			}
		});
	}

	/**
	 * Parse unit fields for port annotations and create the corresponding ports.
	 */
	private void parsePortAnnotations() {
		Field[] fields = null;
		try {
			// getFields only returns public fields, including inherited ones, so port annotations
			// on non-public fields are ignored.
			fields = this.getClass().getFields();
		} catch (Exception e) {
			Logging.logException("parsing port annotations failed: ", e);
		}
		if(fields == null) return;
		sortFields(fields);
		int amountInputTriggers = 0;
		// Handle all fields of this class
		for (Field field : fields) {
			// Handle all annotations of this field
			Annotation[] annotation_array = field.getAnnotations();

			for (Annotation ann : annotation_array) {
				Port<?> new_port;
				if (PortParams.isPortParamAnnotation(ann)) {
					new_port = PortFactory.createPortFromAnnotation(ann, this);
					if(new_port != null) {
						if (new_port.isInput()) {
							if (new_port.isTrigger()) {
								// Only annotated input triggers are counted; default triggers and
								// ports added later in setupPorts do not make the unit JOINABLE.
								amountInputTriggers++;
							}

							addInput(new_port);
						} else if (new_port.isOutput()) {//i.e. added port is not an input, but an output
							addOutput(new_port);
						}
							
						// Set the field to this port in order for it to be usable directly in your plugin, when generating port annotations/synthetics.
						try{
							// The created port is stored back into the annotated field so the
							// subclass can use it directly; the field must be public and non-final
							// for this to work.
							field.set(this, new_port);
						} catch(Exception e){
							Logging.logException("FAILED to set port: " + new_port.getName(), e);
						}
					}
				}

				if (ann instanceof SyntheticPortGenerator) {
					SyntheticPortGenerator port = (SyntheticPortGenerator)ann;

					long uid = FourCC.stringToFourCC(port.uid());
					boolean is_output = port.isOutput();
					Class callableClass = port.clazz();

					// One SyntheticPorts object holds all ports generated from one annotation and
					// is executed later via executeAllSyntheticPorts.
					SyntheticPorts synports = new SyntheticPorts(port.beforeExecute(), this, callableClass);
					try {
						field.set(this, synports);
					} catch (IllegalAccessException _e) {
						Logging.logException(_e);
					}

					// obtain list of methods
					Method[] methods = callableClass.getDeclaredMethods();
					List<Method> sortedMethods = new ArrayList<Method>(Arrays.asList(methods));
					// Methods are sorted by name because getDeclaredMethods has no defined order;
					// since uids are assigned in sequence, a stable order keeps each uid on the
					// same method across runs.
					sortedMethods.sort(Comparator.comparing(Method::getName));

					for (Method m : sortedMethods) {
						// Only getters without parameters are used: void methods and methods with
						// arguments are skipped.
						if (Objects.equals(m.getReturnType(), void.class) || m.getParameters().length != 0) continue;
						// Only primitive or String return types become ports.
						if (!m.getReturnType().isPrimitive() && !m.getReturnType().equals(String.class)) continue;
						// obtain name of the method and exclude some text from name from annotation
						String[] split = port.excludeFromName().split(",");
						String portName = m.getName();
						for (String ex : split)
							portName = portName.replace(ex, "");

						// convert target name to user readable string
						// convert for example: GetName -> Get Name
						if (port.makeReadable()) {
							// A space is put before every uppercase letter after the first, so
							// "GetName" becomes "Get Name" and "URL" becomes "U R L".
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < portName.length(); i++) {
								char c = portName.charAt(i);
								if (i == 0)
									sb.append(c);
								else {
									if (Character.isUpperCase(c))
										sb.append(' ');
									sb.append(c);
								}
							}
							portName = sb.toString();
						}

						// convert return type to QV-Type
						long portType = VariableType.getTypeFromClass(m.getReturnType());
						// Return types without a matching variable type are skipped before an uid
						// is used, so they leave no gap in the sequence.
						if (portType == -1) continue;
						new_port = PortFactory.createPort(portType, this, portName, uid);
						// Each generated port takes the next uid after the annotation's uid, so
						// the next range of uids must stay free for other ports of this unit.
						uid++;
						if (new_port != null) {
							// For input generators the port is not added to the unit; it is only
							// registered with the SyntheticPorts object.
							if (is_output) addOutput(new_port);

							synports.addPort(new_port, m);
						}
					}

					syntheticPorts.add(synports);
				}
			}
		}
		// More than one input trigger => join necessary
		if (amountInputTriggers > 1){
			setFlag(JOINABLE);
		}
	}

	/**
	 * Returns all input ports of this unit.
	 *
	 * @return list of the input ports of this unit
	 */
	final public ArrayList<Port<?>> getInputPorts() { return inputPorts; }

	@Nullable
	private Port<?> doFindPortByUID(Iterable<Port<?>> _ports, long _uid){
		for(Port<?> port : _ports){
			if(port.getUID() == _uid) return port;
		}

		return null;
	}

	@Nullable
	private Port<?> findPortByUID(Iterable<Port<?>> _ports, long _uid){
		// The exact uid is searched first so that a current port always wins over a deprecated
		// alias that maps to another uid.
		Port<?> port = doFindPortByUID(_ports, _uid);
		if(port == null){
			long mappedUid = mapDeprecatedPortUID(_uid);
			if(mappedUid != _uid) port = doFindPortByUID(_ports, mappedUid);
		}

		return port;
	}

	/**
	 * Find a port by unique id from both input and output ports.
	 * The id mechanism allows identification of a logical port, while its
	 * object identity might change.
	 *
	 * @param _uid UID to find the corresponding port
	 *
	 * @return port if found, otherwise null
	 */
	@Nullable
	final public synchronized Port<?> findPortByUID(long _uid){
		Port<?> port = findPortByUID(inputPorts, _uid);
		if(port == null) port = findPortByUID(outputPorts, _uid);

		return port;
	}

	@Nullable
	public Port<?> getPortByName(Iterable<Port<?>> _ports, String _name){
		for(Port<?> port : _ports) if(Objects.equals(port.getName(), _name)) return port;
		return null;
	}

	@Nullable
	final public synchronized Port<?> getPortByName(String _name){
		Port<?> port = getPortByName(inputPorts, _name);
		if(port == null) port = getPortByName(outputPorts, _name);

		return port;
	}

	private int countTriggerPorts(Iterable<Port<?>> _ports){
		int count = 0;

		for(Port<?> p : _ports) if(p.isTrigger()) count++;

		return count;
	}

	private int countInputTriggerPorts(){ return countTriggerPorts(inputPorts); }
	private int countOutputTriggerPorts(){ return countTriggerPorts(outputPorts); }

	public int countTriggerPorts(){ return countInputTriggerPorts() + countOutputTriggerPorts(); }

	/**
	 * Create UID for a new Port that is currently not used yet. The probability
	 * of creating a unique ID is very hight, as a long is used.
	 *
	 * @return a UID which is not used yet from another port
	 */
	long createRandomPortUID() {
		// Zero serves as the "not found yet" marker, so an uid of zero is never returned; the loop
		// repeats on zero and on any uid already used by a port here, including deprecated
		// mappings.
		long random_uid = 0;
		while (random_uid == 0){
			random_uid = UUID.randomUUID().getLeastSignificantBits();
			// check if there already exists a port with given port-id in this unit
			if (this.findPortByUID(random_uid) != null){
				random_uid = 0;
			}
		}
		return random_uid;
	}

	@Nullable
	final public Port<?> getPortWithId(String _id) {
		return findPortByUID(FourCC.stringToFourCC(_id));
	}

	@Nullable
	final public Port<?> getPortWithId(long _id) {
		return findPortByUID(_id);
	}

	final public boolean isUnitInputPort(Port<?> _port) {
		return inputPorts.contains(_port);
	}

	private final boolean isUnitOutputPort(Port<?> _port) { return outputPorts.contains(_port); }

	final public boolean isUnitPort(Port<?> _port) { return isUnitInputPort(_port) || isUnitOutputPort(_port); }

	final public ArrayList<Port<?>> getOutputPorts() { return outputPorts; }

	private boolean checkExistingPort(Port<?> _port){
		// Adding the same port object twice is reported as fatal, while a different object whose
		// uid already exists is rejected silently.
		if(portObjectExists(_port)){
			fatal("port already added with uid '" + FourCC.fourCCToString(_port.getUID()) + "' in unit: " + getName());
			return false;
		}
		// portIDExists also goes through the deprecated mappings, so a new port whose uid is an
		// alias of an existing port is rejected too.
		if(portIDExists(_port)) return false;

		return true;
	}

	public synchronized void addInput(Port<?> _port) {
		// don't allow null objects
		if(_port == null) return;

		if(!checkExistingPort(_port)) return;

		// The unit reference and direction flags are set only after the checks, so a rejected port
		// is left untouched.
		_port.setUnitReference(this);
		_port.setIsOutput(false);
		_port.setIsInput(true);
		inputPorts.add(_port);
	}

	public synchronized void addInput(Iterable<Port<?>> _ports){
		for(Port<?> _port : _ports) addInput(_port);
	}

	public void addDynamicInput(Port<?> _port){
		// The dynamic flag is set even when addInput then rejects the port as a duplicate.
		_port.setIsDynamic(true);
		addInput(_port);
	}

	public synchronized void addDynamicInput(Iterable<Port<?>> _ports){
		for(Port<?> _port : _ports) addDynamicInput(_port);
	}

	public void addOutput(Port<?> _port) { addOutput(_port, false); }
	public void addOutput(ArrayList<Port<?>> _ports) { addOutput(_ports, false); }

	public void addDynamicOutput(Port<?> _port){
		_port.setIsDynamic(true);
		addOutput(_port);
	}

	public synchronized void addDynamicOutput(Iterable<Port<?>> _ports){
		for(Port<?> _port : _ports) addDynamicOutput(_port);
	}

	public synchronized void addOutput(Port<?> _port, boolean _keepUnitListening) {
		// don't allow null objects
		if(_port == null) return;

		if(!checkExistingPort(_port)) return;

		_port.setUnitReference(this);
		_port.setIsInput(false);
		_port.setIsOutput(true);
		outputPorts.add(_port);

		// Output ports stop notifying this unit unless asked to, so a unit does not get updates
		// for values it writes itself.
		if (!_keepUnitListening) _port.removeObserver(this);
	}

	/** Check whether this port object is already an input or output port of this unit. */
	private boolean portObjectExists(Port<?> _port){
		if(outputPorts.contains(_port) || inputPorts.contains(_port)) return true;
		return false;
	}

	private boolean portIDExists(Port<?> _port){
		Port<?> port = findPortByUID(inputPorts, _port.getUID());
		if(port == null) port = findPortByUID(outputPorts, _port.getUID());

		return port != null;
	}

	public synchronized void addOutput(ArrayList<Port<?>> _ports, boolean _keepUnitListening) {
		for (Port<?> port : _ports)
			addOutput(port, _keepUnitListening);
	}

	public synchronized void removeInput(Port<?> _port) {
        // Listeners are cleared first, while the port is still in inputPorts; otherwise an event
        // raised during removal could reach a stale listener.
        clearAllChangeListeners(_port); // remove listeners before removing the port from inputPorts
		inputPorts.remove(_port);
		_port.setIsInput(false);

		// remove the port completely if it is an independent port
		if(!_port.isOutput() && !outputPorts.contains(_port)) _port.dispose();
	}

	public synchronized void removeInput(Iterable<Port<?>> _ports){
		for(Port<?> _port : _ports) removeInput(_port);
	}

	/**
	 * Remove all input ports from the unit and dispose them.
	 */
	synchronized private void removeAllInputs(){
		// Always takes index 0 because removeInput shrinks the list; a for-each would throw
		// ConcurrentModificationException.
		while(!inputPorts.isEmpty()){
			Port<?> _port = inputPorts.get(0);
			removeInput(_port);
		}
	}

	/** Add the given ports as dynamic outputs and notify observers that the ports were rebuilt.
   */
	public synchronized void addOutputPortVector(Iterable<Port<?>> _vector) {
		for (Port<?> outputPort : _vector){
			addOutput(outputPort);
			/* set dynamic port */
			outputPort.setIsDynamic(true);
		}

		// A single PORTS_REBUILT broadcast is sent for the whole batch, also when the batch is
		// empty.
		broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}

	protected void setIsNotLibraryVisible(boolean _isNotLibraryVisible) { setFlag(NOT_LIBRARY_VISIBLE, _isNotLibraryVisible); }

	boolean getIsNotLibraryVisible() { return isFlagSet(NOT_LIBRARY_VISIBLE); }

	public boolean isPureWrapper(){ return isFlagSet(PURE_WRAPPER_UNIT); }

	public synchronized void removeOutput(Port<?> _port) {
        clearAllChangeListeners(_port); // remove listeners before removing the port from outputPorts
		outputPorts.remove(_port);
        _port.setIsOutput(false);

		// remove the port completely if it is an independent port
		if(!_port.isInput() && !inputPorts.contains(_port)) _port.dispose();
	}

	public synchronized void removeOutput(Iterable<Port<?>> _ports){
		for(Port<?> _port : _ports) removeOutput(_port);
	}

	/**
	 * Remove all output ports from the unit and dispose them.
	 */
	synchronized private void removeAllOutputs() {
		while(!outputPorts.isEmpty()){
			Port<?> _port = outputPorts.get(0);
			removeOutput(_port);
		}
	}

	/**
	 * Remove all input and output ports from the unit.
	 */
	public void removeAllPorts() {
		removeAllInputs();
		removeAllOutputs();
	}	

	private int flags;

	/**
	 * This method is called when the workflow that contains this unit is starting.
	 *
	 * @param _workflow workflow that contains this unit.
	 * @param _delay of the workflow
	 * @return unit is ready for get updates by simulation
	 */
	public boolean startUp(Workflow _workflow, long _delay) { return true; }

	/**
	 * Shutdown callback.
	 * This method is called when the workflow that contains this unit is terminating.
	 *
	 * @param _workflow workflow that contains this unit.
	 * @return unit is ready for get updates by simulation
	 */
	public boolean shutDown(Workflow _workflow){ return true; }

	boolean isFlagSet(int _flag) { return (flags & _flag) != 0; }

	private boolean setFlag(int _flag, boolean _set) {
      if (_set) return setFlag(_flag);
	    return clearFlag(_flag);
	}

	/**
	 * Returns false without broadcasting when the flag is already set, so FLAG_CHANGED is only
	 * sent for a real change. _flag may hold several bits, but then any bit already set counts as
	 * set.
	 */
	boolean setFlag(int _flag) {
		if (isFlagSet(_flag)) {
			return false;
		}
		flags |= _flag;

		broadcastChange(UnitObserver.ChangeType.FLAG_CHANGED, _flag);

		return true;
	}

	boolean clearFlag(int _flag) {
		if (!isFlagSet(_flag)) {
			return false;
		}
		// Clears every bit in _flag, and a single broadcast carries the whole mask.
		flags &= ~_flag;

		broadcastChange(UnitObserver.ChangeType.FLAG_CHANGED, _flag);

		return true;
	}

	/**
	 * Toggle a unit flag manually
	 *
	 * @param _flag the to be toggled unit flag
	 * @return _flag set-state after function returns
	 */
	public boolean toggleFlag(int _flag){
		boolean is_set = isFlagSet(_flag);

		// The returned state is computed before the change, assuming a single bit; with a mask of
		// several bits the result may differ from isFlagSet afterwards.
		if(!is_set) setFlag(_flag);
		else clearFlag(_flag);

		return !is_set;
	}

	public final boolean isStartedUp() { return isFlagSet(STARTED_UP); }

	/**
	 * Check if the unit is joinable
	 *
	 * @return true if unit's flag JOINABLE is set, otherwise false
	 */
	public final boolean isJoinable() { return isFlagSet(JOINABLE); }

	/**
	 * Setter method to indicate if this instance is static
	 *
	 * @param _isStatic if true then this unit is static
	 *
	 * @return true if the flag state was changed, otherwise false
	 */
	final boolean setIsStatic(boolean _isStatic){ return setFlag(STATIC, _isStatic); }

	/**
	 * Getter method to check whether this unit is static or not
	 *
	 * @return true if this instance is static, otherwise false
	 */
	public boolean isStatic(){ return isFlagSet(STATIC); }

	/**
	 * Execute functionality of unit.
	 *
	 * @param _workflow workflow that contains this unit.
	 */
	public abstract void execute(Workflow _workflow);

	/**
	 * returns {@code true} if we need to call execute for this unit, otherwise {@code false}.
	 *
	 * @return true
	 */
	public boolean needsToExecute(){ return true; }

	boolean isCallable() { return isFlagSet(START_CALLABLE) || isFlagSet(EXEC_CALLABLE) || isFlagSet(TERM_CALLABLE); }

	protected void resetOutputTriggerPorts() {
      outputPorts.forEach(_port -> {
         if (_port.isTrigger()) _port.safeReset();});
   }

	/**
	 * Idle callback of the unit.
	 *
	 * The default implementation of this function is to call "handlePendingUpdate" on
	 * all input ports
	 *
	 * @param _workflow workflow that contains this unit
	 *
	 */
	public void idle(Workflow _workflow){
		for(Port<?> port : inputPorts) port.handlePendingUpdate();
	}

	/**
	 * Retrieve a named port from a collection.
	 *
	 * @param _ports to search in
	 * @param _name of the port.
	 * @return the Port if any with that name, otherwise {@code null}
	 */
	static protected Port<?> findNamedPort(Iterable<Port<?>> _ports, String _name) {
		for(Port<?> port : _ports) if(Objects.equals(port.getName(), _name)) return port;
		return null;
	}

	/**
	 * Graphical representation of the Unit used by the GUI.
	 * @return Object IUnitVisualizer, null by default.
	 */
	public IUnitVisualizer getUnitNode(IWorkflowVisualizer _workflow, Unit _unit) { return null; }

	/**
	 * Get the unique ID of this unit. */
	public String getUuid() { return uuid; }

	public void setUuid(String _uuid) { uuid = _uuid; }

	/**
	 * Randomize the current UUID of the unit by setting a random UUID. Use with care.
	 *
	 * @return the new UUID
	 */
	public String randomizeUuid(){
		uuid = UUID.randomUUID().toString();
		return uuid;
	}

	private boolean checkPortCollisions(Port<?> _port, HashMap<Long, Port<?>> ids){
		long id = _port.getUID();

		// Each uid is recorded on first sight, so each extra port sharing it counts as one
		// collision. Example: three ports with one uid give 2.
		if(ids.containsKey(id)){
			fatal("Port UID collision in unit " + this.getUnitName() + " between " + ids.get(id).getName() + " and " + _port.getName() + ". Same UID: " + id);
			return true;
		}
		
		ids.put(id, _port);
		return false;
	}

	/**
	 * Check for port uid collision and report collisions.
	 * 
	 * @return number of port collisions
	 */
	public int checkPortCollisions(){
		HashMap<Long, Port<?>> ids = new HashMap<>();

		int has_collisions = 0;

		for(Port<?> p : getInputPorts()) if(checkPortCollisions(p, ids)) has_collisions++;
		for(Port<?> p : getOutputPorts()) if(checkPortCollisions(p, ids)) has_collisions++;

		return has_collisions;
	}

	public void info(String _msg) { Logging.info(name + ": " + _msg, this); }
	public void debug(String _msg) { Logging.debug(name + ": " + _msg, this); }
	public void error(String _err) { Logging.error(name + ": " + _err, this); }
	public void warn(String _err) { Logging.warn(name + ": " + _err, this); }
	public void fatal(String _err) { Logging.fatal(name + ": " + _err, this); }
	public void trace(String _msg) { Logging.trace(name + ": " + _msg, this); }

	String getPortFieldDoc(Port<?> _port){

		for (Field field : getClass().getFields()) {
			// Get the object at the field
			Object value = null;
			try{
				value = field.get(this);
			}catch (Exception e){}

			// Compares object identity, so only ports stored in a public field of this unit are
			// found; others return an empty string.
			if(value == _port){
				// Retrieve possible existing annotation
				PortDoc doc = field.getAnnotation(PortDoc.class);
				if(doc != null) return doc.doc();
				return _port.getName() + " (no doc available)";
			}
		}

		return "";
	}


	/**
	 * The result is cached on first call and the same map is returned afterwards, so ports added
	 * later are not reflected and callers changing the map change the cache.
	 */
	public HashMap<String, String> getAllPortFieldNamesAndDocs(){
		if(portFieldNamesAndDocs != null){
			return portFieldNamesAndDocs;
		}

		HashMap<String, String> port_docs = new LinkedHashMap<>();

		for (Field field : getClass().getFields()) {
			try{
				// We'll get this fields annotations into this array, for which the port name and doc texts will be there inside
				String port_name = "";
				String port_doc = "";

				Annotation[] annos = field.getAnnotations();
				for(Annotation anno: annos) {
					if (anno instanceof PortDoc) {
						port_doc = ((PortDoc) anno).doc();
					} else {
						// Every annotation other than PortDoc overwrites the name, so the last
						// such annotation in the array decides it.
						port_name = PortParams.name(anno);
					}
				}
				// Fields without a port name are skipped; a named port without a doc is listed as
				// "N/A".
				if (!port_name.isEmpty()) {
					if (port_doc.isEmpty()) port_doc = "N/A";
					port_docs.put(port_name, port_doc);
				}
			}catch (Exception e){}
		}

		portFieldNamesAndDocs = port_docs;

		return port_docs;
	}

	void finishOutputPortUpdates() {
		for (Port<?> p : outputPorts)
			p.finishUpdate();
	}

	/**
	 * Get unit name without spaces. Aimed for hashmap key making.
	 *
	 * @return lowercase name with replaced spaces with _
	 */
	public String getUnitNameAsKey(){
		// Only spaces are replaced, and toLowerCase uses the default locale.
		return getUnitName().toLowerCase().replaceAll(" ", "_");
	}

	/**
	 * If this returns non-null then the object has attached list of inspector menu items
	 * @return List of inspector menu items.
	 */
	public UnitInspectorAction[] getInspectorActions(){
		return null;
	}


	/** ==== VARIABLE CHANGE LISTENERS ==== */

	// Change listener setters/clearers
	@Override
	public void setInputNameChangeListener(VariableNameChangeListener _listener){ inputNameChangeListener = _listener; }
	@Override
	public void setNameChangeListener(Variable<?> _var, VariableNameChangeListener _listener){
		if(nameChangeListeners == null) nameChangeListeners = new HashMap<>();
		nameChangeListeners.put(_var, _listener);
	}
	@Override
	public void clearNameChangeListener(Variable<?> _var){ if(nameChangeListeners != null) nameChangeListeners.remove(_var); }

	@Override
	public void setInputValueChangeListener(VariableValueChangeListener _listener){ inputValueChangeListener = _listener; }
	@Override
	public void setValueChangeListener(Variable<?> _var, VariableValueChangeListener _listener){
		if(valueChangeListeners == null) valueChangeListeners = new HashMap<>();
		valueChangeListeners.put(_var, _listener);
	}
	@Override
	public void clearValueChangeListener(Variable<?> _var){ if(valueChangeListeners != null) valueChangeListeners.remove(_var); }

	@Override
	public void setInputStatusChangeListener(VariableStatusChangeListener _listener){ inputStatusChangeListener = _listener; }
	@Override
	public void setStatusChangeListener(Variable<?> _var, VariableStatusChangeListener _listener){
		if(statusChangeListeners == null) statusChangeListeners = new HashMap<>();
		statusChangeListeners.put(_var, _listener);
	}
	@Override
	public void clearStatusChangeListener(Variable<?> _var){ if(statusChangeListeners != null) statusChangeListeners.remove(_var); }

	@Override
	public void setInputDescriptionChangeListener(VariableDescriptionChangeListener _listener){ inputDescriptionChangeListener = _listener; }
	@Override
	public void setDescriptionChangeListener(Variable<?> _var, VariableDescriptionChangeListener _listener){
		if(descriptionChangeListeners == null) descriptionChangeListeners = new HashMap<>();
		descriptionChangeListeners.put(_var, _listener);
	}
	@Override
	public void clearDescriptionChangeListener(Variable<?> _var){ if(descriptionChangeListeners != null) descriptionChangeListeners.remove(_var); }

    /** @brief Clear all input port change listeners of the unit instance */
	@Override
	public void clearAllInputChangeListeners(){
		setInputNameChangeListener(null);
		setInputValueChangeListener(null);
		setInputStatusChangeListener(null);
		setInputDescriptionChangeListener(null);
	}

    /** @brief Clear all change listeners of the given variable */
	@Override
	public void clearAllChangeListeners(Variable<?> _var){
	    clearValueChangeListener(_var);
	    clearDescriptionChangeListener(_var);
	    clearNameChangeListener(_var);
	    clearStatusChangeListener(_var);
    }

    /** ==== GENERIC OBSERVER CALLBACK ==== **/

	/**
	 * Update for internal use only.
	 * Override this to deviate from the default update implementation.
	 * Return true if this means handling is done
	 */
	@Deprecated
    public boolean internalOverrideUpdate(Observable o, Object arg){ return false; }

	/**
	 * Dispatch observed changes to the matching handlers while measuring update time and memory.
	 */
	@Override
	final public void update(Observable o, Object arg) {
		// The free heap is sampled before the timed work and subtracted afterwards in the finally
		// block; a garbage collection in between makes the difference negative, which is clamped
		// to zero. Example: 500 MB free before and 480 MB after records 20 MB.
		updateMemUsed = Runtime.getRuntime().freeMemory();
		try {
			// Only the time spent inside the lambda is added to updateTime, so an exception thrown
			// out of it skips the addition but still runs the memory accounting in finally.
			updateTime += CodeTimer.measureNano(() -> {

				// A subclass that returns true here bypasses all listener dispatch below,
				// including the port, unit and workflow callbacks.
				if(internalOverrideUpdate(o, arg)) return; // If user returns with true value then update is handled

				if(arg instanceof VariableObserver.ChangeData){
					// A Port is checked before Variable so that input-wide listeners get the
					// event; since a Port is passed to the Variable listener maps, a port sent to
					// variableUpdated would skip the input listeners.
					if(o instanceof Port) portUpdated((Port) o, (ChangeData) arg);
					else if(o instanceof Variable) variableUpdated((Variable) o, (VariableObserver.ChangeData) arg);

					return;
				}

				if(arg instanceof UnitObserver.ChangeData){
					unitUpdated((UnitObserver.ChangeData) arg);
					return;
				}

				if(arg instanceof IWorkflowObserver.UpdateData){
					worklfowUpdated((IWorkflowObserver.UpdateData) arg);
				}
			});
		} catch (Exception e) {
			Logging.logException(">> unit update FAILED: " + getName() + ": ", e);
			return;
		} finally {
			long mem = updateMemUsed - Runtime.getRuntime().freeMemory();
			if(mem < 0) mem = 0;
			updateMemUsed = mem;
		}
	}

	private void variableUpdated(Variable<?> _var, ChangeData _data){
		VariableObserver.ChangeType type = _data.getType();

		switch(type){
			case NAME_CHANGED:{
				if(nameChangeListeners != null){
                    VariableNameChangeListener ncl = nameChangeListeners.get(_var);
					if(ncl != null) ncl.nameChanged(_var);
				}
				break;
			}
			case VALUE_CHANGED:{
				if(valueChangeListeners != null) {
                    VariableValueChangeListener vcl = valueChangeListeners.get(_var);
					if(vcl != null) vcl.valueChanged(_var);
				}
				break;
			}
			case STATUS_CHANGED:{
				if(statusChangeListeners != null){
                    VariableStatusChangeListener scl = statusChangeListeners.get(_var);
					if(scl != null) scl.statusChanged(_var, _data.getFlag());
				}
				break;
			}
			case DESCRIPTION_CHANGED:{
				if(descriptionChangeListeners != null){
                    VariableDescriptionChangeListener dcl = descriptionChangeListeners.get(_var);
					if(dcl != null) dcl.descriptionChanged(_var);
				}
				break;
			}
		}
	}

	private void portUpdated(Port<?> _port, ChangeData _data){
		ChangeType type = _data.getType();

		switch(type){
			case NAME_CHANGED:{
				// Input-wide listeners only fire for ports that are inputs of this unit; the
				// per-variable listener fires in either case.
				if(isUnitInputPort(_port) && inputNameChangeListener != null) inputNameChangeListener.nameChanged(_port);
				if(nameChangeListeners != null){
                    VariableNameChangeListener ncl = nameChangeListeners.get(_port);
					if(ncl != null) ncl.nameChanged(_port);
				}
				break;
			}
			case VALUE_CHANGED:{
				// Trigger inputs are excluded from the input-wide value listener, so trigger
				// pulses do not count as value edits.
				if(isUnitInputPort(_port) && !_port.isTrigger() && inputValueChangeListener != null) inputValueChangeListener.valueChanged(_port);
				if(valueChangeListeners != null) {
                    VariableValueChangeListener vcl = valueChangeListeners.get(_port);
					if(vcl != null) vcl.valueChanged(_port);
				}
				break;
			}
			case STATUS_CHANGED:{
				if(isUnitInputPort(_port) && inputStatusChangeListener != null) inputStatusChangeListener.statusChanged(_port, _data.getFlag());
				if(statusChangeListeners != null){
                    VariableStatusChangeListener scl = statusChangeListeners.get(_port);
					if(scl != null) scl.statusChanged(_port, _data.getFlag());
				}
				break;
			}
			case DESCRIPTION_CHANGED:{
				if(isUnitInputPort(_port) && inputDescriptionChangeListener != null) inputDescriptionChangeListener.descriptionChanged(_port);
				if(descriptionChangeListeners != null){
                    VariableDescriptionChangeListener dcl = descriptionChangeListeners.get(_port);
					if(dcl != null) dcl.descriptionChanged(_port);
				}
				break;
			}
		}
	}

	/**
	 * Callback for unit changes.
	 *
	 * @param _data
	 */
	public void unitUpdated(UnitObserver.ChangeData _data){}

	/**
	 * Callback for workflow updates.
	 *
	 * @param _data
	 */
	public void worklfowUpdated(IWorkflowObserver.UpdateData _data){}

	/**
	 * Requires the unit to be attached to a workflow with a project; otherwise this throws a
	 * NullPointerException.
	 */
	private void postEvent(Object _event) { getWorkflow().getProject().getOnCore().postEvent(_event); }

	public void requestDefaultInputWarning(IDialogCallback cbobj){
		postEvent(new OnCoreDialogRequestEvent(cbobj, OnCoreDialogRequestEvent.DialogMessageType.WARNING_MESSAGE, OnCoreDialogRequestEvent.DialogOptionType.OK_CANCEL_OPTION,
				"Are you sure to proceed?", "Number of input values > 100.\nDepending on the amount this can take a while."));
	}


	/**
	 * Return the first input port with given class type if exists.
	 *
	 * @param portClass type of port we are searching for
	 * @return the found port instance, otherwise null.
	 */
	@Nullable
	public Port<?> findFirstInputPortOfClass(Class<? extends Port> portClass){
		for(Port<?> port : inputPorts){
			// Matches the exact class, so subclasses of portClass are not found.
			if(Objects.equals(port.getClass(), portClass)) return port;
		}

		return null;
	}

	/**
	 * Return the first output port with given class type if exists.
	 *
	 * @param portClass type of port we are searching for
	 * @return the found port instance, otherwise null.
	 */
	@Nullable
	public Port<?> findFirstOutputPortOfClass(Class<? extends Port> portClass){
		for(Port<?> port : outputPorts){
			if(Objects.equals(port.getClass(), portClass)) return port;
		}

		return null;
	}
}
