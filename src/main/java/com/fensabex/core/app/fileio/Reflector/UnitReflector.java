/*
 * Snapshots a unit (type name, display name, uuid, serial UID, input and output ports, plus extra
 * fields for synthetic and dummy units) and rebuilds a live unit from it. createInstance finds a
 * blueprint by type name and serial UID; when only a DummyUnit placeholder is found, it keeps the
 * missing type as a reference or retries with a stored one. resolveToNew then names the unit and
 * attaches it to a workflow or sets up its ports alone. It also picks default trigger mappings for
 * workflow units, restores ports in two passes, binds global variable units to project variables
 * and runs load hooks.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.plugin.CorePlugin;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.SyntheticUnit;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitDefaultTrigger;
import com.fensabex.core.workflow.model.UnitFactory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableFactory;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.DummyUnit;
import com.fensabex.core.workflow.model.builtin.LocalVariableUnit;
import com.fensabex.core.workflow.model.builtin.PublishedInputs;
import com.fensabex.core.workflow.model.builtin.PublishedOutputs;
import com.fensabex.core.workflow.model.builtin.VariableUnit;
import com.fensabex.core.workflow.model.builtin.WorkflowUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

public class UnitReflector
  implements IReflectable<Unit>
{

  @JsonProperty
  public String unitName;

  @JsonProperty
  public String name;

  @JsonProperty
  public String uuid;

  /**
   * Null port lists are left out of the JSON; resolveToNew skips them when null.
   */
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public ArrayList<PortReflector> inputPorts;

  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public ArrayList<PortReflector> outputPorts;

  /**
   * Holds the unit's type UID from getUnitUID; together with unitName it selects the blueprint.
   */
  @JsonProperty
  public long serialVersionUID;

  // special property for Synthetic Units
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public String synUnit_parentUnitID;

  /**
   * Both synthetic fields must be non-null for resolveToNew to restore the parent and function.
   */
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public Long synUnit_exposedFunctionUid;

  // special property for Dummy Units
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public String dummy_referenceUnitName;

  /**
   * Kept with the reference name, so a dummy remembers which type it stands for across saves.
   */
  @JsonProperty
  @JsonInclude (JsonInclude.Include.NON_NULL)
  public Long dummy_referenceUnitUid;

  public UnitReflector()
  {

  }

  public UnitReflector( Unit _unit )
  {
    this ();

    this.unitName   = _unit.getUnitName();
    this.name       = _unit.getName ();
    this.uuid       = _unit.getUuid ();

    this.inputPorts  = new ArrayList<> ();
    _unit.getInputPorts ().forEach (_port -> this.inputPorts.add (new PortReflector (_port)));
    this.outputPorts = new ArrayList<> ();
    _unit.getOutputPorts ().forEach (_port -> this.outputPorts.add (new PortReflector (_port)));

    this.serialVersionUID = _unit.getUnitUID();

    if( _unit instanceof SyntheticUnit )
    {
      this.synUnit_parentUnitID = ((SyntheticUnit) _unit).getParentUnitID ();
      this.synUnit_exposedFunctionUid = ((SyntheticUnit) _unit).getFunctionUid ();
    }

    if( _unit instanceof DummyUnit )
    {
      this.dummy_referenceUnitName = ((DummyUnit)_unit).getReferenceUnitName ();
      this.dummy_referenceUnitUid  = ((DummyUnit)_unit).getReferenceUnitUid ();
    }
  }

  @Override
  public IReflectable<?> create ()
  {
    return new UnitReflector ();
  }

  @Override
  public Unit resolveToNew()
  {
    return resolveToNew(null, null, null);
  }

  @Override
  public Unit createInstance ()
  {
    // If the type is not available, the factory gives a DummyUnit blueprint, handled below.
    Unit bpUnit = UnitFactory.getUnitBlueprint(this.unitName, this.serialVersionUID);

    if( bpUnit instanceof DummyUnit )
    {
      // Check if the Unit has been missing, try to resolve it if possible!
      if( this.serialVersionUID != DummyUnit.serialVersionUID )
      {
        // The saved type is missing, so its name and UID become the dummy's reference. Example:
        // unitName X with UID 42 and no plugin gives a dummy referencing X/42, which a later save
        // writes out.
        this.dummy_referenceUnitName = this.unitName;
        this.dummy_referenceUnitUid = this.serialVersionUID;
      }
      else
      {
        // The saved unit was already a dummy; nulls become ""/0L so the retry lookup gets concrete
        // arguments.
        if ( this.dummy_referenceUnitName == null ) this.dummy_referenceUnitName = "";
        if( this.dummy_referenceUnitUid == null )                  this.dummy_referenceUnitUid  = 0L;

        // Retrying with the stored reference lets a dummy saved as X/42 become a real X once the
        // type exists again.
        Unit newUnitBP = UnitFactory.getUnitBlueprint( this.dummy_referenceUnitName, this.dummy_referenceUnitUid);

        if ( !(newUnitBP instanceof DummyUnit) )
        {
          Logging.info ("Replaced Dummy unit with: " + this.dummy_referenceUnitName);
          return UnitFactory.createUnitFromBlueprint (newUnitBP);
        }
      }

      Logging.error("Could not Find Unit with type: " + this.dummy_referenceUnitUid + " and name: " + this.dummy_referenceUnitName + ", creating dummy unit, make sure you have the necessary plugin and the Serial Version UID has not changed");
      return bpUnit;
    }

    return UnitFactory.createUnitFromBlueprint( bpUnit );
  }

  /**
   * Defaults _propagateNew to true.
   */
  public Unit resolveToNew( Workflow _workflow, ConcurrentLinkedDeque<Unit> _unitCollector, List<PortReflector> _unresolvedPorts)
  {
    return this.resolveToNew(_workflow, _unitCollector, _unresolvedPorts, true);
  }

  public Unit resolveToNew( Workflow _workflow, ConcurrentLinkedDeque<Unit> _unitCollector, List<PortReflector> _unresolvedPorts, boolean _propagateNew)
  {
    return resolveToNew (_workflow

      , _unitCollector
      , _unresolvedPorts
      , true
      , false);
  }

  /**
   * _workflow, _unitCollector and _unresolvedPorts may each be null. The dummy and synthetic
   * setup, workflow registration, collection and unresolved-port recording are each skipped or
   * logged accordingly.
   */
  public Unit resolveToNew( Workflow _workflow, ConcurrentLinkedDeque<Unit> _unitCollector, List<PortReflector> _unresolvedPorts, boolean _propagateNew, boolean _keepOriginal)
  {
    Unit unit = this.createInstance();

      unit.setName(this.name);
      unit.setUuid(this.uuid);

      // Saved reference values are applied only when present, so a null field does not overwrite
      // what createInstance set.
      if (unit instanceof DummyUnit) {
        if (this.dummy_referenceUnitName != null) {
          ((DummyUnit) unit).setReferenceUnitName(this.dummy_referenceUnitName);
        }

        if (this.dummy_referenceUnitUid != null) {
          ((DummyUnit) unit).setReferenceUnitUid(this.dummy_referenceUnitUid);
        }
      }
      else
      if( unit instanceof SyntheticUnit )
      {
        if( this.synUnit_parentUnitID != null && this.synUnit_exposedFunctionUid != null)
        {
          ((SyntheticUnit) unit).setParentUnitID (this.synUnit_parentUnitID);
          ((SyntheticUnit) unit).setFunctionID (this.synUnit_exposedFunctionUid);

          ((SyntheticUnit) unit).resolveParentAndFunction (_workflow);
        }
        else
        {
          Logging.debug("cannot setup synthetic unit");
        }
      }

      // With a workflow, the factory sets the unit up and published input or output units are
      // registered on it. Without one, ports are built and collision-checked directly.
      if( _workflow != null ) {
        UnitFactory.setupUnitWithWorkflow(unit, _workflow, _propagateNew);

        if( unit instanceof PublishedInputs ) _workflow.setPublishedInputUnit((PublishedInputs) unit);
        else
          if( unit instanceof PublishedOutputs ) _workflow.setPublishedOutputUnit((PublishedOutputs) unit);
      }
      else
      {
        unit.setupUnitPorts();
        unit.checkPortCollisions();
      }

      // The unit is collected before its ports are restored, so collectors see it in that state.
      if( _unitCollector != null )
      {
        _unitCollector.add (unit);
      }

      // Workflow units are marked as loading, and postLoadHook is skipped for them at the end.
      if( unit instanceof WorkflowUnit ) ((WorkflowUnit)unit).isLoading = true;
    
      // Picks a default trigger mapping for each direction. Non-trigger ports and the hidden
      // built-in default trigger are skipped, and the scan stops at a port already marked default.
      // Otherwise the first trigger whose UID is not the built-in one is mapped. Example: inputs
      // [data, hidden default trigger, trigger T] map T. A visible built-in trigger that is not
      // marked default is passed over without stopping.
      if( unit instanceof WorkflowUnit )
      {
        for (Port<?> port: unit.getInputPorts ())
        {
          if (
            !port.isTrigger () || ((!port.isInspectorVisible () && !port.isWorkflowVisible ()) && port.getUID () == UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID))
          {
            continue;
          }

          if (port.isDefaultInputTrigger ())
          {
            break;
          }
          else
          {
            if (port.getUID () != UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID)
            {
              unit.addDefaultInputMapping (port.getUID ());
              break;
            }
          }
        }
        for (Port<?> port: unit.getOutputPorts ())
        {
          if (!port.isTrigger () || ((!port.isInspectorVisible () && !port.isWorkflowVisible ()) && port.getUID () == UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID))
          {
            continue;
          }

          if (port.isDefaultOutputTrigger ())
          {
            break;
          }
          else
          {
            if (port.getUID () != UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID)
            {
              unit.addDefaultOutputMapping (port.getUID ());
              break;
            }
          }
        }
      }

      // Ports resolved in a second pass, after the unit's first-pass ports are in place.
      ArrayList<PortReflector> dynamic = new ArrayList<> ();

      if (this.inputPorts != null) {
        this.inputPorts.forEach (_portReflector -> {

          if( Port.isDynamic (_portReflector.flags) )
          {
            dynamic.add (_portReflector);

            return;
          }

          // Published ports, and unwired ports with a stored value, are resolved at once. A
          // failure is retried in the second pass.
          if( Port.isPublished (_portReflector.flags) || ( _portReflector.value != null && !Port.isWired (_portReflector.flags) )  )
          {
            Port<?> port = _portReflector.resolveToUnit( unit, _keepOriginal );

            if( port == null )
            {
              Logging.debug("port could not be resolved: " + _portReflector.name + ". try it later", unit);
              dynamic.add (_portReflector);
            }
          }
          else
          {
            // For global variable units, other input ports are also deferred; other units skip
            // wired or valueless ports here.
            if( unit instanceof VariableUnit && !(unit instanceof LocalVariableUnit))
            {
              dynamic.add (_portReflector);
            }
          }
        });
      }

      // Every output port goes through the second pass.
      if (this.outputPorts != null)
      {
        this.outputPorts.forEach (_portReflector -> {
          dynamic.add (_portReflector);
        });
      }

    // A port that still fails is handed to the caller as unresolved only if it is not wired; wired
    // failures are left alone here.
    dynamic.forEach (_portReflector -> {
      Port<?> port = _portReflector.resolveToUnit( unit, _keepOriginal );

      if( port == null && !Port.isWired (_portReflector.flags) )
      {
        // add to unresolved ports
        if( _unresolvedPorts != null)
        {
          _unresolvedPorts.add (_portReflector);
        }
        else
        {
          Logging.error("dont know where to put unresolved port: ");
        }
      }
    });

      // Observers are notified once, after both passes have changed the ports.
      unit.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);

      // A global variable unit is bound to the project variable with its name. If none exists, one
      // is created from the unit's type and name, with a random UID taken from a UUID's low 64
      // bits. It is seeded from the unit's variable port and added to the project. If creation
      // fails, the unit is bound to null.
      if( _workflow != null && unit instanceof VariableUnit && !(unit instanceof LocalVariableUnit) )
      {
        Variable<?> var;

        var = _workflow.getProject ().getVariable (((VariableUnit) unit).getVariableName ());

        if( var == null )
        {
          Logging.info("variable does not exist, creating it: " + ((VariableUnit) unit).getVariableName(), unit);
          var = VariableFactory.createVar (((VariableUnit) unit).getVariableType (), ((VariableUnit) unit).getVariableName (), UUID.randomUUID ().getLeastSignificantBits ());

          if( var != null )
          {
            var.setValueFrom (((VariableUnit) unit).getVariablePort ());

            _workflow.getProject ().addVariable (var);
          }
          else
          {
            Logging.error("could not create variable for unit: " + unit.getName(), unit);
          }
        }

        ((VariableUnit)unit).setVariable (var);
      }

      if( unit instanceof  CorePlugin )
      {
        ((UnitPlugin) unit).initInstance();
      }

      if(!( unit instanceof WorkflowUnit )) unit.postLoadHook();

    return unit;
  }

}
