package com.veldaro.sdk.ad.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Reflection over the ad networks' SDKs used by the splash, under the names the splash calls: the
 * same steps as {@link com.veldaro.sdk.ad.util.ReflectUtils}. A failing step logs and gives null.
 */
public class ReflectUtils extends com.veldaro.sdk.ad.util.ReflectUtils {

    public static Class<?> findClass(String name) {
        return classForName(name);
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        return getMethod(cls, name, parameterTypes);
    }

    public static Constructor<?> findConstructor(Class<?> cls, Class<?>... parameterTypes) {
        return getConstructor(cls, parameterTypes);
    }

    public static Object createProxy(Class<?> listenerClass, InvocationHandler handler) {
        return newProxy(listenerClass, handler);
    }

    /** Calls the no-argument method methodName on args[index] and gives its result as text. */
    public static String invokeOnElement(Object[] args, int index, String methodName) {
        return invokeOnArgument(args, index, methodName);
    }

    /** The value of a static int constant; 0 when it cannot be read. */
    public static int getStaticField(Class<?> cls, String fieldName) {
        return getStaticInt(cls, fieldName);
    }
}
