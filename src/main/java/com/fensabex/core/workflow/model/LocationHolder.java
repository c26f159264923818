/*
 * Lets implementing objects get and set a File location.
 */
package com.fensabex.core.workflow.model;

import java.io.File;

public interface LocationHolder {

    void setLocation(File _file);

    File getLocation();
}
