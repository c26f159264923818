/*
 * Base for archive-backed file formats. Subclasses supply the type's names, version numbers, magic
 * string and byte serialization, and saveFile and loadFile do the shared work on an OCZipFile. A
 * save writes two entries between the before-save and after-save hooks: a version entry named
 * version.<base> and a payload entry named <base>.<formatType>. A load reads the same entries
 * back, deserializes the payload and then calls afterObjectLoad. Both entry names come from
 * getReadableBaseType, so changing the base type renames them.
 */
package com.fensabex.core.app.fileio;

import com.google.common.base.Charsets;
import com.fensabex.core.lib.Logging;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class FileFormat<T> {
    public enum BaseType {
        CORE,
        UI,
        APP
    }

    // header static data
    protected static final String FILE_MAGIC = "on:core Project File v";
    protected static final String FILE_MAGIC_WF = "onCore Workflow File v";
    public static final String FILE_SUFFIX_PROJECT = "ocp";
    public static final String FILE_SUFFIX_WF = "ocw";


    /**
     * Class of the object type this format reads and writes, fixed by the subclass constructor.
     */
    public Class<T> typeClass;

    protected FileFormat(Class<T> _typeClass) {
        typeClass = _typeClass;
    }

    /**
     * Lowercase name used as the entry-name prefix, e.g. CORE gives core.
     */
    protected String getReadableBaseType() {
        String baseType = "";
        switch (getBaseType()) {
            case CORE: {
                baseType = "core";
                break;
            }
            case UI: {
                baseType = "ui";
                break;
            }
            case APP: {
                baseType = "app";
                break;
            }
        }
        return baseType;
    }

    public abstract BaseType getBaseType();

    public abstract String getFormatType();

    public abstract int getMajorFormatVersion();

    public abstract int getMinorFormatVersion();

    public abstract String getSuffix();

    public abstract String getFileMagic();

    public abstract boolean canLoadFrom();

    public abstract boolean canSaveTo();

    protected abstract byte[] serialize(T _toSave);

    public abstract T deserialize(byte[] data);

    /**
     * Header text stored in the version entry, e.g. magic on:core Project File v with versions 1
     * and 2 gives on:core Project File v1.2.
     */
    public String getFileFormatVersion() {
        return getFileMagic() + getMajorFormatVersion() + "." + getMinorFormatVersion();
    }

    public void saveFile(T _toSerialize, String _filePath) throws IOException {
        // Appends the suffix only when it is missing, so with suffix ocp the path b.ocp stays as
        // is and b becomes b.ocp.
        if (!_filePath.endsWith(getSuffix())) {
            _filePath = _filePath + "." + getSuffix();
        }
        File file = new File(_filePath);

        OCZipFile zipfile = new OCZipFile(file);

        // Runs before serialize, so the hook can change the object and prepare the target file
        // before the payload is built; the project format copies its old archive here.
        setObjectDataBeforeSave(_toSerialize, file);

        String baseType = getReadableBaseType();

        byte[] serializedData = serialize(_toSerialize);

        zipfile.putString("version." + baseType, getFileFormatVersion(), Charsets.UTF_8);
        zipfile.putBytes(baseType + "." + getFormatType(), serializedData);

        // file path related info may be free'd or altered here. (i.e. project)
        setObjectDataAfterFileSave(_toSerialize, file);
    }

    /**
     * Returns null when the file is absent, the payload entry is missing or empty, or the payload
     * cannot be deserialized.
     */
    public T loadFile(String _filePath) throws IOException {
        File file = new File(_filePath);
        if (!file.exists()) {
            Logging.error("file does not exist: " + _filePath);
            return null;
        }

        OCZipFile zipfile = new OCZipFile(file);

        String versionString = null;

        if (zipfile.exists("version." + getReadableBaseType()))
            versionString = zipfile.getAsString("version." + getReadableBaseType(), Charsets.UTF_8);
        else // fall back to the plain "version" entry
            versionString = zipfile.getAsString("version", Charsets.UTF_8);

        // we want to check the version of the file format

        double projectVersion = 1.0;

        // check the file format for each load attempt

        if (versionString != null && versionString.startsWith(getFileMagic())) {
            // Splits at v to take the number after the magic, e.g. v1.2 gives 1.2, which is parsed
            // as major 1 plus minor 2 / 10. A version without a minor part keeps only the major,
            // and non-numeric parts make Integer.valueOf throw NumberFormatException out of
            // loadFile.
            String[] versionParts = versionString.split("v");
            if (versionParts.length > 1) {
                String[] nums = versionParts[1].split("\\.");
                if (nums.length > 1) {
                    projectVersion = Integer.valueOf(nums[0]);
                    projectVersion += Integer.valueOf(nums[1]) / 10d;
                } else if (nums.length > 0) {
                    projectVersion = Integer.valueOf(nums[0]);
                }
            }
        } else {
            // A missing or foreign header is only logged, and the load goes on with version 1.0.
            Logger.getRootLogger().error("wrong version. corrupt file?, trying to proceed...");
        }

        Logging.info(versionString + " " + getReadableBaseType() + " project version: " + projectVersion);

        byte[] serData = zipfile.getBytes(getReadableBaseType() + "." + getFormatType());

        // Returning here skips deserialize and the afterObjectLoad hook.
        if (serData == null || serData.length == 0) {
            Logger.getRootLogger().error("could get load file. corrupt file?");
            return null;
        }

        T loadedObject = deserialize(serData);
        if (loadedObject == null) {
            Logging.error("could not deserialize...");
            // Dumps the raw payload as text in the platform default charset to help diagnose the
            // failure.
            Logging.debug(new String(serData));
            return null;
        }

        // Runs only for a successfully deserialized object and lets the subclass bind it to the
        // file it came from.
        afterObjectLoad(loadedObject, file);

        return loadedObject;
    }

    public abstract void closeFile();

    public boolean isOfFormat(File _file) {
        OCZipFile zipfile = new OCZipFile(_file);
        // Checks only the base-specific version entry, without loadFile's fallback to the plain
        // version entry, so an archive that holds only the plain entry is not recognized.
        String versionString = zipfile.getAsString("version." + getReadableBaseType(), Charsets.UTF_8);
        if (versionString != null)
            return versionString.startsWith(getFileMagic());
        return false;
    }

    protected abstract void afterObjectLoad(T _obj, File _file);

    protected abstract void setObjectDataAfterFileSave(T _obj, File _file);

    protected abstract void setObjectDataBeforeSave(T _obj, File _file) throws IOException;


}
