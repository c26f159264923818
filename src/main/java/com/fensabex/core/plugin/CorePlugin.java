/*
 * Loadable plugins give a name, version and id, plus setup and release hooks; the manager's jar
 * loading skips template ones.
 */
package com.fensabex.core.plugin;

public interface CorePlugin {
     String getPluginName();
     String getPluginVersion();
     long getPluginUID();
     void initPlugin(PluginManager _mgr);
     void freePlugin();
     void initInstance();
     void freeInstance();
     default boolean isTemplatePlugin() { return false; }
}
