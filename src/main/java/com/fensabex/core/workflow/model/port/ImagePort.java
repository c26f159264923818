/*
 * A plugin port whose value is a BufferedImageWrapper. Setters taking a raw BufferedImage wrap it
 * before calling the generic setValue. setValueFrom takes the wrapper from another ImagePort, or
 * wraps or passes on an image or wrapper held by any other variable, and sets null for anything
 * else. Ports built with a unit are hidden from the inspector.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.PortPlugin;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.image.BufferedImageWrapper;

import java.awt.image.BufferedImage;

/**
 * The plugin type id is the serialVersionUID constant, so changing that constant changes the
 * registered type.
 */
@PortPluginImpl(type = ImagePort.serialVersionUID, name = "BufferedImage", version = "1", valueClazz = BufferedImageWrapper.class, color = "#640096")
public class ImagePort extends PortPlugin<BufferedImageWrapper> {
    
    protected static final long serialVersionUID = 1768776039L;

    /**
     * Does no setup of its own; unit, value and name come only from the other constructors.
     */
    public ImagePort() {
    }
    
    public ImagePort(Unit _unit, BufferedImageWrapper _value, String _name, long _uid) {
        super(_unit, _value, _name, _uid);
        setIsInspectorVisible(false);
    }
    
    public ImagePort(Unit _unit, String _name, long _uid) {
        this(_unit, new BufferedImageWrapper(), _name, _uid);
    }

    @Override
    public Port<BufferedImageWrapper> clone(long _newuid) {
        // The new port receives the current wrapper, not a newly built one.
        return new ImagePort(unitReference, getValue(), getName(), (_newuid == 0) ? getUID() : _newuid );
    }

    @Override
    public void reset() {
        setValue(new BufferedImageWrapper());
    }

    @Override
    public boolean setValue(BufferedImageWrapper _value) {
        return super.setValue(_value);
    }

    @Override
    public void setValueFrom(Variable<?> _var) {
        if (_var instanceof ImagePort) {
            setValue(((ImagePort)_var).getValue());
        } else {
            Object v = _var.getValue();
            if (v instanceof BufferedImage) {
                setValue(new BufferedImageWrapper((BufferedImage) v));
            } else if (v instanceof BufferedImageWrapper) {
                setValue((BufferedImageWrapper) v);
            } else {
                // The cast picks the wrapper overload, since a bare null would match both setValue
                // overloads and not compile.
                setValue((BufferedImageWrapper) null);
            }
        }
    }    
    
    /**
     * Returns nothing, unlike setImageValue, which reports whether the value changed.
     */
    public void setValue(BufferedImage _value) {
        setValue(new BufferedImageWrapper(_value));
    }
    
    public BufferedImage getImageValue() {
        return getValue().getImage();
    }

    public boolean setImageValue(BufferedImage _value) {
        return setValue(new BufferedImageWrapper(_value));
    }
    
    @Override
    public boolean isCompatible(long _type) { return (_type == getType() || _type == VariableType.ANY); }

    public BufferedImage get() {
        return getImageValue();
    }
    
    public void set(BufferedImage _value) {
        setImageValue(_value);
    }    
}
