package com.fensabex.core.workflow.model;

import java.util.ArrayList;

/**
 * a class that checks for bad port connections and collects them
 */
public class PortConnectionSanityChecker {

    /**
     * Created lazily on the first broken connection, so it stays null while every check passes.
     */
    private ArrayList<PortConnection> brokenConnections;
    
    public PortConnectionSanityChecker() {
        
    }
    
    /**
     * Returns false and records pc when any unit or port is null; otherwise it returns true.
     */
    public boolean check(PortConnection pc) {
        // check for all components of the port connection
        if ((pc.getSourceUnit() == null) ||
                (pc.getSourcePort() == null) ||
                (pc.getTargetUnit() == null) ||
                (pc.getTargetPort() == null)) {
            if (brokenConnections == null) {
                brokenConnections = new ArrayList<>();
            }
            brokenConnections.add(pc);
            return false;
        }
        return true;        
    }
    
    public void clean(ArrayList<PortConnection> _connections) {
    }
}
