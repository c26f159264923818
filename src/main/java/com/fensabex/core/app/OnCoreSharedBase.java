/*
 * Picks file formats for saving and loading objects of type T. Subclasses fill formats in
 * initFormats(), which the constructor calls. save() writes with the newest format whose typeClass
 * is T and that can both save and load. load() uses a loadable format that recognises the file
 * and, on success, records it as currentLoadedProjectFormat, which getNewestFileFormat uses for
 * suffix matching and as its fallback result.
 */
package com.fensabex.core.app;

import com.fensabex.core.app.fileio.FileFormat;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.LocationHolder;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Vector;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;

public abstract class OnCoreSharedBase<T> {
    protected final Vector<FileFormat<?>> formats = new Vector<>();
    /**
     * Null until a load succeeds; getNewestFileFormat with _retainCurrentProjectSuffix set calls
     * getSuffix() on it, so it needs a prior successful load.
     */
    FileFormat<T> currentLoadedProjectFormat;
    private Class<T> typeClass;

    /**
     * Runs inside the base constructor after typeClass is set but before the subclass's own field
     * initialisers, so implementations cannot rely on those fields.
     */
    protected abstract void initFormats();

    public OnCoreSharedBase(Class<T> _typeClass) {
        this.typeClass = _typeClass;
        initFormats();
    }

    /**
     * Requires a format that can both save and load, with no suffix restriction.
     */
    public FileFormat<?> getNewestFileFormat(Class<?> _class) {
        return getNewestFileFormat(false, true, true, _class);
    }

    /**
     * Among matching formats, the highest major version wins, then the highest minor; for example,
     * 2.0 beats 1.5 and 2.3 beats 2.1, and on equal versions the earlier format in the vector is
     * kept; a null _class matches any type; with no match the current project format is returned,
     * which may be null.
     */
    public FileFormat<?> getNewestFileFormat(boolean _retainCurrentProjectSuffix, boolean _canSave, boolean _canLoad, Class<?> _class) {
        FileFormat<?> newestFileFormat = null;
        for (FileFormat fileFormat : formats) {
            if ((_class == null || Objects.equals(fileFormat.typeClass, _class))
                    && (!_retainCurrentProjectSuffix || fileFormat.getSuffix().equals(currentLoadedProjectFormat.getSuffix()))
                    && (!_canSave || fileFormat.canSaveTo())
                    && (!_canLoad || fileFormat.canLoadFrom())) {
                if (newestFileFormat == null)
                    newestFileFormat = fileFormat;
                else if (fileFormat.getMajorFormatVersion() > newestFileFormat.getMajorFormatVersion()
                        || (fileFormat.getMajorFormatVersion() == newestFileFormat.getMajorFormatVersion()
                        && fileFormat.getMinorFormatVersion() > newestFileFormat.getMinorFormatVersion()))
                    newestFileFormat = fileFormat;
            }
        }


        if (newestFileFormat != null) {
            return newestFileFormat;
        } else {
            return currentLoadedProjectFormat;
        }
    }


    public Vector<FileFormat<?>> getFormats() {
        return formats;
    }

    public boolean save(T _toSerialize, String filePath) {
        try {
            // Only IOException is turned into a false result; any other exception propagates to
            // the caller.
            FileFormat<T> newestFormat = (FileFormat<T>) getNewestFileFormat(typeClass);
            newestFormat.saveFile(_toSerialize, filePath);
            return true;
        } catch (IOException _e) {
            Logging.logException("failed to save: ", _e);
            return false;
        }
    }


    /**
     * Loads project-Object from given File-Path
     * the file has to be recognized by a FileFormat supported for loading
     * if applicable FileFormat is LocationHolder --> sets Location of project
     *
     * @param _filePath Path to Project FIle
     * @return Project. May be null if anything failed
     */
    @Nullable
    public T load(String _filePath) {
        FileFormat<T> fmtApplicable = null;

        File fileToLoad = new File(_filePath);

        if (!fileToLoad.exists()) {
            Logging.error("project file does not exist: " + _filePath);
            return null;
        }

        if (formats != null && !formats.isEmpty()) {
            // The loop does not stop at the first match, so when several loadable formats
            // recognise the file, the last one in vector order is used.
            for (FileFormat fmt : formats) {
                if (fmt.canLoadFrom()) {
                    if (fmt.isOfFormat(fileToLoad))
                        fmtApplicable = fmt;
                }
            }
        }

        if (fmtApplicable == null) {
            Logging.error("No Applicable File Format to load given filePath");
            return null;
        }

        try {
            // The location is set before loadFile runs, so the format already knows the file's
            // location while it loads.
            if (fmtApplicable instanceof LocationHolder) {
                ((LocationHolder) fmtApplicable).setLocation(fileToLoad);
            }
            T loadedObject = fmtApplicable.loadFile(_filePath);

            // A null result leaves currentLoadedProjectFormat unchanged, so later suffix matching
            // still refers to the previous successful load.
            if (loadedObject != null) {
                currentLoadedProjectFormat = fmtApplicable;
                return loadedObject;
            } else {
                Logger.getRootLogger().error("Empty object in load");
                return null;
            }
        } catch (Exception e) {
            // Every exception thrown while loading is logged and turned into null, again without
            // changing the current format.
            Logging.logException("loading failed: ", e);
            return null;
        }
    }
}
