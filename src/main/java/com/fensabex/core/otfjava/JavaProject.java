/*
 * Compiles Java source in memory and loads the result without writing any class files.
 * compileCode() compiles the given class together with every registered dependency against the
 * running class path, with the output redirected into a byte map. A successful compile installs a
 * new ProjectClassLoader over that map. findClass() and invokeMain() then load and run classes
 * through that loader, so compileCode() must succeed before they can be used. Subclasses supply
 * the package, which sets the source file paths the compiler sees.
 */
package com.fensabex.core.otfjava;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Java source compiled on the fly: the source of one class in the package of the subclass, plus
 * helper sources it depends on, compiled in memory against the running class path and loaded by a
 * class loader of this project's own.
 */
public abstract class JavaProject implements ScriptProject {

    private final String className;
    private final String sourceCode;
    /**
     * Dependencies keep their insertion order, and adding the same class name again replaces the
     * earlier source.
     */
    private final Map<String, String> dependencies = new LinkedHashMap<>();
    /**
     * Null until the first successful compile; a failed compile keeps the previous loader.
     */
    private ClassLoader classLoader = null;

    public JavaProject(String _className, String _sourceCode) {
        className = _className;
        sourceCode = _sourceCode;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getSourceCode() {
        return sourceCode;
    }

    public abstract String getPackageName();

    /**
     * Adds a helper source that is compiled together with the project's own class.
     */
    public void addDependency(String _className, String _sourceCode) {
        dependencies.put(_className, _sourceCode);
    }

    /**
     * Compiles the arguments rather than the stored className and sourceCode, and always adds
     * every registered dependency.
     */
    public ScriptCompilerResult compileCode(String _className, String _sourceCode) {
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // A runtime that ships without javac returns null here, and the result reports failure
        // with no diagnostics.
        if (compiler == null) {
            return new ScriptCompilerResult(false, "no Java compiler in this runtime", diagnostics.getDiagnostics());
        }

        List<JavaFileObject> sources = new ArrayList<>();
        sources.add(new SourceFile(_className, _sourceCode));
        dependencies.forEach((name, source) -> sources.add(new SourceFile(name, source)));

        Map<String, byte[]> compiled = new HashMap<>();
        StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
        // Every class file javac writes, including nested or anonymous classes such as Foo$1, goes
        // into the compiled map under its binary name.
        JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(standard) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location _location, String _name, JavaFileObject.Kind _kind, FileObject _sibling) {
                return new ClassFile(_name, compiled);
            }
        };
        // The class path lets the script use the application's own classes; -proc:none turns off
        // annotation processing.
        List<String> options = List.of("-classpath", runningClassPath(), "-proc:none");
        boolean success = compiler.getTask(null, fileManager, diagnostics, options, null, sources).call();
        try {
            fileManager.close();
        } catch (IOException e) {
            // nothing to release for in-memory files
        }

        if (success) {
            // The parent is this class's loader, and a ClassLoader asks its parent first, so a
            // class already on the class path wins over a compiled class with the same name.
            classLoader = new ProjectClassLoader(compiled, JavaProject.class.getClassLoader());
        }
        String message = success ? "compiled " + _className : "compilation of " + _className + " failed";
        return new ScriptCompilerResult(success, message, diagnostics.getDiagnostics());
    }

    public Class<?> findClass(String _name) throws ClassNotFoundException {
        if (classLoader == null) {
            throw new ClassNotFoundException(_name + " (not compiled)");
        }
        // Passing true runs the class's static initializers when it is loaded.
        return Class.forName(_name, true, classLoader);
    }

    /**
     * Runs the class's static main(String[]); an int result is handed back, a void main counts as 0.
     */
    public int invokeMain(String _name) throws Exception {
        Method main = findClass(_name).getMethod("main", String[].class);
        // The cast makes the empty array the single argument rather than a varargs list; the
        // receiver is null because main is static, and a void main returns null, which becomes 0.
        Object result = main.invoke(null, (Object) new String[0]);
        return (result instanceof Integer) ? (Integer) result : 0;
    }

    /**
     * The class path of the running program, with the jars that a jar's manifest names, since a
     * program started with "java -jar" or a manifest-only jar lists its libraries there.
     */
    private static String runningClassPath() {
        Set<String> entries = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            addClassPathEntry(new File(entry), entries);
        }
        return String.join(File.pathSeparator, entries);
    }

    private static void addClassPathEntry(File _entry, Set<String> _entries) {
        // Order matters: a path that does not exist is skipped, a path already in the set stops
        // here (which also ends cycles between manifests), and a directory is added but not opened
        // as a jar.
        if (!_entry.exists() || !_entries.add(_entry.getAbsolutePath()) || !_entry.isFile()) {
            return;
        }
        try (JarFile jar = new JarFile(_entry)) {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath == null) {
                return;
            }
            // Class-Path entries are separated by spaces and resolved against the jar's own
            // location; for example, lib/a.jar inside /opt/app/app.jar resolves to
            // /opt/app/lib/a.jar.
            for (String item : classPath.trim().split("\\s+")) {
                URI uri = _entry.toURI().resolve(item);
                // An entry whose URI has a scheme other than file is tried as a plain local path.
                addClassPathEntry("file".equals(uri.getScheme()) ? new File(uri) : new File(item), _entries);
            }
        } catch (IOException | IllegalArgumentException e) {
            // not a jar, or a manifest entry that names no file: nothing more to add
        }
    }

    private class SourceFile extends SimpleJavaFileObject {
        private final String source;

        SourceFile(String _className, String _source) {
            super(URI.create("string:///" + getPackageName().replace('.', '/') + "/" + _className + Kind.SOURCE.extension), Kind.SOURCE);
            source = _source;
        }

        @Override
        public CharSequence getCharContent(boolean _ignoreEncodingErrors) {
            return source;
        }
    }

    private static class ClassFile extends SimpleJavaFileObject {
        private final String name;
        private final Map<String, byte[]> target;

        ClassFile(String _name, Map<String, byte[]> _target) {
            super(URI.create("bytes:///" + _name.replace('.', '/') + Kind.CLASS.extension), Kind.CLASS);
            name = _name;
            target = _target;
        }

        @Override
        public OutputStream openOutputStream() {
            return new ByteArrayOutputStream() {
                @Override
                public void close() {
                    // The bytes reach the map only when the stream is closed, which javac does
                    // after it writes each class.
                    target.put(name, toByteArray());
                }
            };
        }
    }

    private static class ProjectClassLoader extends ClassLoader {
        private final Map<String, byte[]> classBytes;

        ProjectClassLoader(Map<String, byte[]> _classBytes, ClassLoader _parent) {
            super(_parent);
            classBytes = _classBytes;
        }

        @Override
        protected Class<?> findClass(String _name) throws ClassNotFoundException {
            // Only classes in this compile's output are defined here; any other name fails with
            // ClassNotFoundException.
            byte[] bytes = classBytes.get(_name);
            if (bytes == null) {
                throw new ClassNotFoundException(_name);
            }
            return defineClass(_name, bytes, 0, bytes.length);
        }
    }
}
