/*
 * Declares the core application contract: start-up and exit, home and version queries, plugin
 * setup, preferences and string properties, the FFmpeg location, creating, finding and disposing
 * workflows, and one current project that can be created, fetched and closed.
 */
package com.fensabex.core.app;

import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Workflow;

import java.io.File;
import java.util.Vector;
import java.util.prefs.Preferences;

public interface IOnCoreApplication {
	
	public void init();
	public void exit();
	public String getHome();
	public int getVersion();
	public int getVersionMinor();
	public int getVersionPatch();
	public String getVersionString();
	
	public void initPlugins();
	
	public Preferences getPreferences();
	public void getProperty(String key); // TODO types
	public void setProperty(String key, String value); // TODO types
	
	public String getFFMpegPath();
	/**
	 * The setter takes a File while the getter returns a String path.
	 */
	public void setFFMpegPath(File file);

	public Workflow createNewWorkflow(String _defaultFactoryName);
	
	public Workflow findWorkflowByName(String name);
	/**
	 * Unlike findWorkflowByName, this returns every matching workflow as a Vector.
	 */
	public Vector<Workflow> findWorkflowsByName(String _s);
	
	public void disposeWorkflow(Workflow _workflow);
	
	public Project newProject(String name);
	public Project getProject();
	public void closeProject();

	
}
