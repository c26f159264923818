package com.fensabex.core.workflow.model.port.factory;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.plugin.PluginEntry;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.PortIdentifier;
import com.fensabex.core.workflow.model.PortPlugin;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.port.ImagePort;
import com.fensabex.core.workflow.model.port.TimecodePort;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.ByteBufferPortParam;
import com.fensabex.core.workflow.model.port.param.CustomPortParam;
import com.fensabex.core.workflow.model.port.param.DoublePortParam;
import com.fensabex.core.workflow.model.port.param.ImagePortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.LongPortParam;
import com.fensabex.core.workflow.model.port.param.PortParams;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.port.param.StructurePortParam;
import com.fensabex.core.workflow.model.port.param.TimecodePortParam;
import com.fensabex.core.workflow.model.port.param.TriggerPortParam;
import com.fensabex.core.workflow.model.port.param.URLPortParam;

import java.awt.Color;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Delegates port creation to different {@link PortCreator} implementations based on a given port parameter
 * annotation, port type or value object, depending on the type of port creation needed. Value objects without a
 * dedicated creator fall back to the any-port creator.
 *
 * @see PortCreator Implementation of specific port creation behavior.
 */
public
enum PortFactory {
	/**
	 * An enum with no constants cannot be instantiated, so every member of this holder is static
	 * and reached through the type name.
	 */
	;

	/**
	 * Keyed by identifier, but every lookup below scans the keys for a matching uid, so each
	 * lookup costs time linear in the number of registered ports. Two identifiers sharing a uid
	 * both stay in the map, and whichever the scan meets first wins.
	 */
	private static final Map<PortIdentifier, PortPlugin<?>> portRegistry;
	final static AnyPortCreator                             anyPortCreator;
	final static ArrayPortCreator                           arrayPortCreator;
	final static BooleanPortCreator                         booleanPortCreator;
	final static ByteBufferPortCreator                      byteBufferPortCreator;
	final static ColorPortCreator                           colorPortCreator;
	final static CustomPortCreator                          customPortCreator;
	final static DoublePortCreator                          doublePortCreator;
	final static ImagePortCreator                           imagePortCreator;
	final static IndexPortCreator                           indexPortCreator;
	final static IntegerPortCreator                         integerPortCreator;
	final static LongPortCreator                            longPortCreator;
	final static StringPortCreator                          stringPortCreator;
	final static StructurePortCreator                       structurePortCreator;
	final static TimecodePortCreator                        timecodePortCreator;
	final static TriggerPortCreator                         triggerPortCreator;
	final static UnitPortCreator                            unitPortCreator;
	final static URLPortCreator                             urlPortCreator;

	final static Map<Class<? extends Annotation>, PortCreator> paramCreators;
	final static Map<Long, PortCreator>                        typeCreators;
	final static Map<Class<?>, PortCreator>                    objectCreators;

