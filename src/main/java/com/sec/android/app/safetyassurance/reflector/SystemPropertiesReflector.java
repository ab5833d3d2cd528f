package com.sec.android.app.safetyassurance.reflector;

import java.lang.reflect.Method;

public class SystemPropertiesReflector extends BaseReflector {
    static protected SystemPropertiesReflector sThisInstance;

    static public SystemPropertiesReflector getInstance() {
        if (sThisInstance == null) {
            sThisInstance = new SystemPropertiesReflector();
        }
        return sThisInstance;
    }
    
    public SystemPropertiesReflector() {
        super();
        mClassName = "android.os.SystemProperties";
    }
    
    /**
     * Get the value for the given key.
     */
    public static String get(String key) {
        // The one-argument and two-argument forms are cached under separate keys.
        Method method = getInstance().getMethod("get", String.class);
        
        return (String)MethodReflector.invokeStatic(method, key);
    }
    
    /**
     * Get the value for the given key, with a default value.
     */
    public static String get(String key, String def) {
        Method method = getInstance().getMethod("get", String.class, String.class);

        return (String)MethodReflector.invokeStatic(method, key, def);
    }

    /**
     * Get the value for the given key, and return as an integer.
     * @param key the key to lookup
     * @param def a default value to return
     */
    public static int getInt(String key, int def) {
        // Integer.TYPE matches the primitive int parameter; Integer.class would match a different
        // signature.
        Method method = getInstance().getMethod("getInt", String.class, Integer.TYPE);

        // def is boxed for the reflective call. A null result throws when it is unboxed to int.
        return (Integer)MethodReflector.invokeStatic(method, key, def);
    }
}
