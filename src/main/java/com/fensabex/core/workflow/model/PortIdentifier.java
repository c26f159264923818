/*
 * Identifies a port by name, uid and plugin package file, reporting its uid as the port type.
 */
package com.fensabex.core.workflow.model;

import java.io.File;

public class PortIdentifier extends OCIdentifier {
    public PortIdentifier(String _name, long _uid, File _pluginPackageFile) {
        super(_name, _uid, _pluginPackageFile);
    }

    public long getType() {
        return getUid();
    }    
}
