/*
 * Extends the core application contract with starting remote access at an address.
 */
package com.fensabex.core.app;

public interface IOnCoreApplicationRemote extends IOnCoreApplication {

	public void startRemoteAccess(String startupAddress);
	
	
}
