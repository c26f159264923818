package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.FourCC;
import com.fensabex.core.lib.Logging;

import java.io.File;
import java.util.UUID;

/**
 * 
 * @param <E>
 *            the type of the internal content.
 */
public class Asset<E> {

	/**
	 * Type tags are FourCC codes stored as long; isFile and isString compare against these
	 * exactly.
	 */
	public static final long STRING = FourCC.stringToFourCC("str_");
	public static final long FILE = FourCC.stringToFourCC("file");

	public static final String DEFAULT_PATH = "media";

	private String id;
	private String name;
	private File origin;
	private long type;

	@SuppressWarnings("ValidExternallyBoundObject")
	private E content;

	private int refCount = 0;

	/**
	 * Standard constructor.
	 * 
	 * @param _name
	 *            the name of the asset usually the file name.
	 * @param _origin
	 *            the original source of the asset, usually the original file
	 *            from where it is loaded.
	 * @param _type
	 *            the fourcc id of the data type is set internal.
	 * @param _content
	 *            the internal data.
	 */
	public Asset(String _name, File _origin, long _type, E _content) {
		// Every new asset gets a fresh random UUID, so two assets built from the same file still
		// have different ids.
		id = UUID.randomUUID().toString();
		name = _name;
		origin = _origin;
		type = _type;
		content = _content;
	}

	/**
	 * Get the uuid of this asset. An asset may be referenced and caught by the
	 * id.
	 * 
	 * @return the uuid.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the uuid of this instance.
	 * 
	 * @param id
	 *            the uuid.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the name of this instance.
	 * 
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of this instance.
	 * 
	 * @param name
	 *            the name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the type of the content.
	 * 
	 * @return a fourcc describing the datatype of the content.
	 */
	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	/**
	 * Get the content of this asset.
	 * 
	 * @return the content.
	 */

	@SuppressWarnings("ValidExternallyBoundObject")
	public E getContent() {
		return content;
	}

	/**
	 * Set the content of this asset. The datatype should match the internal
	 * type. See {@link Asset#getType()}.
	 * 
	 * @param content
	 *            the new content.
	 */

	@SuppressWarnings("ValidExternallyBoundObject")
	public void setContent(E content) {
		this.content = content;
	}

	/**
	 * Get the {@link File} handle if this is a file asset.
	 * 
	 * @return the file handle or null if the asset has no file related origin.
	 */

	@SuppressWarnings("ValidExternallyBoundObject")
	public File getOrigin() {
		return origin;
	}

	/**
	 * Set the {@link File} handle of this asset.
	 * 
	 * @param origin
	 *            the file handle or null if this asset has no file related
	 *            origin.
	 */

	@SuppressWarnings("ValidExternallyBoundObject")
	public void setOrigin(File origin) {
		this.origin = origin;
	}

	/**
	 * Check if the asset is a file.
	 * 
	 * @return true if the asset is a file false otherwise.
	 */
	public boolean isFile() {
		return type == FILE;
	}

	/**
	 * Check if the assets wraps a string.
	 * 
	 * @return true if this asset wraps a string.
	 */
	public boolean isString() {
		return type == STRING;
	}

	/**
	 * Increment the reference count of this asset.
	 */
	public void retain() {
		// Not synchronized, so retain and release from several threads can lose counts.
		refCount++;
	}

	/**
	 * Decrement the reference count of this asset.
	 */
	public void release() {
		// Releasing more often than retaining is logged and clamped to zero instead of going
		// negative, so an extra release never makes isReferenced misreport later retains.
		refCount--;
		if (refCount < 0) {
			Logging.debug("asset reference count < 0");
			refCount = 0;
		}
	}

	/**
	 * Check if this asset is currently referenced.
	 * 
	 * @return true if the reference count is > 0.
	 */
	public boolean isReferenced() {
		return refCount > 0;
	}
}
