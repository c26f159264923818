/*
 * Holds the result of one script compilation: a success flag, a short message, and the compiler's
 * diagnostics as they were collected. formatDiagnostic() turns one diagnostic into a single line
 * built from its kind, the short file name, the line number and the message in the default locale.
 */
package com.fensabex.core.otfjava;

import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

/**
 * The outcome of compiling a script: whether it succeeded, a message and the compiler's
 * diagnostics.
 */
public class ScriptCompilerResult {

    private final boolean success;
    private final String message;
    private final List<Diagnostic<? extends JavaFileObject>> diagnostics;

    public ScriptCompilerResult(boolean _success, String _message, List<Diagnostic<? extends JavaFileObject>> _diagnostics) {
        success = _success;
        message = _message;
        diagnostics = _diagnostics;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Diagnostic<? extends JavaFileObject>> getDiagnostics() {
        return diagnostics;
    }

    /**
     * For example "ERROR Foo.java:12: cannot find symbol".
     */
    public String formatDiagnostic(Diagnostic<?> _diagnostic) {
        String source = "";
        if (_diagnostic.getSource() instanceof JavaFileObject) {
            source = ((JavaFileObject) _diagnostic.getSource()).getName();
            source = source.substring(source.lastIndexOf('/') + 1);
        }
        return _diagnostic.getKind() + " " + source + ":" + _diagnostic.getLineNumber() + ": "
                + _diagnostic.getMessage(Locale.getDefault());
    }
}
