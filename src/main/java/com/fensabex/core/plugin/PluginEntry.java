/*
 * Pairs a created plugin with the jar it was loaded from; PluginManager keeps these in its unit
 * and port lists.
 */
package com.fensabex.core.plugin;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

public class PluginEntry {

    private File jarFile;
    /**
     * Package-private so PluginManager can read the plugin directly when it initialises, frees or
     * searches entries.
     */
    CorePlugin plugin;

    PluginEntry(@NonNull File _jarFile, @NonNull CorePlugin _plugin) {
        this.jarFile = _jarFile;
        this.plugin = _plugin;
    }

    public CorePlugin getPlugin() {
        return plugin;
    }

    public File getJarFile() {
        return jarFile;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PluginEntry{");
        sb.append(getClass());
        sb.append(", jarFile=").append(jarFile);
        sb.append(", plugin=").append(plugin);
        sb.append("}");
        return sb.toString();
    }

}
