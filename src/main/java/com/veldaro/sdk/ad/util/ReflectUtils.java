package com.veldaro.sdk.ad.util;

import com.veldaro.sdk.core.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reflection over the ad networks' SDKs, which the app may or may not contain. A failing step logs
 * and gives null (0 for getStaticInt), so an absent SDK fails the load rather than the app.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    public static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            LogUtils.i(TAG, "class not found: " + name);
            return null;
        }
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (Throwable e) {
            LogUtils.i(TAG, "method not found: " + name);
            return null;
        }
    }

    /** target is ignored for static methods, so the class itself may be passed. */
    public static Object invoke(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Throwable e) {
            LogUtils.i(TAG, "invoke failed: " + e);
            return null;
        }
    }

    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... parameterTypes) {
        try {
            return cls.getConstructor(parameterTypes);
        } catch (Throwable e) {
            LogUtils.i(TAG, "constructor not found: " + e);
            return null;
        }
    }

    public static Object newInstance(Constructor<?> constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (Throwable e) {
            LogUtils.i(TAG, "new instance failed: " + e);
            return null;
        }
    }

    public static Object newProxy(Class<?> listenerClass, InvocationHandler handler) {
        try {
            return Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, handler);
        } catch (Throwable e) {
            LogUtils.i(TAG, "proxy failed: " + e);
            return null;
        }
    }

    /** Calls the no-argument method methodName on args[index] and gives its result as text. */
    public static String invokeOnArgument(Object[] args, int index, String methodName) {
        if (args == null || index >= args.length || args[index] == null) {
            return null;
        }
        Object result = invoke(args[index], getMethod(args[index].getClass(), methodName));
        return result == null ? null : String.valueOf(result);
    }

    public static int getStaticInt(Class<?> cls, String fieldName) {
        try {
            return cls.getField(fieldName).getInt(null);
        } catch (Throwable e) {
            LogUtils.i(TAG, "field not found: " + fieldName);
            return 0;
        }
    }
}
