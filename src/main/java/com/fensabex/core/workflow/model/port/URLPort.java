/*
 * Port holding a java.net.URL that also accepts text, byte buffers and other variables, turning
 * plain paths into file URLs. Text goes through setStringValue, which first tries it as a URL and
 * otherwise resolves it as a path against the owning workflow, keeping the typed text so
 * getStringValue can give it back. The valid flag, originalFilePath and originalFileProto are
 * state shared by the setters, and set and setObjectValue clear the stored path so the string form
 * follows the new URL.
 */
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.url.FileWriterURLStreamHandlerFactory;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.Workflow;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import sun.net.www.ParseUtil;

/**
 * Data with an URL.
 */
public class URLPort extends Port<URL> {

  private static final String FILE_PROTOCOL_STR = "file://";

  /**
   * False only after the three-argument constructor or a failed setByteBufferValue; reset does not
   * change it.
   */
  private boolean valid;

  /**
   * Used by setStringValue to resolve paths; taken from the unit at construction, or fetched later
   * while still null.
   */
  private Workflow workflow;
  /**
   * Text as typed when it had to be resolved as a file path; getStringValue returns it in place of
   * the URL.
   */
  private String originalFilePath;
  private boolean originalFileProto;

  /**
   * Initialize the URLStreamHandler factory used for the file writer protocol handler.
   */
  static {
    // Runs once when the class is loaded; URL accepts a single stream handler factory per JVM.
    URL.setURLStreamHandlerFactory(new FileWriterURLStreamHandlerFactory());
  }

  /**
   * Constructor for an url port.
   * 
   * @param _unit unit
   * @param _name name
   * @param _uid uid
   */
  public URLPort(final Unit _unit, final String _name, final long _uid) {
    this(_unit, _name, null, _uid);
    valid = false;
  }

  /**
   * Constructor for an url port.
   * 
   * @param _unit unit
   * @param _name name
   * @param _value value
   * @param _uid uid
   */
  public URLPort(final Unit _unit, final String _name, final URL _value, final long _uid) {
    super(_unit, _value, VariableType.URL, _name, _uid);
    valid = true;
    if (_unit != null) {
      this.workflow = _unit.getWorkflow();
    }
  }

  @Override
  public Port<URL> clone(final long _newuid) {

    // Only unit, name and URL are passed, so the copy starts with no stored path or prefix flag
    // and builds its text from the URL.
    final URLPort new_port =
        new URLPort(this.unitReference, this.getName(), this.getValue(), _newuid == 0 ? this
            .getUID() : _newuid);
    return new_port;
  }

  @Override
  public void reset() {
    this.setValue(null);
  }

  @Override
  public void setValueFrom(final Variable<?> _var) {

    // A null variable, or one of a type not listed below, leaves the port unchanged.
    if (_var == null) {
      return;
    }

    if (_var.isOfType(VariableType.URL)) {

      // Each cast assumes a variable reporting a type is an instance of the matching port class.
      this.set(((URLPort) _var).getValue());

    } else if (_var.isOfType(VariableType.STRING)) {

      this.setStringValue(_var.getStringValue());

    } else if (_var.isOfType(VariableType.BYTEBUFFER)) {

      final byte[] bytes = ByteBufferPort.getBytes(((ByteBufferPort) _var).getValue());
      // Buffer bytes are read as UTF-8 text and resolved like typed input.
      this.setStringValue(new String(bytes, Charset.forName("UTF-8")));

    } else if (_var.isOfType(VariableType.ANY)) {
      this.setObjectValue(((AnyPort) _var).get());
    }
  }

  @Override
  public ByteBuffer getByteBufferValue() {

    // Encodes the string form as UTF-8, so an unset URL yields an empty buffer.
    return ByteBuffer.wrap(this.getStringValue().getBytes(Charset.forName("UTF-8")));

  }

  @Override
  public boolean setByteBufferValue(final ByteBuffer _value) {

    try {
      valid = true;
      byte[] bytes = ByteBufferPort.getBytes(_value);
      // The text must parse as a URL on its own; no file-path resolution is tried here.
      return setValue(new URL(new String(bytes, Charset.forName("UTF-8"))));
    } catch (final MalformedURLException _e) {
      Logging.logException(_e);
      valid = false;
      return false;
    }
  }

