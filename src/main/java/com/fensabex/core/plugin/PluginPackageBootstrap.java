/*
 * Setup hook run per jar during loading; returning false only logs a fatal message.
 */
package com.fensabex.core.plugin;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

@FunctionalInterface
public interface PluginPackageBootstrap {
   boolean bootstrap( @NonNull PluginManager _pm, @NonNull File jarFile );
}
