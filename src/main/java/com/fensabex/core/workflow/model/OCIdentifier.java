package com.fensabex.core.workflow.model;

import java.io.File;

import javax.annotation.Nullable;

/**
 * An {@link OCIdentifier} individually identifies an OC object by its name and
 * its uid. {@link OCIdentifier} is immutable.
 * 
 */
public abstract class OCIdentifier implements Comparable<OCIdentifier> {

	private final String name;
	private final long uid;
	private final File pluginPackageFile;

	/**
	 * Creates an identifier with the parameters name, uid, and the file of the packageName that the 
	 * Object is located in.
	 * @param _name the name of the OC instance.
	 * @param _uid  the unique id of the OC instance defined by the developer.
	 * @param _pluginPackageFile file of the package that the OC is located in.
	 */
	OCIdentifier(String _name, long _uid, File _pluginPackageFile) {
		name = _name;
		uid = _uid;
		pluginPackageFile = _pluginPackageFile;
	}

	/**
	 * Creates an identifier with the parameters name, uid and no file of the
	 * packageName that the Object is located in.
	 * 
	 * @param _name
	 *            the name of the OC instance.
	 * @param _uid
	 *            the unique id of the OC instance defined by the developer.
	 */
	OCIdentifier(String _name, long _uid) {
		name = _name;
		uid = _uid;
		pluginPackageFile = null;
	}

	/**
	 * Returns the name of the package, null if there is no packageFile
	 *
	 * @return packageName
	 */
	@Nullable
	public String getUnitPackageName() {
		// Strips everything from the first ".jar" on, so "io.jar" gives "io" and "a.jar.old" gives
		// "a".
		if (pluginPackageFile == null) {
			return null;
		} else {
			String name = pluginPackageFile.getName();
			if (name.contains(".jar")) {
				int idx = name.indexOf(".jar");
				name = name.substring(0, idx);
			}
			return name;
		}
	}

	/**
	 * Returns the name that is used to identify a specific OC type instance.
	 *
	 * @return name of an OC type
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the unique identifier for a specific OC type.
	 *
	 * @return unique identifier
	 */
	public long getUid() {
		return uid;
	}

	@Override
	public boolean equals(Object _o) {
		if (this == _o) {
			return true;
		}
		if (!(_o instanceof OCIdentifier)) {
			return false;
		}

		OCIdentifier that = (OCIdentifier) _o;

        // Equality needs the same uid and name; the package file is ignored. A null name throws
        // here.
        return getUid() == that.getUid() && getName().equals(that.getName());
	}

	@Override
	public int hashCode() {
		int result = (getName() != null ? getName().hashCode() : 0);
		// Folds the 64-bit uid into an int by xoring its high and low halves.
		result = 31 * result + (int) (getUid() ^ (getUid() >>> 32));
		return result;
	}

	/**
	 * Compares this object with the specified object for order. Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.
	 *
	 * @param o
	 *            the Object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object
	 *         is less than, equal to, or greater than the specified object.
	 * @throws NullPointerException
	 *             if the specified object is null
	 * @throws ClassCastException
	 *             if the specified object's type prevents it from being
	 *             compared to this object.
	 */
	@Override
	public int compareTo(OCIdentifier o) {
		// Orders by name only, so two identifiers with the same name but different uids compare as
		// 0 while equals returns false.
		return toString().compareTo(o.toString());
	}

	@Override
	public String toString() {
		return name;
	}
}
