package com.fensabex.core.otfjava;

/**
 * A script held by a suite: the class it declares and its source code.
 */
public interface ScriptProject {

    /**
     * JavaProject returns the name given to its constructor.
     */
    String getClassName();

    String getSourceCode();
}
