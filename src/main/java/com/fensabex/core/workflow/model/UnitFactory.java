/*
 * Keeps one static registry that maps unit identifiers to prototype units. The registry is filled
 * with built-in units when the class loads, and plugin units are added or removed later. To create
 * a unit, the code looks up a blueprint by identifier, falling back to a UID-only search and then
 * to a DummyUnit. It then builds a fresh instance through the blueprint's public no-argument
 * constructor and binds it to a workflow by setting the workflow, building ports, checking
 * collisions and adding it. Every registration also passes the unit to
 * ExposedFunctions.parseUnitFunctions, and createSyntheticUnit wraps one exposed function in a
 * SyntheticUnit tied to its parent unit.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.plugin.CorePlugin;
import com.fensabex.core.plugin.PluginEntry;
import com.fensabex.core.workflow.model.builtin.Branch;
import com.fensabex.core.workflow.model.builtin.Delay;
import com.fensabex.core.workflow.model.builtin.DummyUnit;
import com.fensabex.core.workflow.model.builtin.ExternalWorkflowUnit;
import com.fensabex.core.workflow.model.builtin.FailGetUnit;
import com.fensabex.core.workflow.model.builtin.FailLogger;
import com.fensabex.core.workflow.model.builtin.FlipFlop;
import com.fensabex.core.workflow.model.builtin.ForLoop;
import com.fensabex.core.workflow.model.builtin.GlobalVariableUnit;
import com.fensabex.core.workflow.model.builtin.Join;
import com.fensabex.core.workflow.model.builtin.LocalVariableGetterUnit;
import com.fensabex.core.workflow.model.builtin.LocalVariableMasterUnit;
import com.fensabex.core.workflow.model.builtin.LocalVariableSetterUnit;
import com.fensabex.core.workflow.model.builtin.LocalVariableUnit;
import com.fensabex.core.workflow.model.builtin.MultiAppend;
import com.fensabex.core.workflow.model.builtin.MultiTriggerUnit;
import com.fensabex.core.workflow.model.builtin.OnSignalUnit;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStart;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStop;
import com.fensabex.core.workflow.model.builtin.OnWorkflowTick;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.builtin.PublishedInputs;
import com.fensabex.core.workflow.model.builtin.PublishedOutputs;
import com.fensabex.core.workflow.model.builtin.StartWorkflow;
import com.fensabex.core.workflow.model.builtin.StopWorkflow;
import com.fensabex.core.workflow.model.builtin.SwitchTrigger;
import com.fensabex.core.workflow.model.builtin.VariableGetter;
import com.fensabex.core.workflow.model.builtin.VariableSetter;
import com.fensabex.core.workflow.model.builtin.VariableUnit;
import com.fensabex.core.workflow.model.builtin.WhileLoop;
import com.fensabex.core.workflow.model.builtin.WorkflowUnit;
import com.fensabex.core.workflow.model.port.param.PortParams;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunction;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunctions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

public final class UnitFactory {
	
	/**
	 * Shared by every static method here. Lookups with a newly built UnitIdentifier, as in
	 * unregisterUnit and getUnitBlueprint, depend on identifier equality and hash rather than
	 * identity.
	 */
	private static final Map<UnitIdentifier, Unit> unitRegistry;

	static {
		unitRegistry = new HashMap<>();
		
		// Each instance built here becomes the blueprint for its type. A later registration with
		// an equal identifier replaces the earlier entry, because put overwrites.
		registerCoreUnit( new PublishedInputs() );
		registerCoreUnit( new PublishedOutputs() );
		
		registerCoreUnit( new OnWorkflowStart() );
		registerCoreUnit( new OnWorkflowTick() );
		registerCoreUnit( new OnWorkflowStop() );
		
		registerCoreUnit( new FlipFlop() );
		registerCoreUnit( new ForLoop() );
		registerCoreUnit( new WhileLoop() );
		registerCoreUnit( new Branch() );
		registerCoreUnit( new Join() );
		registerCoreUnit( new PrintString() );

		registerCoreUnit( new StopWorkflow() );
		registerCoreUnit( new StartWorkflow() );
		
		registerCoreUnit( new Delay() );
				
		registerCoreUnit( new VariableGetter() );
		registerCoreUnit( new VariableSetter() );
		registerCoreUnit( new SwitchTrigger() );
		
		//workflow local variables
		registerCoreUnit( new LocalVariableSetterUnit() );
		registerCoreUnit( new LocalVariableGetterUnit() );
		registerCoreUnit( new LocalVariableMasterUnit() );
		
		registerCoreUnit( new WorkflowUnit() );
		
		registerCoreUnit( new MultiAppend() );
		
		registerCoreUnit( new OnSignalUnit() );
		
		registerCoreUnit( new MultiTriggerUnit() );
		
		registerCoreUnit( new GlobalVariableUnit() );
		
		registerCoreUnit( new FailLogger() );

		registerCoreUnit( new FailGetUnit() );
		
		registerCoreUnit( new ExternalWorkflowUnit() );
	}
	
	
	
	/**
	 * Returns the live map itself rather than a copy, so a caller's changes alter the registry
	 * that every other method reads.
	 */
	public static Map<UnitIdentifier, Unit> getUnitRegistry(){
		return unitRegistry;
	}

	/**
	 * Builds the key from name and UID only, with no plugin file. If no equal key is registered,
	 * it logs a fatal message and leaves the map unchanged instead of throwing.
	 */
	public static void unregisterUnit( Unit _unit ) {
		UnitIdentifier id = new UnitIdentifier( _unit.getUnitName(), _unit.getUnitUID() );
		Unit unit = unitRegistry.get( id );
		if ( unit != null ) {
			unitRegistry.remove( id );
		} else {
			Logging.fatal( "failed to unregister unit: " + _unit.getUnitName() + ", uid: " + _unit.getUnitUID() );
		}
	}
	
	/**
	 * Core units are keyed without a jar file. Visibility is only ever cleared here, so a visible
	 * unit keeps the identifier's default of true.
	 */
	public static void registerCoreUnit( Unit _unit ) {
		UnitIdentifier unit_identifier = new UnitIdentifier( _unit.getUnitName(), _unit.getUnitUID() );
		if ( _unit.getIsNotLibraryVisible() ) {
			unit_identifier.setLibraryPanelVisible( false );
		}
		unitRegistry.put( unit_identifier, _unit );
		ExposedFunctions.parseUnitFunctions( _unit );
	}

	public static void registerUnit( PluginEntry _pluginEntry ) {
		// Throws ClassCastException if the entry's plugin is not a UnitPlugin.
		UnitPlugin unit = (UnitPlugin) _pluginEntry.getPlugin();
		UnitIdentifier unit_identifier = new UnitIdentifier( unit.getUnitName(), unit.getUnitUID(), _pluginEntry.getJarFile() );
		// Unlike registerCoreUnit, this sets visibility explicitly in both directions from the
		// unit's flag.
		unit_identifier.setLibraryPanelVisible( !unit.getIsNotLibraryVisible() );
		unitRegistry.put( unit_identifier, unit );
		ExposedFunctions.parseUnitFunctions( unit );
	}
	
	
	/**
	 * Appends to the list without clearing it. A unit is added only if its identifier is visible
	 * in the library panel, it is either not a VariableUnit or is a LocalVariableUnit, and it
	 * matches the category. The order follows HashMap iteration and is unspecified.
	 */
	public static void addUnitsToList( List<UnitIdentifier> _unitList, UnitCategory _category ) {

		for ( UnitIdentifier identifier : unitRegistry.keySet() ) {

			if ( identifier.isLibraryPanelVisible() ) {
				Unit unit = unitRegistry.get( identifier );
				//variable units are left out, except local variable units
				if( !(unit instanceof VariableUnit) || unit instanceof LocalVariableUnit ) {
					if( unit.matchesCategory( _category ) )
						_unitList.add( identifier );
				}

			}
						
		}
		
	}

	
	public static void getUnitsWithInputPortFieldsOfClass( Collection<UnitIdentifier> units, Class<?> portClass ){
		getUnitsWithPortFieldsOfClass( units, portClass, true );
	}
	
	public static void getUnitsWithOutputPortFieldsOfClass( Collection<UnitIdentifier> units, Class<?> portClass ){
		getUnitsWithPortFieldsOfClass( units, portClass, false );
	}
	
	/**
	 * For each registered unit, scans its public fields, including inherited ones, for an exact
	 * type match with portClass; subtypes do not count. A matching field annotated as input or
	 * output, as chosen, adds the identifier. The break ends the field scan, so each unit is added
	 * at most once per call, while reflective failures just move on to the next field.
	 */
	private static void getUnitsWithPortFieldsOfClass( Collection<UnitIdentifier> units, Class<?> portClass, boolean input ){
		for ( UnitIdentifier identifier : unitRegistry.keySet() ) {
			Unit unit = unitRegistry.get( identifier );
			for ( Field field : unit.getClass().getFields() ) {
				if ( Objects.equals(field.getType(), portClass) ) {
					try {
						boolean matches = input ? PortParams.isAnnotatedAsInput( field ) : PortParams.isAnnotatedAsOutput( field );
						if ( matches ) {
							units.add( identifier );
							break;
						}
					} catch ( ReflectiveOperationException ignored ) {
					}
				}
			}
		}
	}
	
	/**
	 * Steps run in a fixed order: assign the workflow, build the ports, check for port collisions,
	 * then add the unit to the workflow. The same object is returned.
	 */
	public static Unit setupUnitWithWorkflow( Unit _unit, Workflow _workflow ) {
		_unit.setWorkflow( _workflow );
		_unit.setupUnitPorts();
		_unit.checkPortCollisions();
		_workflow.addUnit( _unit );
		return _unit;
	}
	
	/**
	 * Same sequence as above, except the unit joins the workflow's unit list only when
	 * _propagateNew is true; otherwise it is bound to the workflow without being added.
	 */
	public static Unit setupUnitWithWorkflow( Unit _unit, Workflow _workflow, boolean _propagateNew ) {
		_unit.setWorkflow( _workflow );
		_unit.setupUnitPorts();
		_unit.checkPortCollisions();
		
		if ( _propagateNew ) {
			_workflow.addUnit( _unit );
		}
		return _unit;
	}
	
	/**
	 * Builds the getter directly around the variable rather than from a registry blueprint.
	 */
	public static Unit createVariableGetterUnit( Variable<?> _var, Workflow _workflow ){
		return setupUnitWithWorkflow( new VariableGetter(_var), _workflow );
	}
	
	public static Unit createVariableSetterUnit( Variable<?> _var, Workflow _workflow ){
		return setupUnitWithWorkflow( new VariableSetter(_var), _workflow );
	}
	
	public static Unit getUnitBlueprint( String _unitName, long _unitUID ){
		UnitIdentifier _unitIdentifier = new UnitIdentifier(_unitName, _unitUID);
		return getUnitBlueprint( _unitIdentifier );
	}
	
	/**
	 * Never returns null. The synthetic UID yields a new SyntheticUnit; otherwise an exact
	 * registry match is tried, then the first unit registered under the same UID under any name,
	 * then a new DummyUnit. For example, an identifier with UID 42 whose exact lookup misses still
	 * resolves to a unit registered with UID 42. Registry hits return the shared prototype itself,
	 * not a copy.
	 */
	public static Unit getUnitBlueprint( UnitIdentifier _unitIdentifier ){

		//uid of synthetic units
		if ( _unitIdentifier.getUid() == SyntheticUnit.serialVersionUID ) {
			return new SyntheticUnit();
		}
		
		Unit unit = unitRegistry.get( _unitIdentifier );
		if ( unit == null ) {
			unit = findUnitByUID( _unitIdentifier.getUid() );
		}
		
		if ( unit == null ) {
			unit = new DummyUnit();
		}
		
		return unit;
	}
	
	@Nullable
	public static Unit createUnit( UnitIdentifier _unitIdentifier, Workflow _workflow  ){
		// The blueprint is never null, so a null result can only come from failed construction.
		Unit blueprintUnit = getUnitBlueprint( _unitIdentifier );
		Unit unit = createUnitFromBlueprint( blueprintUnit );
		
		if( unit != null )
			return setupUnitWithWorkflow( unit, _workflow );
		else
			return null;
	}
	/**
	 * Instantiates the blueprint's runtime class through its public no-arg constructor, so no
	 * state is carried over and a DummyUnit blueprint gives a new DummyUnit. CorePlugin instances
	 * get initInstance before they are returned. Reflective failures are logged and produce null.
	 */
	@Nullable
	public static Unit createUnitFromBlueprint( Unit blueprintUnit ) {
		try {
			Unit unit = blueprintUnit.getClass().getConstructor().newInstance();
			if ( unit instanceof CorePlugin ) {
				((CorePlugin)unit).initInstance();
			}
			return unit;
		} catch ( IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException _e ) {
			Logging.logException( _e );
			return null;
		}
	}
	
	/**
	 * Returns the first match in HashMap iteration order, so if several identifiers share a UID,
	 * which one wins is unspecified.
	 */
	@Nullable
	public static Unit findUnitByUID( long _unitUID ) {
		for ( UnitIdentifier identifier : unitRegistry.keySet() ) {
			if ( identifier.getUid() == _unitUID ) {
				return unitRegistry.get( identifier );
			}
		}
		return null;
	}
	
	/**
	 * Matches on UID alone, returning the first hit in unspecified iteration order, or null.
	 */
	@Nullable
	public static UnitIdentifier getIdentifierByUID( long _unitUID ) {
		for ( UnitIdentifier identifier : unitRegistry.keySet() ) {
			if ( identifier.getUid() == _unitUID ) {
				return identifier;
			}
		}
		return null;
	}
	
	/**
	 * Parent and function are set before setupUnitWithWorkflow builds the ports and adds the unit.
	 * The trigger names from the function's annotation are applied only after that step.
	 */
	public static Unit createSyntheticUnit( ExposedFunction _func, Unit _unit, Workflow _workflow ) {
		SyntheticUnit synUnit = new SyntheticUnit();
		synUnit.setParentUnit( _unit );
		synUnit.setFunction( _func );
		UnitFactory.setupUnitWithWorkflow( synUnit, _workflow );
		
		synUnit.setDefaultInputTriggerName( _func.annotation.defaultInputTriggerName() );
		synUnit.setDefaultOutputTriggerName( _func.annotation.defaultOutputTriggerName() );
		synUnit.setDefaultFailTriggerName( _func.annotation.defaultFailTriggerName() );

		return synUnit;
	}
}