	static {
		// The registry must exist before registerCorePort runs, because that method writes into
		// it; moving this line below the two registrations would throw a NullPointerException
		// during class initialisation.
		portRegistry = new HashMap<>();
		//register the ports that are always there
		registerCorePort(new TimecodePort());
		registerCorePort(new ImagePort());

		anyPortCreator = new AnyPortCreator();
		arrayPortCreator = new ArrayPortCreator();
		booleanPortCreator = new BooleanPortCreator();
		byteBufferPortCreator = new ByteBufferPortCreator();
		colorPortCreator = new ColorPortCreator();
		customPortCreator = new CustomPortCreator();
		doublePortCreator = new DoublePortCreator();
		imagePortCreator = new ImagePortCreator();
		indexPortCreator = new IndexPortCreator();
		integerPortCreator = new IntegerPortCreator();
		longPortCreator = new LongPortCreator();
		stringPortCreator = new StringPortCreator();
		structurePortCreator = new StructurePortCreator();
		timecodePortCreator = new TimecodePortCreator();
		triggerPortCreator = new TriggerPortCreator();
		unitPortCreator = new UnitPortCreator();
		urlPortCreator = new URLPortCreator();

		// Lookups use the exact annotation type, so each param annotation needs its own entry; a
		// missing entry makes createPortFromAnnotation log and return null.
		paramCreators = new HashMap<>();
		paramCreators.put(TriggerPortParam.class, triggerPortCreator);
		paramCreators.put(BooleanPortParam.class, booleanPortCreator);
		paramCreators.put(IntegerPortParam.class, integerPortCreator);
		paramCreators.put(IndexPortParam.class, indexPortCreator);
		paramCreators.put(LongPortParam.class, longPortCreator);
		paramCreators.put(DoublePortParam.class, doublePortCreator);
		paramCreators.put(StringPortParam.class, stringPortCreator);
		paramCreators.put(URLPortParam.class, urlPortCreator);
		paramCreators.put(ImagePortParam.class, imagePortCreator);
		paramCreators.put(ArrayPortParam.class, arrayPortCreator);
		paramCreators.put(AnyPortParam.class, anyPortCreator);
		paramCreators.put(StructurePortParam.class, structurePortCreator);
		paramCreators.put(ByteBufferPortParam.class, byteBufferPortCreator);
		paramCreators.put(TimecodePortParam.class, timecodePortCreator);
		paramCreators.put(CustomPortParam.class, customPortCreator);

		// TIMECODE and IMAGE have no creator here, so createPort reaches the core plugins
		// registered above through the reflective path for those types.
		typeCreators = new HashMap<>();
		typeCreators.put(VariableType.TRIGGER, triggerPortCreator);
		typeCreators.put(VariableType.BOOLEAN, booleanPortCreator);
		typeCreators.put(VariableType.INTEGER, integerPortCreator);
		typeCreators.put(VariableType.LONG, longPortCreator);
		typeCreators.put(VariableType.INDEX, indexPortCreator);
		typeCreators.put(VariableType.DOUBLE, doublePortCreator);
		typeCreators.put(VariableType.STRING, stringPortCreator);
		typeCreators.put(VariableType.URL, urlPortCreator);
		typeCreators.put(VariableType.ARRAY, arrayPortCreator);
		typeCreators.put(VariableType.COLOR, colorPortCreator);
		typeCreators.put(VariableType.ANY, anyPortCreator);
		typeCreators.put(VariableType.UNIT, unitPortCreator);
		typeCreators.put(VariableType.STRUCTURE, structurePortCreator);
		typeCreators.put(VariableType.BYTEBUFFER, byteBufferPortCreator);

		// Keys are matched against the object's exact runtime class, so subclasses miss: a
		// LinkedList or any List other than ArrayList falls through to the any-port creator. Float
		// goes to the double creator alongside Double.
		objectCreators = new HashMap<>();
		objectCreators.put(Boolean.class, booleanPortCreator);
		objectCreators.put(Integer.class, integerPortCreator);
		objectCreators.put(Long.class, longPortCreator);
		objectCreators.put(Double.class, doublePortCreator);
		objectCreators.put(Float.class, doublePortCreator);
		objectCreators.put(String.class, stringPortCreator);
		objectCreators.put(URL.class, urlPortCreator);
		objectCreators.put(ArrayList.class, arrayPortCreator);
		objectCreators.put(Structure.class, structurePortCreator);
		objectCreators.put(ByteBuffer.class, byteBufferPortCreator);
		objectCreators.put(Color.class, colorPortCreator);
	}

	/**
	 * Creates a new port based on the port type annotation and the provided unit.
	 *
	 * @param ann
	 *         Annotion to parse
	 * @param _unit
	 *         Unit to which this port belongs
	 * @return parsed port or null in case of failure
	 */
	@Nullable
	public static Port<?>createPortFromAnnotation (Annotation ann, Unit _unit) {
		// A null annotation takes the final branch, and both failure branches call
		// _unit.getName(), so a null unit throws here instead of returning null.
		if (ann != null && PortParams.isPortParamAnnotation(ann)) {

			PortCreator creator = paramCreators.get(ann.annotationType());
			if (creator != null)
				return creator.create(ann, _unit);
			Logging.fatal("Unknown Port Annotation: " + ann.annotationType() + ", unit: " + _unit.getName());
			return null;
		}
		Logging.fatal("Failed to parse port annotation, unit: " + _unit.getName());
		return null;
	}


