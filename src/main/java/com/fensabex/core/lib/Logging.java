/*
 * Wraps the log4j root logger in static level methods. Each method prefixes the message with one
 * dash per level of a shared trace-indent counter and passes it, with any units, to LogItemUnits.
 * A static flag gates trace output, and logUnitPorts builds a one-line summary of a unit's
 * non-trigger ports in a shared StringBuilder before tracing it. Level names map to integer
 * indices through levelNames, which setFileAppenderLevel uses to change the threshold of the
 * appender named "file". Exceptions are turned into stack-trace text and logged as errors, and
 * notifications are forwarded to Notifications.
 */
package com.fensabex.core.lib;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

@SuppressWarnings("unused")
public class Logging {

    /**
     * These are indices into levelNames, so INFO=0 gives "info" and TRACE=5 gives "trace";
     * MAX_LEVELS is 6, the array's length.
     */
    public static final int             INFO                = 0,
                                        DEBUG               = 1,
                                        WARN                = 2,
                                        ERROR               = 3,
                                        FATAL               = 4,
                                        TRACE               = 5,
                                        MAX_LEVELS          = 6;

    /**
     * abbreviate caps a port value at 40 characters in total, with the cut text ending in "...".
     */
    private static final int            MAX_PORT_VALUE_LENGTH = 40;

    /**
     * This is the appender name looked up on the root logger; setFileAppenderLevel casts the
     * result to FileAppender.
     */
    private static final String         FILE_APPENDER       = "file";

    /**
     * It gates trace(String, Unit...) and logUnitPorts(Unit, String); trace(String, Throwable)
     * ignores it.
     */
    private static boolean              traceEnabled        = true;

    /**
     * All callers share this depth; getIndentString turns it into that many dashes, so 3 gives
     * "---".
     */
    private static int                  traceIndent         = 0;

    /**
     * logUnitPorts(Unit, String) clears this buffer with setLength(0) before each summary, so the
     * private overload only appends to a line its caller has started.
     */
    private static final StringBuilder  logLine             = new StringBuilder(2048);

    public static synchronized void resetTraceIndent() {
        traceIndent = 0;
    }

    public static synchronized void incTraceIndent() {
        traceIndent += 1;
    }

    /**
     * Clamping means a decrement with no matching increment leaves the depth at 0 instead of going
     * negative.
     */
    public static synchronized void decTraceIndent() {
        traceIndent -= 1;
        if (traceIndent < 0) {
            traceIndent = 0;
        }
    }

    /**
     * Out-of-range indices, such as the -1 that levelIndex returns for unknown names, throw
     * instead of returning null.
     */
    public static String levelName(final int _index) {
        if (_index >= 0 && _index < levelNames.length) {
            return levelNames[_index];
        }
        throw new IndexOutOfBoundsException("bad level index:" + _index);

    }

    /**
     * Only the input is lowercased, so "WARN" gives 2 while an unknown name gives -1; a null name
     * throws from toLowerCase.
     */
    public static int levelIndex(final String _level) {
        String lvl = _level.toLowerCase();
        for (int i = 0; i < levelNames.length; ++i) {
            if (levelNames[i].equals(lvl)) {
                return i;
            }
        }
        return -1;
    }

    private static Logger getRootLogger() {
        return Logger.getRootLogger();
    }

    private static synchronized String getIndentString() {
        // A depth of 0 or less gives an empty prefix.
        return traceIndent <= 0 ? "" : org.apache.commons.lang3.StringUtils.repeat( '-', traceIndent);
    }

    public static void info(final String _msg, final Unit... _units) {
        getRootLogger().info(new LogItemUnits(Level.INFO.toString(), getIndentString() + _msg, _units));
    }

    /**
     * Passing (Unit) null makes the varargs array hold one null element rather than be empty; the
     * other single-argument overloads do the same.
     */
    public static void info(final String _msg) {
        info(_msg, (Unit) null);
    }

    public static void debug(final String _msg, final Unit... _units) {
        getRootLogger().debug(new LogItemUnits(Level.DEBUG.toString(), getIndentString() + _msg, _units));
    }

    public static void debug(final String _msg) {
        debug(_msg, (Unit) null);
    }

    public static void error(final String _err, final Unit... _units) {
        getRootLogger().error(new LogItemUnits(Level.ERROR.toString(), getIndentString() + _err, _units));
    }

    public static void error(final String _err) {
        // A null or empty message is replaced by a fixed placeholder, so the error line is never
        // blank.
        if ((_err == null) || _err.isEmpty()) {
            error("Unknown error, please debug!", (Unit) null);
        } else {
            error(_err, (Unit) null);
        }
    }

    public static void warn(final String _err, final Unit... _units) {
        getRootLogger().warn(new LogItemUnits(Level.WARN.toString(), getIndentString() + _err, _units));
    }

    public static void warn(final String _err) {
        warn(_err, (Unit) null);
    }

    public static void fatal(final String _err, final Unit... _units) {
        getRootLogger().fatal(new LogItemUnits(Level.FATAL.toString(), getIndentString() + _err, _units));
    }

    public static void fatal(final String _err) {
        fatal(_err, (Unit) null);
    }

    public static void trace(final String _msg, final Unit... _units) {
        if (traceEnabled) {
            getRootLogger().trace(new LogItemUnits(Level.TRACE.toString(), getIndentString() + _msg, _units));
        }
    }

