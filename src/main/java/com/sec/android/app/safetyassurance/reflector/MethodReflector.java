/*
 * Wraps reflection lookups and calls so that a failure comes back as null with a logged warning,
 * never as an exception. getClass, getConstructor, getMethod and getField find members. invoke and
 * getFieldValue use those members and accept the null a failed lookup returns, so a chain of calls
 * carries on and ends in null. getMethod and getField search the given class and then its
 * superclasses.
 */
package com.sec.android.app.safetyassurance.reflector;

import android.util.secutil.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for the reflectors. Each member is made accessible; a null Method or Field, or
 * any failure, gives null.
 */
public class MethodReflector {
    private static final String TAG = "Mms/MethodReflector";

    public static Class<?> getClass(String className) {
        try {
            // Catching Throwable also covers errors raised while loading or initializing the
            // class, such as ExceptionInInitializerError.
            return Class.forName(className);
        } catch (Throwable e) {
            Log.w(TAG, "getClass " + className + ": " + e);
            return null;
        }
    }

    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... params) {
        if (cls == null) {
            return null;
        }
        try {
            // Only constructors declared on cls itself are searched; there is no superclass walk,
            // unlike getMethod.
            Constructor<?> constructor = cls.getDeclaredConstructor(params);
            constructor.setAccessible(true);
            return constructor;
        } catch (Throwable e) {
            Log.w(TAG, "getConstructor " + cls.getName() + ": " + e);
            return null;
        }
    }

    /** A null params array means no parameters. Superclasses are searched too. */
    public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
        // The search starts at cls and climbs. A null cls skips the loop and logs not found. The
        // first class that declares a matching signature wins, so an override is found before the
        // method it overrides.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Throwable e) {
                // Any failure other than a missing method stops the search instead of trying
                // superclasses.
                break;
            }
        }
        Log.w(TAG, "getMethod " + name + " not found in " + cls);
        return null;
    }

    public static Object invoke(Object obj, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // Method.invoke wraps an exception from the target in InvocationTargetException. That
            // is caught like any other, so a method that throws looks the same as one that returns
            // null.
            return method.invoke(obj, args);
        } catch (Throwable e) {
            Log.w(TAG, "invoke " + method.getName() + ": " + e);
            return null;
        }
    }

    public static Object invokeStatic(Method method, Object... args) {
        // Static methods ignore the receiver, so null is passed.
        return invoke(null, method, args);
    }

    public static Field getField(Class<?> cls, String name) {
        // Same superclass walk as getMethod, for fields.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Throwable e) {
                break;
            }
        }
        Log.w(TAG, "getField " + name + " not found in " + cls);
        return null;
    }

    public static Object getFieldValue(Field field, Object obj) {
        if (field == null) {
            return null;
        }
        try {
            // Primitive values come back boxed. With a null obj only static fields can be read; an
            // instance field throws, which gives null.
            return field.get(obj);
        } catch (Throwable e) {
            Log.w(TAG, "getFieldValue " + field.getName() + ": " + e);
            return null;
        }
    }

    public static Object getFieldValue(Field field) {
        return getFieldValue(field, null);
    }
}
