/*
 * Reads port parameter annotations by reflection without knowing their concrete type: any
 * annotation whose type carries OCParamAnnotation counts as one, and its name, isInput or isOutput
 * member is looked up by name among the type's declared methods and invoked. Callers pass either
 * an annotation or an annotated element; a missing member raises ReflectiveOperationException.
 */
package com.fensabex.core.workflow.model.port.param;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Objects;

public enum PortParams
{
    /**
     * An enum with no constants, so the type only holds static helpers and can never be
     * instantiated.
     */
    ;
    private static final String NAME_MEMBER = "name";
    private static final String INPUT_MEMBER = "isInput";
    private static final String OUTPUT_MEMBER = "isOutput";

    private static final Object[] nullArgs = null;

    public static String name(Annotation annotation) throws ReflectiveOperationException
    {
        return String.valueOf(invokeAnnotatedMethod(annotation, NAME_MEMBER));
    }

    public static boolean isAnnotatedAsInput(AnnotatedElement portField) throws ReflectiveOperationException
    {
        return (Boolean) invokePortParamMethod(portField, INPUT_MEMBER);
    }

    public static boolean isAnnotatedAsOutput(AnnotatedElement portField) throws ReflectiveOperationException
    {
        return (Boolean) invokePortParamMethod(portField, OUTPUT_MEMBER);
    }

    private static Object invokeAnnotatedMethod(Annotation annotation, String name) throws ReflectiveOperationException
    {
        return findAnnotationMethod(annotation, name).invoke(annotation, nullArgs);
    }

    private static Method findAnnotationMethod(Annotation annotation, String name) throws ReflectiveOperationException
    {
        Class<? extends Annotation> type = annotation.annotationType();
        for (Method method : type.getDeclaredMethods())
        {
            if (Objects.equals(method.getName(), name))
                return method;
        }
        throw new ReflectiveOperationException(name + " not found!");
    }

    private static Object invokePortParamMethod(AnnotatedElement portField, String name) throws ReflectiveOperationException
    {
        for (Annotation ann : portField.getAnnotations())
        {
            // Only the first marked annotation in getAnnotations order is consulted; an element
            // with none counts as neither input nor output.
            if (isPortParamAnnotation(ann))
                return invokeAnnotatedMethod(ann, name);
        }
        return false;
    }

    public static boolean isPortParamAnnotation(Annotation annotation)
    {
        return annotation.annotationType().getAnnotation(OCParamAnnotation.class) != null;
    }
}
