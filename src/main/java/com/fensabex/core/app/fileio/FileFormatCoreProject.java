/*
 * Binds FileFormat to Project objects with the core base type, the project suffix and the project
 * magic, and leaves format type, versions and serialization to subclasses. Before a save it stamps
 * the application version, carries the old archive over and blanks each WorkflowUnit's wfd_ port.
 * After the archive is written it points the project at the new file, adds file assets under
 * media/ and lets each WorkflowUnit save its workflow data. After a load it names the project from
 * its file and makes it the application's current project.
 */
package com.fensabex.core.app.fileio;

import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Asset;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.builtin.WorkflowUnit;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Core project format. Saving copies the existing project archive to the target first, so that the
 * entries and media already in it are kept; the save fails when that copy fails.
 */
public abstract class FileFormatCoreProject extends FileFormat<Project> {
    public FileFormatCoreProject() {
        super(Project.class);
    }

    @Override
    public FileFormat.BaseType getBaseType() {
        return FileFormat.BaseType.CORE;
    }

    @Override
    public String getSuffix() {
        return FILE_SUFFIX_PROJECT;
    }

    @Override
    public String getFileMagic() {
        return FILE_MAGIC;
    }

    @Override
    protected void setObjectDataBeforeSave(Project _project, File _file) throws IOException {
        _project.setOncoreVersion(OnCoreApplicationBase.onCoreVersionString);

        File projLocation = _project.getLocation();
        if (projLocation != null) {
            // Copies only when the project already has an existing file that differs from the
            // target, as in a save to a new path; saving over the same file copies nothing.
            if (
                    !Objects.equals(projLocation.getAbsolutePath(), _file.getAbsolutePath())
                            && projLocation.exists()
            ) {
                // A failed delete is only logged, and the copy below is still attempted.
                if (_file.exists()) {
                    try {
                        FileUtils.forceDelete(_file);
                    } catch (IOException e) {
                        Logging.logException("could not delete project file. ", e);
                    }
                }
                try {
                    FileUtils.copyFile(projLocation, _file);
                } catch (IOException e) {
                    Logging.logException("cold not copy original project: ", e);
                    throw e;
                }

            }
        }

        // clean up old WorkflowData if present

        _project.getWorkflows().forEach(_workflow -> {
            _workflow.getUnitsReference().forEach(_unit -> {
                if (_unit instanceof WorkflowUnit) {
                    // Blanked before serialize runs, so the payload holds an empty wfd_ value.
                    // Units without that port are logged and skipped.
                    Port<?> port = ((WorkflowUnit) _unit).getPortWithId("wfd_");
                    if (port != null) {
                        port.setStringValue("");
                    } else {
                        Logging.error("could not get port");
                    }
                }
            });
        });
    }

    @Override
    protected void setObjectDataAfterFileSave(Project _project, File _file) {
        _project.setLocation(_file);
        _project.setDirty(false);

        // Uses Untitled only when the file is null.
        String projectName = "Untitled";
        if (_file != null)
            projectName = com.fensabex.core.lib.FileUtils.getNameOfFile(_file.getAbsolutePath());

        _project.setName(projectName);

        OCZipFile zipfile = new OCZipFile(_project.getLocation());

        for (Asset<?> asset : _project.getAssets()) {
            if (asset.isFile() && asset.getOrigin() != null && asset.getOrigin().exists()) {
                boolean res = zipfile.putFile("media/" + asset.getName(), asset.getOrigin());
                if (res) {
                    // Clearing the origin makes later saves skip this asset, because the check
                    // above requires a non-null origin.
                    asset.setOrigin(null); // file is now in the right location
                } else {
                    Logging.error("could not put file into zip: " + asset.getName());
                }
            } else {
                // An asset whose origin file is missing is logged and keeps its origin. A non-file
                // asset without an origin passes silently.
                if (asset.getOrigin() != null && !asset.getOrigin().exists()) {
                    Logging.error("file does not exist: " + asset.getOrigin().getAbsolutePath());
                }
            }
        }

        // Runs last, after the archive and its media entries exist.
        _project.getWorkflows().forEach(_workflow -> {
            _workflow.getUnitsReference().forEach(_unit -> {
                if (_unit instanceof WorkflowUnit) {
                    ((WorkflowUnit) _unit).saveWorkflowData();
                }
            });
        });
    }

    @Override
    protected void afterObjectLoad(Project _project, File _file) {
        _project.setLocation(_file);

        String projectName = "Untitled";
        if (_file != null)
            projectName = com.fensabex.core.lib.FileUtils.getNameOfFile(_file.getAbsolutePath());

        _project.setName(projectName);
        _project.setDirty(false);

        // Makes the loaded project the application's current project. loadFile reaches this only
        // after a successful deserialize.
        OnCoreApplicationBase.onCoreInstance().setProject(_project);
    }

}
