/*
 * Stands in for one exposed function of another unit, referred to as the parent. Parent and
 * function are stored as a unit id and function uid; resolveParentAndFunction looks both up
 * through a workflow, then sets the parent, the function and the default trigger names. setupPorts
 * needs them set first: it builds ports from the function's parameters, fills an argument array
 * whose slot 0 is this unit and whose slot i+1 follows argument port i, and finds the parent
 * method to call by name. execute then invokes that method on the parent with the array, and
 * observing the parent lets the name follow it.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.FourCC;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunction;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunctionParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * This Unit exposes a function of another (parent) unit.
 *
 * The generated SyntheticUnit has all the Ports of the referenced exposed function
 * of the referenced Unit, and executing it invokes that function on the parent unit.
 */
@UnitPluginImpl (name = "Synthetic Unit", version = "1.0", uid = -3826212222591810692L)
public class SyntheticUnit extends Unit
{

    public static final long serialVersionUID = -3826212222591810692L; // this is the UnitUid of the Synthetic Unit

    private Unit parentUnit;
    private String synUnit_parentUnitID;
    private long synUnit_exposedFunctionUid;
    private ExposedFunction function;
    // Order matches paramVars: argument port i is stored in paramVars[i + 1].
    private final List<Port<?>> argumentPorts = new ArrayList<>();
    private boolean isDummy = false;
    private Method methodToCall = null;
    private Object[] paramVars;
    // When true, name change notifications make this unit take the synthetic name again.
    private boolean externalSetName;

    @Override
    public long mapDeprecatedPortUID (long _uid)
    {
        // Without a resolved function there are no annotation uids to compare, so the uid passes
        // through unchanged.
        if (this.function == null) return _uid;

        ExposedUnitFunction annotation = this.function.annotation;

        // Maps the annotation's own trigger uid strings, converted to FourCC, onto the shared
        // default trigger uids, so ports saved under the function's uids are found again.
        if (FourCC.stringToFourCC(annotation.defaultInputTriggerUid()) == _uid)
        {
            return UnitDefaultTrigger.DEFAULT_TRIGGER_IN_UID;
        }
        else if (FourCC.stringToFourCC(annotation.defaultOutputTriggerUid()) == _uid)
        {
            return UnitDefaultTrigger.DEFAULT_TRIGGER_OUT_UID;
        }
        else if (FourCC.stringToFourCC(annotation.defaultFailTriggerUid()) == _uid)
        {
            return UnitDefaultTrigger.DEFAULT_TRIGGER_FAIL_UID;
        }
        else
        {
            return _uid;
        }
    }

    @Override
    public void dispose ()
    {
        if (this.parentUnit != null)
        {
            // Stops parent notifications from reaching a disposed unit.
            this.parentUnit.deleteObserver(this);
        }
        this.parentUnit = null;
        super.dispose();
    }

    @Override
    protected void setupPorts ()
    {
        if (parentUnit != null && function != null)
        {
            for (ExposedFunctionParam inParam : function.getInputParams())
            {

                Port<?> inParamPort = inParam.createParamPort(this, parentUnit);

                // A parameter for which createParamPort returns null gets no port and no argument
                // slot.
                if (inParamPort != null)
                {
                    addInput(inParamPort);
                    argumentPorts.add(inParamPort);
                }
            }

            for (ExposedFunctionParam outparam : function.getOutputParams())
            {
                Port<?> outParamPort = outparam.createParamPort(this, parentUnit);
                if (outParamPort != null)
                {
                    addOutput(outParamPort);
                }
            }
        }

        // The first argument of the invoked method is always this unit
        paramVars = new Object[argumentPorts.size() + 1];
        paramVars[0] = this;
        // Seeds each slot with the port's current value, so a call made before any change still
        // passes values.
        for (int i = 0; i < argumentPorts.size(); i++)
        {
            Port<?> port = argumentPorts.get(i);
            paramVars[i+1] = port.getValue();
            if (port.isTrigger())
            {
                // Trigger ports get their own listener that keeps their slot in step with the
                // port.
                setValueChangeListener(port, (changedPort) ->
                {
                    int index = argumentPorts.indexOf(changedPort);
                    paramVars[index+1] = changedPort.getValue();
                });
            }
        }

        /*
        Listen for value changes for all ports
         */
        setInputValueChangeListener(changedPort -> {
            // Changes on input ports that are not argument ports are only reported.
            if(argumentPorts.contains(changedPort))
            {
                int index = argumentPorts.indexOf(changedPort);
                paramVars[index+1] = changedPort.getValue();
            } else {
                error(changedPort.getName()+" not contained as input-port!");
            }
        });

        /*
        Store the method to invoke for later use
         */
        if(function == null){
            // If function is null the loops above were skipped, so paramVars holds only this unit.
            fatal(getName()+": no function found");
            return;
        } else {
            Method[] methods = parentUnit.getClass().getMethods();
            for (Method method : methods)
            {
                // Matching is by name alone; if several overloads share it, whichever getMethods
                // lists first is taken.
                if (Objects.equals(method.getName(), function.getMethod().getName()))
                {
                    methodToCall = method;
                    break;
                }
            }
        }
        if (methodToCall == null)
        {
            fatal("no method found: " + function.getName());
        } else {
            final Parameter[] params = methodToCall.getParameters();
            // paramVars[0] is always this unit, so the invoked method needs a Unit-compatible
            // first parameter.
            if(params.length == 0 || !Unit.class.isAssignableFrom(params[0].getType())){
                Logging.error("The exposed function "+ parentUnit.getUnitName() + ":" + methodToCall.getName() +
                        "() misses 'Unit' as first argument. Please make sure to add 'Unit' as the first Parameter");
            }
        }
    }

