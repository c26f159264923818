/*
 * Static helpers that look up a port by id on a unit, then set an int, double or string value or
 * reset it.
 */
package com.fensabex.core.workflow.model;

public enum UnitUtils {
	/**
	 * Enum with no constants, so it cannot be instantiated.
	 */
	; //utility
	
	/**
	 * Instead of returning null, logs through unit.fatal and throws NullPointerException, so the
	 * setters below never call through a missing port.
	 */
	public static Port<?> getPortWithId(Unit unit, String id) {
		Port<?> port = unit.getPortWithId(id);
		if(port == null) {
			unit.fatal("could not find port with id: " + id);
			throw new NullPointerException();
		}
		return port;
	}
	
	public static void setPortIntValue(Unit unit, String id, int value) {
		getPortWithId(unit, id).setIntValue(value);
	}
	
	public static void setPortDoubleValue(Unit unit, String id, double value) {
	    getPortWithId(unit, id).setDoubleValue(value);
    }
    
    public static void setPortStringValue(Unit unit, String id, String value) {
        getPortWithId(unit, id).setStringValue(value);
    }
    
    public static void resetPort(Unit unit, String id) {
    	getPortWithId(unit, id).reset();
    }
	
}
