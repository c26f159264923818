/*
 * Maps variable type codes, each a long packed from a four-character string by FourCC, to readable
 * names and to the port or unit class that carries each type. The codes are static constants
 * computed when the class loads. The static block then fills readableNames and classMap from them,
 * which works because the constants are declared above the block. getTypeFromClass goes the other
 * way, from a Java class to a code, first through readableNames and then through PortFactory.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.ClassUtils;
import com.fensabex.core.lib.FourCC;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.ByteBufferPort;
import com.fensabex.core.workflow.model.port.ColorPort;
import com.fensabex.core.workflow.model.port.DoublePort;
import com.fensabex.core.workflow.model.port.ImagePort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.LongPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.StructurePort;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.factory.PortFactory;
import com.fensabex.core.workflow.model.port.index.IndexPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * All Variable Types -> Port Types
 */
public enum VariableType {
  /**
   * With no constants, this enum cannot be instantiated and serves only as a holder for static
   * members.
   */
  ;

  // scalar types
  public static final long TRIGGER = varTypeFromFourCC("trig");
  public static final long BOOLEAN = varTypeFromFourCC("bool");
  public static final long INTEGER = varTypeFromFourCC("int_");
  public static final long LONG = varTypeFromFourCC("long");
  public static final long INDEX = varTypeFromFourCC("indx");
  public static final long DOUBLE = varTypeFromFourCC("doub");
  public static final long STRING = varTypeFromFourCC("str_");

  // complex types
  public static final long ARRAY = varTypeFromFourCC("arry");
  public static final long COLOR = varTypeFromFourCC("colr");
  public static final long IMAGE = varTypeFromFourCC("imag");

  // lazy type
  public static final long ANY = varTypeFromFourCC("any_");

  // reference / link types
  public static final long UNIT = varTypeFromFourCC("unit");
  public static final long STRUCTURE = varTypeFromFourCC("strc");
  public static final long BYTEBUFFER = varTypeFromFourCC("bytb");
  /**
   * OBJECT and URL have no entries in either table, so the lookups below return their fallbacks
   * for them.
   */
  public static final long OBJECT = varTypeFromFourCC("objt");
  public static final long URL = varTypeFromFourCC("url_");

  // supporting tables
  private static final Map<Long, String> readableNames;
  /**
   * Raw Class values, so getClassFromVarType returns an untyped Class.
   */
  private static final Map<Long, Class> classMap;

  static {
    readableNames = new HashMap<>();
    classMap = new HashMap<>();

    // initialize the readable variable types
    readableNames.put(TRIGGER, "Trigger");
    readableNames.put(BOOLEAN, "Boolean");
    readableNames.put(INTEGER, "Integer");
    readableNames.put(LONG, "Long");
    readableNames.put(INDEX, "Index");
    readableNames.put(DOUBLE, "Double");
    readableNames.put(STRING, "String");
    readableNames.put(ARRAY, "Array");
    readableNames.put(COLOR, "Color");
    readableNames.put(IMAGE, "Image");
    readableNames.put(ANY, "Any");

    readableNames.put(UNIT, "Unit");
    readableNames.put(STRUCTURE, "Structure");
    readableNames.put(BYTEBUFFER, "ByteBuffer");

    // initialize the name to class table
    classMap.put(TRIGGER, TriggerPort.class);
    classMap.put(BOOLEAN, BooleanPort.class);
    classMap.put(INTEGER, IntegerPort.class);
    classMap.put(LONG, LongPort.class);
    classMap.put(INDEX, IndexPort.class);
    classMap.put(DOUBLE, DoublePort.class);
    classMap.put(STRING, StringPort.class);
    classMap.put(ARRAY, ArrayPort.class);
    classMap.put(COLOR, ColorPort.class);
    classMap.put(IMAGE, ImagePort.class);
    classMap.put(ANY, AnyPort.class);

    classMap.put(UNIT, Unit.class);
    classMap.put(STRUCTURE, StructurePort.class);
    classMap.put(BYTEBUFFER, ByteBufferPort.class);
  }

  public static long varTypeFromFourCC(String _str) {
    // Both conversions delegate to FourCC; varTypeFromFourCC builds every constant above.
    return FourCC.stringToFourCC(_str);
  }

  public static String fourCCFromVarType(long _type) {
    return FourCC.fourCCToString(_type);
  }

  public static boolean isCompatible(long _type, long[] _compatibleTypes) {
    // Linear scan for an exact match; an empty array gives false.
    for (long ct : _compatibleTypes) {
      if (ct == _type) {
        return true;
      }
    }
    return false;
  }

  public static String getReadableTypeFromVarType(long _type) {
    // Codes missing from the table, such as OBJECT, get a fixed fallback string instead of null.
    String v = readableNames.get(_type);
    return v == null ? "<Unknown" : v;
  }

  public static Class getClassFromVarType(long _type) {
    // Unmapped codes resolve to Object.class, for example OBJECT or URL.
    Class c = classMap.get(_type);
    return c == null ? Object.class : c;
  }

  static long getTypeFromClass(Class _clazz) {
    // Object maps to ANY and ArrayList to ARRAY before any name matching. Only these exact classes
    // match, not subclasses.
    if (Objects.equals(_clazz, Object.class)) {
      return VariableType.ANY;
    }
    if (Objects.equals(_clazz, ArrayList.class)) {
      return VariableType.ARRAY;
    }
    if (_clazz.isPrimitive()) {
      // Primitives are boxed first. For example, int.class becomes Integer.class, whose simple
      // name "Integer" matches the readable name of INTEGER.
      _clazz = ClassUtils.primitiveToWrapper(_clazz);
    }
    String simpleName = _clazz.getSimpleName();
    // Matches the class's simple name against the readable names. Because those names are all
    // distinct, HashMap iteration order cannot change the result. For example, Unit.class yields
    // UNIT.
    for (long _longType : readableNames.keySet()) {
      if (Objects.equals(readableNames.get(_longType), simpleName)) {
        return _longType;
      }
    }
    // Classes with no matching name, such as ports or other value classes, are resolved by
    // PortFactory.
    return PortFactory.getTypeFromValueClass(_clazz);
  }
}