    @Override
    public UnitCategory[] getCategories()
    {
        // Without a parent the unit has no categories.
        UnitCategory[] cat = new UnitCategory[0];
        if(parentUnit != null) {
            cat = parentUnit.getCategories();
        }
        return cat;
    }

    @Override
    public void execute (final Workflow _workflow)
    {
        if(methodToCall == null)
        {
            return;
        }

        try
        {
            // Any return value of the parent method is ignored; results reach the outputs only
            // through the ports.
            methodToCall.invoke(parentUnit, paramVars);
        }
        catch (InvocationTargetException _e)
        {
            // Logs the exception thrown inside the parent method instead of the reflection
            // wrapper.
            Logging.logException("exception when executing Synthetic Unit [" + getName() + "]: ", _e.getTargetException());
        }
        catch (IllegalAccessException _e)
        {
            Logging.logException("synthetic method access error: ", _e);
        }
        catch (IllegalArgumentException _e)
        {
            Logging.logException("IllegalArgumentException when executing Synthetic Unit [" + getName() + "]: ", _e);
        }
    }

    @Override
    public void unitUpdated (final UnitObserver.ChangeData arg)
    {
        if (arg.getType() == UnitObserver.ChangeType.NAME_CHANGED && externalSetName)
        {
            super.setName(getSyntheticUnitName());
        }
    }

    @Override
    public void setName (final String _name)
    {
        final String oldStandardName = getUnitName();

        if (Objects.equals(_name, oldStandardName))
        {
            // A name equal to the unit type name is swapped for the synthetic name, e.g. parent
            // "Cam1" and function "Record" give "Cam1:Record". A call that stores a name clears
            // externalSetName.
            setName(getSyntheticUnitName());
        }
        else
        {
            super.setName(_name);
            externalSetName = false;
        }
    }

    public void setParentUnit (@Nonnull Unit _parentUnit)
    {
        // Moves the observer registration to the new parent so only it sends notifications.
        if (parentUnit != null)
        {
            parentUnit.deleteObserver(this);
        }
        parentUnit = _parentUnit;
        synUnit_parentUnitID = parentUnit.getUuid();
        parentUnit.addObserver(this);
    }

    public ExposedFunction getFunction ()
    {
        return function;
    }

    public void setFunction (ExposedFunction _function)
    {
        function = _function;
        synUnit_exposedFunctionUid = function.getUID();
        // Renames only while the unit still carries its default type name, so a name given by hand
        // is kept.
        if (Objects.equals(getUnitName(), getName()))
        {
            setName(getSyntheticUnitName());
        }
    }

    public String getParentUnitID ()
    {
        return synUnit_parentUnitID;
    }

    public void setParentUnitID (String _parentUUID)
    {
        synUnit_parentUnitID = _parentUUID;
    }

    public void setFunctionID (long _functionID)
    {
        synUnit_exposedFunctionUid = _functionID;
    }

    public long getFunctionUid ()
    {
        return synUnit_exposedFunctionUid;
    }

    public String getSyntheticUnitName ()
    {
        if(parentUnit != null && function != null)
        {
            // Both parts are needed; until then the placeholder "No Name" is returned.
            return parentUnit.getName() + ":" + function.getName();
        }
        else
        {
            return "No Name";
        }
    }

    public Unit getParentUnit()
    {
        return parentUnit;
    }

    public void setRecieveExternalSetName ()
    {
        externalSetName = true;
    }

    public void dummyfy (final boolean _dummy)
    {
        isDummy = _dummy;
    }

    public boolean isDummy()
    {
        return isDummy;
    }

    public void resolveParentAndFunction (final Workflow _workflow)
    {
        if (_workflow == null)
        {
            debug("cannot resolve parent and function without workflow");
            return;
        }

        // A zero function uid or an empty parent id means nothing is stored to resolve.
        if (synUnit_parentUnitID != null && !synUnit_parentUnitID.isEmpty() && synUnit_exposedFunctionUid != 0)
        {
            final Unit parentUnit = _workflow.getUnitWithId(synUnit_parentUnitID);

            if (parentUnit == null)
            {
                error("Could not find parent unit for exposed function: " + getName());
            }
            else
            {
                setParentUnit(parentUnit);
                // The function is looked up on the blueprint of the parent's unit type, not on the
                // parent instance; the parent is already set even if that lookup fails.
                Unit bpUnit = UnitFactory.getUnitBlueprint(parentUnit.getUnitName(), parentUnit.getUnitUID());
                if(bpUnit != null)
                {
                    ExposedFunction expFunc = bpUnit.getExposedFunction(synUnit_exposedFunctionUid);
                    if(expFunc!= null)
                    {

                        setFunction(expFunc);
                        ExposedUnitFunction annotation = expFunc.annotation;
                        this.setDefaultInputTriggerName(annotation.defaultInputTriggerName());
                        this.setDefaultOutputTriggerName(annotation.defaultOutputTriggerName());
                        this.setDefaultFailTriggerName(annotation.defaultFailTriggerName());
                    }
                    else
                    {
                        // An unknown function uid marks this unit as a dummy instead of reporting
                        // an error.
                        dummyfy(true);
                    }
                }
                else
                {
                    error("Could not find Unit For Function Unit: possible missing unit plugin");
                }
            }
        }
        else
        {
            debug("cannot resolve parent unit or function");
        }
    }
}
