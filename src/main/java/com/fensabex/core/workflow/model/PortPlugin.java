/*
 * Base for ports supplied as plugins, whose name, version, type, pin colour and value class are
 * read from the PortPluginImpl annotation on the concrete class. The plugin identity maps onto
 * those same values, so the plugin UID equals the port type. The lifecycle hooks are empty for
 * subclasses to override, and dispose runs freeInstance before the port's own disposal.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.plugin.CorePlugin;
import com.fensabex.core.plugin.PluginManager;
import com.fensabex.core.workflow.model.port.PortPluginImpl;

import java.awt.Color;

public abstract class PortPlugin<T> extends Port<T> implements CorePlugin {
    public PortPlugin() {
    }

    /**
     * The port is created with type 0 and then given the type from the annotation, so the runtime
     * class must carry PortPluginImpl.
     */
    public PortPlugin(Unit _unit, T _value, String _name, long _uid) {
        super(_unit, _value, 0L, _name, _uid);
        setType(getPortType());
    }

    /**
     * getAnnotation returns null when the subclass lacks PortPluginImpl, so each of these getters
     * then throws a NullPointerException.
     */
    public String getPortName() {
        PortPluginImpl annotation = getClass().getAnnotation(PortPluginImpl.class);
        return annotation.name();
    }

    public String getPortVersion() {
        PortPluginImpl annotation = getClass().getAnnotation(PortPluginImpl.class);
        return annotation.version();
    }

    public long getPortType() {
        PortPluginImpl annotation = getClass().getAnnotation(PortPluginImpl.class);
        return annotation.type();
    }

    /**
     * Color.decode takes decimal, hex (0x or #) and octal strings; a value it cannot parse, such
     * as "blue", is logged and gray is returned.
     */
    public Color getPinColor() {
        PortPluginImpl annotation = getClass().getAnnotation(PortPluginImpl.class);
        Color c = Color.GRAY;
        try {
            c = Color.decode(annotation.color());
        } catch (NumberFormatException e) {
            Logging.error(getName() + ": could not convert to color: " + annotation.color());
        }
        return c;
    }


    /**
     * freeInstance runs first, so a subclass releases its instance resources before the base port
     * is disposed.
     */
    @Override
    public void dispose() {
        freeInstance();
        super.dispose();
    }

    @Override
    public String getPluginName() {
        return getPortName();
    }

    @Override
    public String getPluginVersion() {
        return getPortVersion();
    }

    @Override
    public long getPluginUID() {
        return getPortType();
    }

    @Override
    public void initPlugin(PluginManager _pluginManager) {

    }

    @Override
    public void freePlugin() {

    }

    @Override
    public void initInstance() {

    }

    @Override
    public void freeInstance() {

    }

    public Class getValueClass() {
        PortPluginImpl annotation = getClass().getAnnotation(PortPluginImpl.class);
        return annotation.valueClazz();
    }
}
