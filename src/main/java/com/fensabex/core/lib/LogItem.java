package com.fensabex.core.lib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The LogItem is a log entry telling
 * about the date and time of a message and its importance.
 */
public class LogItem<T> {

    /** The default format of the date to be displayed. */
    public static final String DEFAULT_FORMAT_STR = "MMM dd,yyyy HH\\:mm\\:ss";
    
    /** The date at which the log item is created. */
    private Date date = new Date(System.currentTimeMillis());
    
    /** The formatted date. */
    private String dateString;
    
    /** The description of the severity for a log item. */
    private final String level;
    
    /** The log message. */
    private final String message;
    
    /** The value represented by a <code>LogItem</code>. */
    final protected T value;
    
    /**
     * Creates an instance of a <code>LogItem</code> without a severity level.
     * @param _message the message to be associated with a <code>LogItem</code>
     */
    public LogItem(String _message) {
    	this(null, _message, null);
    }
    
    /**
     * Creates an instance of a <code>LogItem</code> without a severity level.
     * @param _message the message to be associated with a <code>LogItem</code>
     * @param _value the value to be associated with a <code>LogItem</code>
     */
    public LogItem(String _message, T _value) {
    	this(null, _message, _value);
    }

    /**
     * Creates an instance of a <code>LogItem</code>.
     * @param _level the severity level for a <code>LogItem</code>
     * @param _message the message to be associated with a <code>LogItem</code>
     */
    public LogItem(String _level, String _message) {
    	this(_level, _message, null);
    }
    
    /**
     * Creates an instance of a <code>LogItem</code>.
     * @param _level the severity level for a <code>LogItem</code>
     * @param _message the message to be associated with a <code>LogItem</code>
     * @param _val the value to be associated with a <code>LogItem</code>
     */
    public LogItem(String _level, String _message, T _val) {
    	level = _level;
    	message = _message;
    	value = _val;
    }
    
    /**
     * Formats the date with the given format and keeps the result.
     * @param _dateFormat the format to use
     * @return date as <code>String</code>
     */
    public String formatDate(DateFormat _dateFormat) {
    	// Overwrites any earlier cached string, so getDate afterwards returns this format.
    	dateString = _dateFormat.format(date);
        return (dateString);
    }
    
    /**
     * Returns the date as <code>String</code>, formatted with the default date format if not yet formatted.
     * @return date as <code>String</code>
     */
    public String getDate() {
    	// Formats lazily with the default pattern only on first use; the escaped colons are
    	// printed as plain ":".
    	if (dateString == null)
            formatDate(new SimpleDateFormat(DEFAULT_FORMAT_STR));
        return (dateString);
    }
    
    /**
     * Returns the severity level of a <code>LogItem</code>.
     * @return the severity level of a <code>LogItem</code>
     */
    public String getLevel() {
        return (level);
    }

    /**
     * Returns the message of a <code>LogItem</code>.
     * @return the message of a <code>LogItem</code>
     */
    public String getMessage() {
    	return (message);
    }
    
    /**
     * Returns the value represented by a <code>LogItem</code>.
     * @return the value represented by a <code>LogItem</code>
     */
    public T getValue() {
    	return (value);
    }
    
    /**
     * Returns the message of a <code>LogItem</code>.
     * @return the message of a <code>LogItem</code>
     */
    @Override
    public String toString() {
    	return (message);
    }
}
