/*
 * Carries one port's flags, type, name, uid, optional password marker and value between the model
 * and JSON. The serialization constructor decides whether a value is stored at all and passes it
 * through transformValueBeforeSerialize, which encrypts password strings and turns URL ports into
 * their string form. On the way back, resolveToNew builds a detached port, while resolveToUnit
 * finds the port with the same uid on an existing unit, creating it only for certain unit kinds,
 * and overwrites its name, password marker and value. Both paths end in
 * transformValueAfterDeserialize, which reverses the save-side transform.
 */
package com.fensabex.core.app.fileio.Reflector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Charsets;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.crypto.Crypto;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.SyntheticUnit;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.builtin.DummyUnit;
import com.fensabex.core.workflow.model.builtin.LocalVariableUnit;
import com.fensabex.core.workflow.model.builtin.PublishedInputs;
import com.fensabex.core.workflow.model.builtin.PublishedOutputs;
import com.fensabex.core.workflow.model.builtin.VariableUnit;
import com.fensabex.core.workflow.model.builtin.WorkflowUnit;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.URLPort;
import com.fensabex.core.workflow.model.port.factory.PortFactory;

public class PortReflector implements IReflectable<Port<?>> {

    /**
     * Raw port flags; resolveToUnit tests them with Port.isInput and Port.isOutput to decide
     * whether a missing port is added as an input or an output.
     */
    @JsonProperty
    public int flags;
    @JsonProperty
    public long type;
    @JsonProperty
    public String name;
    /**
     * Key used by resolveToUnit to find the existing port on a unit, and passed on when a new port
     * is created.
     */
    @JsonProperty
    public long uid;
    /**
     * Null unless the saved port was a password string port, so NON_NULL keeps it out of the JSON
     * then; values are decrypted on load only when it is true.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isPassword;
    /**
     * Left null for published inputs, wired inputs and unpublished outputs, so with NON_NULL those
     * ports carry no value key.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Object value;
    /**
     * Set by resolveToUnit and kept out of the JSON.
     */
    @JsonIgnore
    Unit unitRef;

    /**
     * default-constructor for deserialization
     */
    public PortReflector() {
    }

    /**
     * constructor for serialization
     * 
     * @param _port
     */
    public PortReflector(final Port<?> _port) {
        this();
        this.flags = _port.getFlags();
        this.type = _port.getType();
        this.name = _port.getName();
        this.uid = _port.getUID();

        if (_port.isPasswordStringPort()) {
            this.isPassword = true;
        }

        // The value is dropped for published inputs, wired inputs and unpublished outputs; for
        // example an unwired unpublished input keeps it, and so does a published output, which
        // passes both tests below.
        boolean doSetValue = true;

        if (_port.isPublished() && _port.isInput()) {
            doSetValue = false;
        }

        if ((_port.isInput() && _port.isWired()) || (_port.isOutput() && !_port.isPublished())) {
            doSetValue = false;
        }

        if (doSetValue) {
            // Password strings are stored encrypted and URL ports as their string form; any other
            // value is stored as returned by getValue.
            this.value = this.transformValueBeforeSerialize(_port, _port.getValue());
        }
    }

    @Override
    public IReflectable<?> create() {
        return new PortReflector();
    }

    @Override
    public Port<?> resolveToNew() {
        // Builds a port that belongs to no unit, from the stored type, name and uid.
        final Port<?> port = this.createInstance();

        if (this.isPassword != null && port instanceof StringPort) {
            ((StringPort) port).setIsPassword(this.isPassword);
        }

        if (port.isTrigger()) { // enable value broadcasting for trigger ports
            port.setBroadcastValueChanges(true);
        }

        // Runs after the password marker is applied, so the stored value is decoded for this port
        // type before it is set.
        port.setObjectValue(this.transformValueAfterDeserialize(port, this.value));

        return port;
    }

    @Override
    public Port<?> createInstance() {
        return PortFactory.createPort(this.type, null, this.name, this.uid);
    }

