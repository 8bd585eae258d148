/*
 * Finds the concrete class given as a generic type argument in a class's superclass declaration,
 * either by position or by the first argument assignable to a base class. If the direct superclass
 * is not generic, the search moves one level up each time until a generic superclass or Object's
 * null superclass is reached.
 */
package net.fentalio.framework.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtils
{
    @Deprecated
    public static <T> Class<T> getActualParameterizedType(Object calleeObj, int index)
    {
        return getActualParameterizedType(calleeObj.getClass(), index);
    }

    @Deprecated
    public static <T> Class<T> getActualParameterizedType(Class<?> calleeObjClass, int index)
    {
        // Only the declared superclass is inspected, not interfaces; for class Foo extends
        // Bar<String, Integer>, index 1 yields Integer.
        Type type = calleeObjClass.getGenericSuperclass();
        if(type == null){return null;}
        if(type instanceof ParameterizedType)
        {
            Type[] typeArguments = ((ParameterizedType)type).getActualTypeArguments();
            // An argument that is itself a type variable or a parameterized type such as
            // List<String> is not a Class, so null is returned for it.
            if(typeArguments.length > 0 && typeArguments[index] instanceof Class)
            {
                return (Class<T>) typeArguments[index];
            }
        }
        else if(type instanceof Class<?>)//父类未声明泛型参数时,往上多找一级
        {
            return getActualParameterizedType((Class<?>)type, index);
        }
        // A generic superclass without a matching argument ends the search here, without climbing
        // further.
        return null;
    }
    
    public static <T> Class<T> getActualParameterizedType(Object calleeObj, Class<?> baseClass)
    {
        return getActualParameterizedType(calleeObj.getClass(), baseClass);
    }
    public static <T> Class<T> getActualParameterizedType(Class<?> calleeObjClass, Class<?> baseClass)
    {
        Type type = calleeObjClass.getGenericSuperclass();
        if(type == null){return null;}
        if(type instanceof ParameterizedType)
        {
            Type[] typeArguments = ((ParameterizedType)type).getActualTypeArguments();
            for(Type nextType : typeArguments)
            {
                if(nextType instanceof Class)
                {
                    // Returns the first argument assignable to baseClass; for Bar<String, Integer>
                    // with baseClass Number, this yields Integer.
                    if(baseClass.isAssignableFrom((Class<?>)nextType))
                    {
                        return (Class<T>)nextType;
                    }
                }
            }
        }
        else if(type instanceof Class<?>)//父类未声明泛型参数时,往上多找一级
        {
            return getActualParameterizedType((Class<?>)type, baseClass);
        }
        return null;
    }
}
