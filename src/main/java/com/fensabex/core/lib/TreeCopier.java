package com.fensabex.core.lib;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * FileVisitor that copies the tree it walks from a source folder into a target folder. With keep,
 * the source folder itself is created inside the target; otherwise only its content is copied.
 */
public class TreeCopier extends SimpleFileVisitor<Path> {

    private final Path source;
    private final Path target;

    public TreeCopier(Path _source, Path _target, boolean _keep) {
        source = _source;
        // With keep, source /a/data and target /b copy into /b/data.
        target = _keep ? _target.resolve(_source.getFileName().toString()) : _target;
    }

    private Path targetOf(Path _path) {
        // Relative part as text, so it resolves even when both paths belong to different file
        // systems; /a/data/x/y.txt maps to /b/data/x/y.txt.
        return target.resolve(source.relativize(_path).toString());
    }

    @Override
    public FileVisitResult preVisitDirectory(Path _dir, BasicFileAttributes _attrs) throws IOException {
        // No error when the folder exists, so copying into an existing tree works.
        Files.createDirectories(targetOf(_dir));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path _file, BasicFileAttributes _attrs) throws IOException {
        // Files already in the target are overwritten and times and attributes are kept; folders
        // get no copied attributes.
        Files.copy(_file, targetOf(_file), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        return FileVisitResult.CONTINUE;
    }
}
