package com.fensabex.core.workflow.model;

import com.fensabex.core.plugin.CorePlugin;
import com.fensabex.core.plugin.PluginManager;

/**
 * Base class for plugin unit definitions, combining {@code Unit} and {@code CorePlugin}.
 * 
 * <p>The plugin name, version and UID are taken from the unit. {@link #initInstance()} and
 * {@link #freeInstance()} have empty bodies and may be overridden; {@link #freeInstance()}
 * is called when the unit is disposed.</p>
 */
public abstract class UnitPlugin extends Unit implements CorePlugin {
    
    /**
     * Uses 0 as the flags.
     */
    protected UnitPlugin(){
        this(0);
    }
    protected UnitPlugin(int _flags){
        super(_flags);
    }
    
    /**
     * Frees the plugin instance before the base dispose, so freeInstance still sees a unit that
     * has not been disposed yet.
     */
    @Override
    public void dispose(){
        freeInstance();
        super.dispose();
    }
    
    //<editor-fold defaultstate="collapsed" desc="Plugin def">
    
    @Override
    public String getPluginName(){ return getUnitName(); }
    /**
     * Reports the unit version as the plugin version, so the two cannot differ.
     */
    @Override
    public String getPluginVersion(){ return getUnitVersion(); }
    @Override
    public long getPluginUID(){ return getUnitUID(); }
    
    /**
     * Empty by default; plugin units need no plugin-wide setup or teardown unless a subclass
     * overrides these.
     */
    @Override
    public void initPlugin( PluginManager _pluginManager ){}
    @Override
    public void freePlugin(){}

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Instances">
    
    @Override
    public void initInstance(){}
    
    /**
     * Empty by default; it is called once from dispose.
     */
    @Override
    public void freeInstance(){}

    //</editor-fold>

}
