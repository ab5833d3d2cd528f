/*
 * Calls getMobileDataEnabled on the system ConnectivityManager through a cached reflective lookup,
 * using one shared instance.
 */
package com.sec.android.app.safetyassurance.reflector;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public class ConnectivityManagerReflector extends BaseReflector {
    static protected ConnectivityManagerReflector sThisInstance;
    private static ConnectivityManager mConnectivityManager;
    
    static public ConnectivityManagerReflector getInstance(Context context) {
        // Only the first context is used; later calls return the existing instance without reading
        // theirs.
        if (sThisInstance == null) {
            sThisInstance = new ConnectivityManagerReflector(context);
        }
        return sThisInstance;
    }
    
    public ConnectivityManagerReflector(Context context) {
        super();
        mClassName = "android.net.ConnectivityManager";
        mConnectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }
    
    /**
     *  Method: getMobileDataEnabled()
     *  Called through reflection on the ConnectivityManager instance.
     */
    public boolean getMobileDataEnabled() {
        Method method = getMethod("getMobileDataEnabled");
        // The result is cast to Boolean and unboxed, so a null return from the invocation throws
        // NullPointerException.
        return (Boolean) MethodReflector.invoke(mConnectivityManager, method);
    }
}
