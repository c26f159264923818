/*
 * Saves and loads projects in format version 2.1, with the JSON text encoded as UTF-8 bytes.
 * serialize and deserialize go through OCPJSONCoreSerializerDeserializer; deserialize passes along
 * the location set earlier by setLocation. After a save, setObjectDataAfterFileSave rewrites the
 * zip archive: it removes entries matching the listed layout patterns and re-adds media found
 * under each folder that holds a project.json at the archive's top-level "media/" path.
 */
package com.fensabex.core.app.fileio;

import com.google.common.base.Charsets;
import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.workflow.model.LocationHolder;
import com.fensabex.core.workflow.model.Project;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public class OCPV2FormatCoreProject extends FileFormatCoreProject implements LocationHolder {
    
    public static String getFileSuffix() {
        return FILE_SUFFIX_PROJECT;
    }
    
    /**
     * Built once in the constructor and shared by every save and load through this instance.
     */
    private final OCPCoreSerializerDeserializer<String> format;
    /**
     * Stays null until setLocation is called; deserialize passes it to resolveToNew unchanged.
     */
    private File location;

    public OCPV2FormatCoreProject() {
        this.format = new OCPJSONCoreSerializerDeserializer();
    }

    public int getMajorFormatVersion() {
        return 2;
    }
    public int getMinorFormatVersion() {
        return 1;
    }
    public String getFormatType() {
        return OCPJSONCoreSerializerDeserializer.FORMAT;
    }
    public boolean canLoadFrom() {
        return true;
    }
    public boolean canSaveTo() {
        return true;
    }

    /**
     * UTF-8 here must match the decoding in deserialize.
     */
    protected byte[] serialize(Project _project) {
        String projectData = this.format.serializeProject(_project);
        return projectData.getBytes(Charsets.UTF_8);
    }

    /**
     * Set the location before calling this, since the resolved project receives whatever location
     * is stored at that moment.
     */
    public Project deserialize(byte[] _projectToLoad) {
        return this.format.deserializeProject(new String(_projectToLoad, Charsets.UTF_8), this.location);
    }
    public void closeFile() {

    }

    /**
     * Scans the archive twice after the base class has finished: first to collect project folders
     * and entries to drop, then once per folder to relocate media. The collected additions and
     * removals are applied at the end.
     */
    protected void setObjectDataAfterFileSave(Project _objectToSave, File _file) {
        super.setObjectDataAfterFileSave(_objectToSave, _file);
        OCZipFile zipfile = new OCZipFile(_file);
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<ZipEntrySource> filesToAdd = new ArrayList<>();
        ArrayList<String> filesToRemove = new ArrayList<>();

        // File name without its extension; for example "demo.zip" gives "demo", and any entry
        // whose path starts with that text is removed.
        String basename = FilenameUtils.getBaseName(_file.getName());

        ZipUtil.iterate(_file, (in, zipEntry) -> {
            // The first path segment of a project.json entry names a project folder; for example
            // "demo/project.json" adds "demo". The project.json entry itself is also removed.
            if (zipEntry.getName().endsWith("project.json") ) {
                String fn = zipEntry.getName().split("/")[0];
                if (fn != null && !fn.isEmpty()) {
                    folders.add(fn);
                }
                filesToRemove.add(zipEntry.getName());
            }
            if (zipEntry.getName().startsWith(basename) || zipEntry.getName().endsWith("version")) {
                filesToRemove.add(zipEntry.getName());
            }
            // Core and UI JSON and version entries nested in any folder are removed as well.
            if (
                zipEntry.getName().endsWith("/core.json") ||
                zipEntry.getName().endsWith("/version.core") ||
                zipEntry.getName().endsWith("/ui.json") ||
                zipEntry.getName().endsWith("/version.ui")
            ) {
                filesToRemove.add(zipEntry.getName());
            }
        });

        for (String folder: folders){
            ZipUtil.iterate(_file, (in, zipEntry) -> {
                // Matches media paths under the folder with either a single or a double slash.
                if (zipEntry.getName().startsWith(folder + "/" + "media") || zipEntry.getName().startsWith(folder + "//" + "media")) {
                    String baseName = FileUtils.getNameOfFile(zipEntry.getName());
                    String ext = FileUtils.getFileExtension(zipEntry.getName());

                    // The entry's content is fetched through OCZipFile as a file, which becomes
                    // the source of the new entry named "media/" plus the name from getNameOfFile,
                    // a dot and the extension; the old path is queued for removal.
                    File tempFile = zipfile.getFile(zipEntry.getName());
                    filesToRemove.add(zipEntry.getName());
                    filesToAdd.add(new FileSource("media/" + baseName + "." + ext, tempFile));

                }
            });
        }

        // Additions run before removals; each guard skips the archive update when its list is
        // empty.
        if (!filesToAdd.isEmpty()) {
            ZipUtil.addEntries(_file, filesToAdd.toArray(new ZipEntrySource[filesToAdd.size()]));
        }
        if (!filesToRemove.isEmpty()) {
            ZipUtil.removeEntries(_file, filesToRemove.toArray(new String[filesToRemove.size()]));
        }
    }

    /**
     * Must be called before deserialize for the loaded project to receive a location.
     */
    public void setLocation(File _location) {
        this.location = _location;
    }

    public File getLocation() {
        return this.location;
    }
}
