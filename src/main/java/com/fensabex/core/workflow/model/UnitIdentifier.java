/*
 * Unit identifier built on OCIdentifier, optionally carrying a plugin package file, with one extra
 * flag controlling library-panel visibility.
 */
package com.fensabex.core.workflow.model;

import java.io.File;

public class UnitIdentifier extends OCIdentifier {

	private boolean libraryPanelVisible = true;

	public UnitIdentifier( String _name, long _uid, File _pluginPackageFile ) {
		super( _name, _uid, _pluginPackageFile );
	}

	public UnitIdentifier( String _name, long _uid ) {
		super( _name, _uid );
	}

	public boolean isLibraryPanelVisible() {
		return libraryPanelVisible;
	}

	/**
	 * Package-private, so only code in this package can hide or show a unit.
	 */
	void setLibraryPanelVisible( boolean _libraryPanelVisible ) {
		libraryPanelVisible = _libraryPanelVisible;
	}
}
