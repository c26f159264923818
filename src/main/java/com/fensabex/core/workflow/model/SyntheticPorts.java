package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * A class for synthetic functionality of a Unit. This Class SyntheticPorts can hold Objects/Method calls as a group of Ports.
 * This way the Units can group getter-ports and restrict the execution of those logically together.
 *
 * On execution, every method of the given class that is mapped to a port is invoked on the held object
 * and its result is written to that port.
 */
public class SyntheticPorts<T>
{

    HashMap<Method, Port<?>> methodPortHashMap = new HashMap<>();
    private T callable;

    private final boolean beforeExecute;
    private final Unit unit;
    private final Class clazz;

    SyntheticPorts (boolean _beforeExecute, Unit _unit, Class _clazz)
    {
        beforeExecute = _beforeExecute;
        unit = _unit;
        clazz = _clazz;
    }

    void addPort(Port _port, Method _method){
        methodPortHashMap.put(_method, _port);
    }


    public void execute(boolean _beforeExecute) throws InvocationTargetException, IllegalAccessException
    {

        // A before-execute run is skipped unless this group was created for before-execute; any
        // other run always proceeds.
        if(_beforeExecute && !beforeExecute)
        {
            return;
        }

        if(callable == null)
        {
            Logger.getRootLogger().info("SyntheticPortGenerator Objects is null in unit: "+unit.getUnitName()+", cannot call method" +
                    "you can init it in the setupPorts() if need be, otherwise, call syntheticport.setValue(Object), before execute");
            return;
        }

        // Only public methods reported by the class are considered, and each is invoked with no
        // arguments.
        Method[] methods = clazz.getMethods();

        for (Method m: methods) {

            Port<?> p = methodPortHashMap.get(m);
            if (p != null) {
                    try {
                        p.setObjectValue(m.invoke(callable));
                    }
                    catch (Exception e)
                    {
                        Logging.logException("could not invoke method from synthetic port in unit: "+unit.getUnitName()+": ", e);
                    }
            }
        }

    }

    public void execute() {
        try {
            execute(false);
        } catch (InvocationTargetException |IllegalAccessException _e) {
            Logging.logException(_e);
        }
    }

    public void setValue(T _value){
        callable = _value;
    }

    public T getValue(){
        return callable;
    }
}