  @Override
  public String getStringValue() {
    if (this.getValue() != null) {
      if (originalFilePath != null) {
        return originalFilePath;
      }
      // this will be used if the url was originally a file
      String protPrefix = "";
      if (originalFileProto)
        protPrefix = FILE_PROTOCOL_STR;
      try {
        URI uri = getValue().toURI();
        if (getValue().toString().startsWith(FILE_PROTOCOL_STR)) {
          return protPrefix
              + (getValue().getHost() != null ? getValue().getHost() : (getValue().getAuthority() != null ?
                  getValue().getAuthority() :""))
              + (getValue().getPath() != null ? getValue().getPath() : "");
        } else {
          return ParseUtil.decode(uri.toString());
        }
      } catch (final URISyntaxException _e) {
        Logging.logException(_e);
        // toURI fails for URLs that are not valid URIs; that case is logged and gives an empty
        // string.
        return "";
      }

    } else {
      return "";
    }
  }

  @Override
  public boolean setStringValue(String _value) {
    String url_string = ParseUtil.encodePath(ParseUtil.decode(_value));
    // Blank input returns false and leaves the value and flags unchanged.
    if (url_string.trim().isEmpty()) {
      return false;
    }

    URL url = null;
    String fileString = null;
    try {
      url = new URL(url_string);
      originalFilePath = null;
      if (url_string.startsWith(FILE_PROTOCOL_STR)) {
        originalFileProto = true;
      } else {
        originalFileProto = false;
      }
    } catch (final MalformedURLException _e) {
      if (workflow == null && unitReference != null) {
        workflow = unitReference.getWorkflow();
      }
      if (url_string.startsWith(FILE_PROTOCOL_STR)) {
        url_string = url_string.substring(FILE_PROTOCOL_STR.length());
        originalFileProto = true;
      }
      fileString = url_string;
      url_string = FILE_PROTOCOL_STR + FileUtils.checkPath(url_string, workflow);
    }
    if (url == null) {
      try {
        url = new URL(url_string);
        originalFilePath = fileString;
      } catch (final MalformedURLException _e) {
        Logging.error("could not resolve String to URL: " + _value);
        return false;
      }
    }
    valid = true;
    
    // Force-broadcast is switched on for this one setValue call and then restored, so the port's
    // own setting is unchanged afterwards.
    boolean force = isForceBroadcast();
    this.setForceBroadcast(true);
    
    boolean result = this.setValue(url);
    
    this.setForceBroadcast(force);
    
    return result;
  }

  @Override
  public boolean setObjectValue(final Object _object) {

    if (_object instanceof URL) {
      originalFilePath = null;
      valid = true;
      return this.setValue((URL) _object);
    } else if (_object instanceof String) {
      return this.setStringValue((String) _object);
    } else if (_object instanceof ByteBuffer) {
      final byte[] bytes = ByteBufferPort.getBytes((ByteBuffer) _object);
      return this.setStringValue(new String(bytes, Charset.forName("UTF-8")));
    }

    // Any other type, null included, returns false without touching the port.
    return false;
  }

  private static final long[] compatiblePortTypes = {VariableType.ANY, VariableType.STRING,
      VariableType.BYTEBUFFER, VariableType.URL};

  @Override
  public boolean isCompatible(final long _type) {
    return VariableType.isCompatible(_type, compatiblePortTypes);
  }

  @Override
  public boolean isCompatible(final Variable<?> _var) {
    if (_var != null) {
      return this.isCompatible(_var.getType());
    }
    return false;
  }

  /**
   * Returns the value
   * 
   * @return the value of the variable
   */
  @Nullable
  public URL get() {
    return this.getValue();
  }

  /**
   * Set the value and mark the port as valid.
   * 
   * @param _value the new value
   */
  public void set(@Nullable final URL _value) {
    // Clearing the stored path first makes getStringValue follow the new URL.
    originalFilePath = null;
    this.setValue(_value);
    valid = true;
  }

  public boolean isValid() {
    return valid;
  }

  @Nullable
  public String getProtocol() {
    if (this.getValue() != null) {
      return this.getValue().getProtocol();
    } else {
      return null;
    }
  }

  public InputStream getInputStream() throws IOException {
    if (this.getValue() != null) {
      // Opens a fresh stream on each call; the caller must close it.
      return this.getValue().openStream();
    } else {
      throw new IOException("no valid url");
    }
  }

}
