/*
 * Looks up a class by name at run time and hands out its constructors, methods and fields, caching
 * each lookup in a per-kind map keyed by a signature string. A subclass sets mClassName in its
 * constructor. The class is loaded on the first isSupportClass call, which also creates the three
 * maps. Each getter calls isSupportClass first and returns null when the class is absent. The
 * invoke and getValue helpers pass what the getters return on to MethodReflector.
 */
package com.sec.android.app.safetyassurance.reflector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BaseReflector {
    private static final String TAG = "Mms/BaseReflect";
    
    /**
     * Set once a load has been attempted, whether or not the class was found, so a missing class
     * is not looked up again.
     */
    protected boolean mLoaded = false;
    protected String mClassName = "BaseReflect";
    protected Class<?> mClass;
    protected HashMap<String, Constructor<?>> mConstructorMap;
    protected HashMap<String, Method> mMethodMap;
    protected HashMap<String, Field> mFieldMap;
    
    protected Class<?> getOwnClass() {
        Class<?> ret = null;
        if (mLoaded) {
            ret = mClass;
        } else {
            if (mClass == null) {
                mClass = MethodReflector.getClass(mClassName);
                mLoaded = true;
            }
            ret = mClass;
        }
        return ret;
    }
    
    /**
     * The maps are created only in the same call that first loads the class. If getOwnClass ran
     * earlier on its own, mLoaded is already true and the maps stay null, so the first load must
     * go through here.
     */
    public boolean isSupportClass() {
        if (!mLoaded) {
            getOwnClass();
            if (mClass != null) {
                mConstructorMap = new HashMap<String, Constructor<?>>();
                mMethodMap = new HashMap<String, Method>();
                mFieldMap = new HashMap<String, Field>();
            }
        }
        return mClass != null;
    }
    
    public Constructor<?> getConstructor(Class<?>... params) {
        Constructor<?> constructor = null;

        if (!isSupportClass()) {
            return null;
        }

        String cacheKey = null;
        if (params == null) {
            // A null params array keys the entry by the class string alone, the same key the
            // no-argument getConstructor() uses.
            cacheKey = getOwnClass().toString();
        } else {
            StringBuilder param = new StringBuilder();
            for (Class<?> p : params) {
                param.append(p.toString());
            }
            cacheKey = getOwnClass().toString() + "(" + param + ")";
        }
        if (mConstructorMap.containsKey(cacheKey)) {
            constructor = mConstructorMap.get(cacheKey);
        } else {
            constructor = MethodReflector.getConstructor(getOwnClass(), params);
            // A null result is cached too, so a failed lookup is answered from the map afterwards
            // without retrying.
            mConstructorMap.put(cacheKey, constructor);
        }
        return constructor;
    }
    
    public Constructor<?> getConstructor() {
        Constructor<?> constructor = null;

        if (!isSupportClass()) {
            return null;
        }
        if (mConstructorMap.containsKey(getOwnClass().toString())) {
            constructor = mConstructorMap.get(getOwnClass().toString());
        } else {
            constructor = MethodReflector.getConstructor(getOwnClass());
            mConstructorMap.put(getOwnClass().toString(), constructor);
        }
        return constructor;
    }
    
    public Method getMethod(String methodName, Class<?>... params) {
        Method method = null;
        
        if (!isSupportClass()) {
            return null;
        }
        String cacheKey = null;
        if (params == null) {
            cacheKey = methodName;
        } else {
            StringBuilder param = new StringBuilder();
            for (Class<?> p : params) {
                param.append(p.toString());
            }
            // For getMethod("get", String.class) the key is "get(class java.lang.String)". An
            // empty params array gives "get()", which is distinct from the bare name used when
            // params is null.
            cacheKey = methodName + "(" + param + ")";
        }
        if (mMethodMap.containsKey(cacheKey)) {
            method = mMethodMap.get(cacheKey);
        } else {
            method = MethodReflector.getMethod(
                    getOwnClass(), methodName, params);
            mMethodMap.put(cacheKey, method);
        }
        return method;
    }
    
    public Method getMethod(String methodName) {
        Method method = null;

        if (!isSupportClass()) {
            return null;
        }
        if (mMethodMap.containsKey(methodName)) {
            method = mMethodMap.get(methodName);
        } else {
            // Shares its cache key, the bare name, with the varargs overload called with a null
            // array, so either call may fill the entry the other reads.
            method = MethodReflector.getMethod(getOwnClass(), methodName, (Class<?>[]) null);
            mMethodMap.put(methodName, method);
        }
        return method;
    }
    
    public Object invoke(Object obj, String methodName) {
        return MethodReflector.invoke(obj, getMethod(methodName), (Object[]) null);
    }
    
    /**
     * Static counterpart of the call above: the method is found by name alone and invoked with no
     * target and no arguments.
     */
    public Object invoke(String methodName) {
        return MethodReflector.invokeStatic(getMethod(methodName), (Object[]) null);
    }
    
    public Field getField(String name) {
        Field f = null;

        if (!isSupportClass()) {
            return null;
        }
        if (mFieldMap.containsKey(name)) {
            f = mFieldMap.get(name);
        } else {
            f = MethodReflector.getField(mClass, name);
            mFieldMap.put(name, f);
        }
        return f;
    }
    
    public Object getValue(String name, Object obj) {
        return MethodReflector.getFieldValue(getField(name), obj);
    }
    
    public Object getValue(String name) {
        return MethodReflector.getFieldValue(getField(name));
    }
}