    public static void trace(final String _msg) {
        trace(_msg, (Unit) null);
    }

    /**
     * This overload skips both the traceEnabled check and the indentation and hands the throwable
     * straight to log4j.
     */
    public static void trace(final String _msg, final Throwable e) {
        getRootLogger().trace(_msg, e);
    }

    /**
     * It goes through logException, so the stack trace is logged at error level.
     */
    public static void traceAndPrint(final String msg, final Throwable e) {
        logException(msg, e);
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static void setTraceEnabled(final boolean _set) {
        traceEnabled = _set;
    }

    public static void toggleTraceEnabled() {
        setTraceEnabled( !traceEnabled);
    }

    private static List<Port<?>> getUnitPortsToLog(final Iterable<Port<?>> _whichPorts) {
        List<Port<?>> logPorts = new ArrayList<>();
        for (Port<?> p : _whichPorts) {
            // Ports reporting isTrigger are left out of the summary.
            if ( !p.isTrigger()) {
                logPorts.add(p);
            }
        }
        return logPorts;
    }

    private static void logUnitPorts(final List<Port<?>> _ports) {
        int size = _ports.size();
        for (int i = 0; i < size; ++i) {
            final Port<?> p = _ports.get(i);
            logLine.append(p.getName()).append(" = ");
            logLine.append(formatVariableValue(p));
            // The separator goes only between entries, so three ports give "a = 1, b = 2, c = 3".
            if (i < _ports.size() - 1) {
                logLine.append(", ");
            }
        }
    }

    public static String formatVariableValue(final Variable<?> _variable) {
        final Object val_obj = _variable.getValue();
        if (null != val_obj) {
            // A long toString is shortened here; a null value prints as the word null.
            return org.apache.commons.lang3.StringUtils.abbreviate(val_obj.toString(), MAX_PORT_VALUE_LENGTH);
        }
        return "null";
    }

    public static void logUnitPorts(final Unit _unit, final String _prefix) {
        // It returns before building anything when tracing is off.
        if ( !traceEnabled) {
            return;
        }
        List<Port<?>> i_ports = getUnitPortsToLog(_unit.getInputPorts());
        List<Port<?>> o_ports = getUnitPortsToLog(_unit.getOutputPorts());

        logLine.setLength(0); // clear
        logLine.append(_prefix);

        // A unit with no non-trigger ports is traced as the bare prefix, with no parentheses.
        if (i_ports.isEmpty() && o_ports.isEmpty()) {
            trace(logLine.toString());
            return;
        }

        logLine.append("(");
        logUnitPorts(i_ports);

        // With inputs and outputs the line reads "Add(a = 1 -> sum = 3)"; with no outputs the
        // arrow is dropped, giving "Add(a = 1)".
        if ( !o_ports.isEmpty()) {
            logLine.append(" -> ");
            logUnitPorts(o_ports);
        }
        logLine.append(")");
        trace(logLine.toString());
    }

    public static void logException(final Throwable _e) {
        logException("", _e);
    }

    public static void logException(final String _prefix, final Throwable _e) {
        // StringWriter.close declares IOException, which is why the catch below is needed.
        try (StringWriter sw = new StringWriter()) {
            _e.printStackTrace(new PrintWriter(sw));
            // An empty prefix logs the trace alone, otherwise the line reads "prefix -> trace"; a
            // null prefix throws.
            if (_prefix.isEmpty()) {
                error(sw.toString());
            } else {
                error(_prefix + " -> " + sw);
            }
        } catch (IOException ignore) {
        }
    }

    public static void notify(final String _title, final String _message) {
        // Single spaces fill the subtitle and sound fields.
        notify(_title, _message, " ", " ");
    }

    public static void notify(final String _title, final String _message, final String _subtitle, final String _sound) {
        Notifications.notify(_title, _message, _subtitle, _sound);
    }

    private static void setFileAppenderLevel(final @Nonnull Priority _newLevel) {
        // If the root logger has no appender named "file", the null result makes getThreshold
        // throw.
        FileAppender appender = (FileAppender) getRootLogger().getAppender(FILE_APPENDER);
        Priority level = appender.getThreshold();

        // The threshold is changed, and an info line logged, only when the level really differs.
        if ( !_newLevel.equals(level)) {
            appender.setThreshold(_newLevel);
            info("log file level set to: " + _newLevel);
        }
    }

    public static void setFileAppenderLevel(final String _newLevel) {
        int index = levelIndex(_newLevel);
        // Unknown names, for which levelIndex returns -1, change nothing and log nothing.
        if (index != -1) {
            switch (index) {
            case INFO:
                setFileAppenderLevel(Level.INFO);
                break;
            case DEBUG:
                setFileAppenderLevel(Level.DEBUG);
                break;
            case WARN:
                setFileAppenderLevel(Level.WARN);
                break;
            case ERROR:
                setFileAppenderLevel(Level.ERROR);
                break;
            case FATAL:
                setFileAppenderLevel(Level.FATAL);
                break;
            case TRACE:
                setFileAppenderLevel(Level.TRACE);
                break;
            default:
                fatal("invalid log level: " + _newLevel);
                break;
            }

        }
    }

    /**
     * The order must match the integer constants above; levelIndex compares against these
     * lowercase entries.
     */
    public static final String [] levelNames = { "info", "debug", "warn", "error", "fatal", "trace" };

}