	/**
	 * Dispatches on the value's class. A null object raises AssertionError even with assertions
	 * disabled, and a class without a dedicated creator always yields an any-port instead of null.
	 */
	@Nullable
	public static Port<?> createPortWithObject (Object _object, Unit _unit, String _name, long _uid) {
		if (_object == null)
			throw new AssertionError();

		PortCreator portCreator;
		// any ByteBuffer subclass is handled by the ByteBuffer creator
		if (_object instanceof ByteBuffer) {
			portCreator = objectCreators.get(ByteBuffer.class);
		} else {
			portCreator = objectCreators.get(_object.getClass());
		}
		if (portCreator != null){
			return portCreator.createWithObject(_unit, _name, _uid, _object);
		}
		return anyPortCreator.createWithObject(_unit, _name, _uid, _object);
	}

	/**
	 * utility to create ports of core types, as well as custom ports.
	 *
	 * @param portType
	 *         any port type the onCore knows. cores will never operate on a port type it doesn't know
	 *         about, as it doesn't know what it means then.
	 * @param unit
	 *         the unit on which you want to create said port. USE THE SAME AS YOUR CUSTOM PORT IS TIED TO, AS
	 *         UPDATING IS DONE VIA DOUBLE REFERENCE (PORT <--> UNIT) !!!
	 * @param portName
	 *         port name to create new instance with
	 * @param portUID
	 *         port uid to create new instance with
	 * @return either a new instance of said port that you can fill up yourself with a value, or null if unable to
	 * find or construct the needed port.
	 */
	@Nullable
	public static Port<?> createPort (long portType, Unit unit, String portName, long portUID) {

		// Built-in types win over plugins; a plugin registered under a uid that is also in
		// typeCreators is never reached by this method.
		PortCreator creator = typeCreators.get(portType);
		if(creator != null)
			return creator.create(unit, portName, portUID, portType);

		PortPlugin<?> portPlugin = getPortPluginByType(portType);
		if (portPlugin != null) { // port plugin registered for this type
			try { // let's see if we can actually construct a new instance of the valueClass of this port.
				Class valueClass = portPlugin.getValueClass();
				// Custom plugin ports get a fresh value from the value class's public no-arg
				// constructor; classes without one end up in the InstantiationException branch
				// below.
				Object value = valueClass.newInstance();
				try { // look whether we can find the constructor defined in PortPlugin
					// The plugin class must declare a public constructor with exactly (Unit,
					// valueClass, String, long). getConstructor matches parameter types exactly,
					// so a constructor taking a supertype of the value class is not found.
					Constructor<?> portConstructor = portPlugin.getClass()
					         .getConstructor(Unit.class, valueClass, String.class, long.class);
					try { // if yes, try to create a new instance with given values
						return (Port<?>) portConstructor.newInstance(unit, value, portName, portUID);
					} catch (InstantiationException _e) { // if any of that fails, log and return null
						Logging.logException("could not construct a new instance of custom port: " + portPlugin
						                                                                             .getPluginName() +
						                     "! ", _e);
					} catch (IllegalAccessException | InvocationTargetException _e) {
						Logging.logException(_e);
					}
				} catch (NoSuchMethodException _e) { // if any of that fails, log and return null
					Logging.logException("could not find constructor for custom port: " + portPlugin.getPluginName() +
					                     ", make sure you implement the same constructor as PortPlugin! ", _e);
				}

			} catch (InstantiationException _e) { // if any of that fails, log and return null
				Logging.logException("could not instantiate the value of custom port: " + portPlugin.getPluginName() +
				                     ", make sure you have a default constructor for your value class! ", _e);
			} catch (IllegalAccessException _e) { // if any of that fails, log and return null
				Logging.logException("could not instantiate the value of custom port: " + portPlugin.getPluginName() +
				                     ", onCore does not have access! ", _e);
			}

		} else { // no port plugin registered for this type
			Logging.error("did not get port-plugin for port: " + portName + ". make sure all plugins are loaded");
		}

		// Every failure on the plugin path is logged and ends here with null, so callers must
		// handle a null port.
		return null;
	}