    /**
     * Applies the stored data to the matching port of an existing unit and returns it, or returns
     * null when no port can be found or created or the types differ; with _keepOriginal, ports
     * marked keep-original retain their current value.
     */
    public Port<?> resolveToUnit(final Unit _unit, final boolean _keepOriginal) {
        this.unitRef = _unit;

        Port<?> port = _unit.getPortWithId(this.uid);
        if (port == null) {
            // Only these unit kinds get a missing port created on the fly; a local variable unit
            // is excluded even though it is a VariableUnit, and a synthetic unit with a function
            // returns null without creating anything.
            if ((((_unit instanceof VariableUnit) && !(_unit instanceof LocalVariableUnit))
                    || _unit instanceof PublishedInputs || _unit instanceof PublishedOutputs
                    || _unit instanceof DummyUnit || _unit instanceof SyntheticUnit)) {
                // if we deserialize a port which is not present on the set variable. create it
                // (dynamically)

                if (_unit instanceof SyntheticUnit && ((SyntheticUnit) _unit).getFunction() != null) {
                    // Do nothing, in successful case
                    return null;
                }

                // If the flags mark neither input nor output, no port is created and the null
                // check below returns null.
                if (Port.isInput(this.flags)) {
                    port = this.createInstance();
                    _unit.addInput(port);
                } else if (Port.isOutput(this.flags)) {
                    port = this.createInstance();
                    _unit.addOutput(port);
                }
                // Runs after the new port is added, whichever direction it had.
                _unit.checkPortCollisions();
            } else {

                if (!(_unit instanceof WorkflowUnit)) { // hide this message for workflowunit, its
                                                        // inputs/outputs are added during runtime
                    Logging.debug("resolving port: " + this.name + ". port not found in unit: " + _unit.getUnitName(),
                            _unit);
                }
                return null;
            }
        }

        if (port == null) {
            return null;
        }

        // Checked before the name is set, so a mismatched port is left untouched.
        if (port.getType() != this.type) {
            Logging.error("resolving port to unitport: type mismatch", _unit);
            return null;
        }

        // set values is done at the end since the types can be different
        port.setName(this.name);

        if (this.isPassword != null && port instanceof StringPort) {
            ((StringPort) port).setIsPassword(this.isPassword);
        }

        // Trigger ports, and keep-original ports when asked, keep their current value; only their
        // name and password marker have changed.
        if (this.type == VariableType.TRIGGER || (port.isKeepOriginal() && _keepOriginal)) {
            return port;
        }

        port.setObjectValue(this.transformValueAfterDeserialize(port, this.value));
        return port;
    }

    /**
     * Produces what goes into the JSON value: encrypted password text, the URL string, or _value
     * unchanged.
     */
    public Object transformValueBeforeSerialize(final Port<?> _port, final Object _value) {

        if (_port.isPasswordStringPort()) {

            // Encryption applies only to a non-empty password on an unwired input or a published
            // output; other password ports return _value as is.
            if (!((StringPort) _port).get().isEmpty()) {
                if ((_port.isInput() && !_port.isWired()) ||
                        (_port.isPublished() && _port.isOutput())) {
                    final byte[] input = ((StringPort) _port).get().getBytes(Charsets.UTF_8);
                    if (input.length == 0) {
                        return _value;
                    }
                    try {
                        final byte[] encrypted = Crypto.encrypt(input);
                        // A null result from encryption falls back to the plain value, as does an
                        // exception after it is logged.
                        if (encrypted == null) {
                            return _value;
                        }
                        return new String(encrypted, Charsets.UTF_8);
                    } catch (final Exception e) {
                        Logging.error("Could not encrypt password Port! Saving as plain-text.");
                    }
                }
            }

        } else if (_port instanceof URLPort) {
            // URL ports are saved as their string form rather than the parsed value.
            return _port.getStringValue();

        }
        return _value;

    }

    /**
     * Reverses transformValueBeforeSerialize: URL strings are parsed by the port, and encrypted
     * password text is decrypted.
     */
    public Object transformValueAfterDeserialize(final Port<?> _port, final Object _value) {
        if (_port instanceof URLPort && _value != null) {
            // The stored string is applied first; the parsed value read back is what gets set. A
            // port saved without a value (a wired input) keeps none.
            _port.setStringValue((String) _value); // set real baseURL
            return ((URLPort) _port).get(); // return interpreted Value

        } else if (this.isPassword != null && this.isPassword && (_value instanceof String
                && !((String) _value).isEmpty())) {

            // Reached only when the password marker is true and the value is a non-empty string.
            final byte[] input = ((String) _value).getBytes(Charsets.UTF_8);
            try {

                // A null result or an IllegalArgumentException keeps the stored text as is, while
                // any other failure replaces the value with an empty string.
                final byte[] decrypted = Crypto.decrypt(input);
                if (decrypted == null) {
                    return _value;
                }
                return new String(decrypted, Charsets.UTF_8);
            } catch (final IllegalArgumentException e) {
                return _value;
            } catch (final Exception e) {
                Logging.error("Could not decrypt password Port! Setting empty String for: " + _port.getName());
                return "";
            }

        }

        return _value; // the retrieved one
    }
}
