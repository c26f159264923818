/*
 * Describes a project by name, file and a boolean status. The fields are public and also have
 * getters and setters. The no-argument constructor leaves both strings null and status false.
 */
package com.fensabex.core.protocol.description;

/**
 * Entity to hold a project description.
 *
 */
public class ProjectDescription
{
	public String name;
	public String file;
	public boolean status;

	public ProjectDescription()
	{
		// default: empty constructor
	}

	public ProjectDescription(String _name, String _file, boolean _status)
	{
		this.name = _name;
		this.file = _file;
		this.status = _status;
	}

	public String getName()
	{
		return name;
	}

	public String getFile()
	{
		return file;
	}

	public boolean isStatus()
	{
		return status;
	}

	public void setName(String _name)
	{
		this.name = _name;
	}

	public void setFile(String _file)
	{
		this.file = _file;
	}

	public void setStatus(boolean _status)
	{
		this.status = _status;
	}

}