	@Nullable
	private
	static PortIdentifier getPortIdentifierByType (long _portType) {
		//TODO avoid costly iteration over the whole register finding the uid again and again
		for (PortIdentifier pi : portRegistry.keySet()) {
			if (pi.getUid() == _portType)
				return pi;
		}
		return null;
	}

	@Nullable
	private
	static PortPlugin<?> getPortPluginByType (long _portType) {
		for (PortIdentifier pi : portRegistry.keySet()) {
			if (pi.getUid() == _portType)
				return portRegistry.get(pi);
		}
		return null;
	}

	/**
	 * Register a new creator for specific type annotations. If a creator for the given annotation type already
	 * exists, the new creator overwrites the old one.
	 *
	 * @param klass
	 *         unique annotation class to identify port with
	 * @param creator
	 *         creator that turns the annotated port specification into a usable {@link Port} instance.
	 */
	public static
	void registerPortCreator(Class<? extends Annotation> klass, PortCreator creator) {
		// Written straight into the shared HashMap with no locking, so registration racing with
		// port creation on other threads is not coordinated.
		paramCreators.put(klass, creator);

	}

	public static void registerTypeCreator(long type, PortCreator creator) {
		typeCreators.put(type, creator);
	}

	public static
	void registerPort (PluginEntry _plugin) {
		//todo check if portPlugin with JUID and/or PortUID already exists
		PortPlugin port = (PortPlugin) _plugin.getPlugin();
		// Plugin ports are keyed by their plugin UID together with the jar file, while core ports
		// use their port type and no jar; lookups by type compare against whichever of these ended
		// up as the identifier's uid.
		PortIdentifier ident = new PortIdentifier(port.getPluginName(), port.getPluginUID(), _plugin.getJarFile());
		portRegistry.put(ident, port);
	}

	public static void registerCorePort(PortPlugin _port){
		PortIdentifier ident = new PortIdentifier(_port.getPortName(), _port.getPortType(), null);
		portRegistry.put(ident, _port);
	}

	@Nullable
	public static
	Class getPortClassByType (long _type) {
		for (PortIdentifier pi : portRegistry.keySet())
			if (pi.getUid() == _type)
				return (portRegistry.get(pi).getValueClass());
		return null;
	}

	public static
	Map<PortIdentifier, PortPlugin<?>> getPortRegister () {
		// Returns the live map, not a copy, so callers can change the registry directly.
		return portRegistry;
	}

	/**
	 * Retrieve Variable Type (long) by Value Class of the Port
	 *
	 * @param _clazz
	 *         Value Class
	 * @return Variable Type associated with value class, or -1 if none is registered
	 */
	public static
	long getTypeFromValueClass (Class _clazz) {
		for (PortIdentifier pi : portRegistry.keySet())
			if (Objects.equals(portRegistry.get(pi).getValueClass(), _clazz))
				return pi.getType();
		// -1 is the not-found marker, so no registered port may use -1 as its type. When several
		// ports share a value class, the first one the HashMap iteration reaches is returned.
		return -1;
	}

	public static
	String getReadableNameFromType (long _type) {
		PortIdentifier portIdentifier = getPortIdentifierByType(_type);
		// Registered plugin names take precedence over the built-in readable name for the same
		// type.
		return portIdentifier != null ? portIdentifier.getName() : VariableType
		                                                                          .getReadableTypeFromVarType(_type);
	}
}
