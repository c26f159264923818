package com.fensabex.core.lib;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassUtils {
  
  
  /**
   * Void maps to Void.TYPE, which is itself primitive, so void maps to void, not to Void.class.
   */
  private static final Map<Class<?>, Class<?>> primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();
  static {
    primitiveWrapperMap.put(Boolean.TYPE, Boolean.class);
    primitiveWrapperMap.put(Byte.TYPE, Byte.class);
    primitiveWrapperMap.put(Character.TYPE, Character.class);
    primitiveWrapperMap.put(Short.TYPE, Short.class);
    primitiveWrapperMap.put(Integer.TYPE, Integer.class);
    primitiveWrapperMap.put(Long.TYPE, Long.class);
    primitiveWrapperMap.put(Double.TYPE, Double.class);
    primitiveWrapperMap.put(Float.TYPE, Float.class);
    primitiveWrapperMap.put(Void.TYPE, Void.TYPE);
  }
  /**
   * Non-primitive classes and null are returned unchanged.
   */
  public static Class<?> primitiveToWrapper(Class<?> _cls) {
    Class<?> convertedClass = _cls;
    if (_cls != null && _cls.isPrimitive()) {
        convertedClass = primitiveWrapperMap.get(_cls);
    }
    return convertedClass;
  }
  
  
  /**
   * check if given class implements the given interface
   * Note: interfaces of superclasses are included in this
   */
  public static boolean implementsInterface(Class<?> _class, String _interface) {
    // Only the classes' own getInterfaces are looked at, so each superclass is checked by
    // recursion below; matching is by fully qualified name.
    Class<?>[] ifcs = _class.getInterfaces();
    for (Class<?> cls : ifcs) {
      if (cls.getName().equals(_interface)) {
        return true;
      } 
      // Also walks interfaces extended by this interface, recursively.
      Class<?>[] super_ifaces = cls.getInterfaces();
      for (Class<?> sfc : super_ifaces) {
          if (sfc.getName().equals(_interface)) {
              return true;
          } else if (implementsInterface(sfc, _interface)){
              return true;
          }
      }
    }
    // Recurses up to Object, whose superclass is null.
    if (_class.getSuperclass() != null) {
      return implementsInterface(_class.getSuperclass(), _interface);
    }
    return false;
  }
  
  
  /**
   * Scans through all methods of the class and returns the list of methods with the requested annotation.
   * 
   * @param _class
   * the class to scan
   * @param _annotation
   * the requested annotation
   * @param _inherited
   * whether to scan also all superclasses or not
   * @return
   * a list of Method objects of annotated methods
   */
  public static List<Method> getAnnotatedMethods(Class<?> _class, Class<? extends Annotation> _annotation, boolean _inherited) {
    List<Method> methods = new ArrayList<Method>();
    
    Class<?> clazz = _class;
    // Methods declared on Object are never scanned; private and non-public methods are included.
    while(clazz != null && clazz != Object.class) {
      List<Method> allMethods = new ArrayList<>(Arrays.asList(clazz.getDeclaredMethods()));
      for (Method method : allMethods) {
        if (method.isAnnotationPresent(_annotation)) {
          methods.add(method);
        }
      }
      // Without _inherited only _class itself is scanned.
      if(!_inherited) break;
      clazz = clazz.getSuperclass();
    }
    
    return methods;
  }
}
