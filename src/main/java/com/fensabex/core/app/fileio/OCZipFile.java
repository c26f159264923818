/*
 * Reads and writes named entries in one zip archive on disk through ZipUtil. Writers create the
 * archive on the first write and after that add or replace a single entry. Readers try the exact
 * entry name, then (for bytes and existence checks) the name inside a folder named after the
 * archive's base name, then any entry whose name ends with the given name, taking the first one
 * found. String and image access are layered over the byte methods.
 */
package com.fensabex.core.app.fileio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public class OCZipFile {

    /**
     * The archive may not exist yet; every reader checks for it, and the first put creates it.
     */
    private final File file;

    public OCZipFile(File _file) {
        file = _file;
    }

    public boolean putBytes(String _name, byte[] _bytes) throws IOException {
        if (!file.exists()) {
            // With no archive yet, pack creates a new one that holds only this entry.
            ZipEntrySource[] entries = new ZipEntrySource[] {
                new ByteSource(_name, _bytes)
            };

            ZipUtil.pack(entries, file);
        } else {
            ZipEntrySource[] entries = new ZipEntrySource[] {
                new ByteSource(_name, _bytes)
            };

            // For an existing archive, an entry with the same name is replaced and all other
            // entries are kept.
            ZipUtil.addOrReplaceEntries(file, entries);
        }
        return true;
    }

    public boolean exists(String _name) throws IOException {
        if (!file.exists()) {
            return false;
        }
        if (ZipUtil.containsEntry(file, _name)) {
            return true;
        }

        // For example, archive "proj.zip" and name "data.json" give "proj/data.json".
        String entryInFolder = FilenameUtils.getBaseName(file.getName()) + "/" + _name;
        if (ZipUtil.containsEntry(file, entryInFolder)) {
            return true;
        }

        // Last fallback is a suffix match over all entries; see getAllEntries.
        ArrayList<ZipEntry> entries = getAllEntries(_name);
        return !entries.isEmpty();
    }

    @Nullable
    public byte[] getBytes(String _name) throws IOException {
        if (!file.exists()) {
            return null;
        }
        if (ZipUtil.containsEntry(file, _name)) {
            return ZipUtil.unpackEntry(file, _name);
        }

        String entryInFolder = FilenameUtils.getBaseName(file.getName()) + "/" + _name;
        if (ZipUtil.containsEntry(file, entryInFolder)) {
            return ZipUtil.unpackEntry(file, entryInFolder);
        }

        ArrayList<ZipEntry> entries = getAllEntries(_name);
        if (!entries.isEmpty()) {
            // When several entries match, the first one in iteration order wins.
            return ZipUtil.unpackEntry(file, entries.get(0).getName());
        }

        Logger.getRootLogger().error("could not find entry: " + _name);
        return null;
    }

    public boolean putFile(String _name, File _file) {
        if (!file.exists()) {
            ZipEntrySource[] entries = new ZipEntrySource[] {
                new FileSource(_name, _file)
            };

            ZipUtil.pack(entries, file);
        } else {
            ZipEntrySource[] entries = new ZipEntrySource[] {
                new FileSource(_name, _file)
            };

            ZipUtil.addOrReplaceEntries(file, entries);
        }
        return true;
    }

    @Nullable
    public File getFile(String _name) throws IOException {
        if (!file.exists()) {
            return null;
        }

        // create files in temp folder that get deleted when program shuts down

        // note: Java does not guarantee (!) that temporary files are deleted when the
        // program exits, i.e. if they stay open (somewhere as mmaped file) java can not
        // delete them.
        // should this be a problem, we would have to keep track of files we allocated
        // and delete them when we terminate (or make sure we open/close files
        // regularly)
        String baseName = FilenameUtils.getBaseName(_name);
        String ext = FilenameUtils.getExtension(_name);
        // For example, "img.png" gives a temp file named like "temp_img_<random>.png" in the
        // default temp folder.
        File tempFile = File.createTempFile("temp_" + baseName + "_", "." + ext);
        tempFile.deleteOnExit();

        // Unlike getBytes, this skips the folder lookup and goes straight from the exact name to
        // the suffix match.
        if (ZipUtil.containsEntry(file, _name)) {

            if (ZipUtil.unpackEntry(file, _name, tempFile)) {
                return tempFile;
            }
        }

        ArrayList<ZipEntry> entries = getAllEntries(_name);
        if (!entries.isEmpty()) {

            if (ZipUtil.unpackEntry(file, entries.get(0).getName(), tempFile)) {
                return tempFile;
            }
        }

        // The temp file has already been created and is still marked for deletion on exit.
        return null;
    }

    @Nullable
    public File extractFile(String _name, String _dst) {
        if (!file.exists()) {
            return null;
        }
        File dstFile = new File(_dst);
        // Only the exact entry name is tried here, and the file is written to the given
        // destination path.
        if (ZipUtil.unpackEntry(file, _name, dstFile)) {
            return dstFile;
        }
        return null;
    }

    public void putString(String _name, String _str, Charset _encoding) throws IOException {
        putBytes(_name, _str.getBytes(_encoding));
    }

    @Nullable
    public final String getAsString(String _name, Charset _encoding) {
        if (!file.exists()) {
            return null;
        }
        if (ZipUtil.containsEntry(file, _name)) {
            byte[] bytes = ZipUtil.unpackEntry(file, _name);
            // A null encoding falls back to the platform default charset.
            return _encoding != null ? new String(bytes, _encoding) : new String(bytes);
        }

        // The folder-name lookup is skipped here, as in getFile.
        ArrayList<ZipEntry> entries = getAllEntries(_name);
        if (!entries.isEmpty()) {
            byte[] bytes = ZipUtil.unpackEntry(file, entries.get(0).getName());
            return _encoding != null ? new String(bytes, _encoding) : new String(bytes);
        }

        Logger.getRootLogger().error("could not find entry: " + _name);
        return null;
    }

    @Nonnull
    private ArrayList<ZipEntry> getAllEntries(String _name) {
        ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();
        ZipUtil.iterate(file, (in, zipEntry) -> {
            // Plain string suffix test, so the name "a.json" also matches an entry "data.json".
            if (zipEntry.getName().endsWith(_name)) {
                entries.add(zipEntry);
            }
        });
        return entries;
    }

    public boolean putImage(String _name, BufferedImage _image, String _format) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ImageIO.write(_image, _format, baos);
        baos.flush();

        // The image is encoded fully in memory and then stored with the same add-or-replace rule
        // as putBytes.
        byte[] imageBytes = baos.toByteArray();

        baos.close();

        return putBytes(_name, imageBytes);
    }

    @Nonnull
    public BufferedImage getAsImage(String _name) throws IOException {
        // Uses the same three-step name lookup as getBytes.
        byte[] imageBytes = getBytes(_name);
        InputStream in = new ByteArrayInputStream(imageBytes);

        return ImageIO.read(in);
    }
}
