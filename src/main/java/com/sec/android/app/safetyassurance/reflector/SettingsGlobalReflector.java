/*
 * Reads static constants of android.provider.Settings$Global by field name through one shared
 * reflective lookup.
 */
package com.sec.android.app.safetyassurance.reflector;

public class SettingsGlobalReflector extends BaseReflector {
    static protected SettingsGlobalReflector sThisInstance;

    static public SettingsGlobalReflector getInstance() {
        if (sThisInstance == null) {
            sThisInstance = new SettingsGlobalReflector();
        }
        return sThisInstance;
    }
    
    public SettingsGlobalReflector() {
        super();
        mClassName = "android.provider.Settings$Global";
    }
    
    public String ASSISTED_GPS_ENABLED(){
        // Goes through the shared instance rather than this one, so the field cache used is always
        // the singleton's.
        return (String)getInstance().getValue("ASSISTED_GPS_ENABLED");
    }
    
}
