package com.veldaro.sdk.ad.d;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Stand-in for the veldaro ad SDK's lookup of third-party SDK classes by hidden names (shrunk
 * package, not in the project, served by no registry). It decodes no name and finds no class, so
 * nothing is looked up or invoked.
 */
public class ReflectUtils {

    public static Class<?> findClass(String hiddenName) {
        return null;
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        return null;
    }

    public static Object invokeMethod(Object target, Method method, Object... args) {
        return null;
    }

    public static Object createProxy(Class<?> listenerClass, InvocationHandler handler) {
        return null;
    }
}
