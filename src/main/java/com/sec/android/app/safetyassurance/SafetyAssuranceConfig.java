/*
 * Stores the app's lifecycle state, a set of saved connectivity and location values, the
 * disclaimer flag and the reminder start time in the default SharedPreferences, each through a
 * static get/set pair. Every setter writes with commit, so the value is on disk before the call
 * returns. Only the app-state pair locks on the class object, and setAppState also copies whether
 * the app is idle into the system setting block_emergency_message when featureSupportNewUX is on.
 * isWorkingAppState classifies a state code without reading storage.
 */
package com.sec.android.app.safetyassurance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.secutil.Log;

public class SafetyAssuranceConfig {

    private static final String TAG = "SafetyAssuranceConfig";

    private static final String PREF_STATE_APP = "pref_state_app";
    private static final String PREF_STATE_MOBILE = "pref_state_mobile";
    private static final String PREF_STATE_MOBILE_INROAMING = "pref_state_mobile_inroaming";
    private static final String PREF_STATE_WIFI = "pref_state_wifi";
    private static final String PREF_STATE_GPS = "pref_state_gps";
    private static final String PREF_STATE_AGPS = "pref_state_agps";
    private static final String PREF_STATE_NETWORKPROVIDER = "pref_state_networkprovider";
    private static final String PREF_STATE_LOCATIONMODE = "pref_state_locationmode";
    private static final String PREF_AGREED_DISCLAIMER = "pref_agreed_disclaimer";
    private static final String PREF_TRIGGER_TIME = "pref_trigger_time";   //save time of reminder started
    /**
     * Values already saved are found only under this exact key text, so editing the string would
     * make existing settings read back as false.
     */
    private static final String PREF_STATE_NETWORK_RESTRICTION = "pref_state_netwrok_restriction";

    //APP / APP internal status used data
    public static final int APPSTATE_NONEVALUE = -1;
    /**
     * These codes are what PREF_STATE_APP holds; isWorkingAppState treats 0, 2, 3, 4 and 6 as
     * working and 1, 5, 7 and -1 as waiting.
     */
    public static final int APPSTATE_ONDESTROY = 0;
    public static final int APPSTATE_WAITTRIGGER = 1;
    public static final int APPSTATE_PRESERVICE = 2;
    public static final int APPSTATE_STARTSERVICE = 3;
    public static final int APPSTATE_RESTARTSERVICE = 4;
    public static final int APPSTATE_WAITFIRSTALARM = 5;
    public static final int APPSTATE_ONALARM = 6;
    public static final int APPSTATE_WAITNEXTALARM = 7;
    /**
     * Returns 0 when no start time has been saved, so callers see 0 rather than an error before
     * the first setReminderStartedTime.
     */
    public static long getReminderStartedTime(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getLong(PREF_TRIGGER_TIME, 0L);
    }
    /**
     * Commits synchronously, so a following getReminderStartedTime through the default preferences
     * sees the new time.
     */
    public static void setReminderStartedTime(Context context, long time ) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putLong(PREF_TRIGGER_TIME, time);
        editprefs.commit();
    }
    /**
     * Locks on the class, the same lock setAppState holds, so a read cannot land between that
     * method's preference write and its system-setting update. With nothing stored the result is
     * APPSTATE_WAITTRIGGER, so a fresh install reads as waiting.
     */
    public static int getAppState(Context context){
        synchronized(SafetyAssuranceConfig.class) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int state = sharedPrefs.getInt(PREF_STATE_APP, APPSTATE_WAITTRIGGER);
            Log.d(TAG, "getAppState : " + state);
            return state;
        }
    }
    /**
     * The preference is committed before the system setting is changed, and both happen under the
     * class lock shared with getAppState.
     */
    public static void setAppState(Context context, int nState ) {
        synchronized(SafetyAssuranceConfig.class) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editprefs = sharedPrefs.edit();
            editprefs.putInt(PREF_STATE_APP, nState);
            editprefs.commit();

            // Under the new UX the system setting mirrors the state: WAITTRIGGER (1) or NONEVALUE
            // (-1) write 0 and any other code writes 1, so setAppState(ctx, APPSTATE_STARTSERVICE)
            // writes 1 and setAppState(ctx, APPSTATE_WAITTRIGGER) writes 0. Without the feature
            // the setting is not touched.
            if(SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                if(nState == APPSTATE_WAITTRIGGER || nState == APPSTATE_NONEVALUE) {
                    Settings.System.putInt(context.getContentResolver(), "block_emergency_message", 0);
                } else {
                    Settings.System.putInt(context.getContentResolver(), "block_emergency_message", 1);
                }
            }

            Log.d(TAG, "setAppState : " + nState);
        }
    }
    /**
     * Pure classification of a state code; any value outside the listed constants falls to default
     * and returns false, so 5 (WAITFIRSTALARM) gives false and 6 (ONALARM) gives true.
     */
    public static boolean isWorkingAppState(int nState){
        boolean bResult = false;
        switch(nState) {
            case APPSTATE_ONDESTROY:
            case APPSTATE_PRESERVICE:
            case APPSTATE_STARTSERVICE:
            case APPSTATE_RESTARTSERVICE:
            case APPSTATE_ONALARM:
                bResult = true;
                break;
            case APPSTATE_WAITTRIGGER:
            case APPSTATE_WAITFIRSTALARM:
            case APPSTATE_WAITNEXTALARM:
            case APPSTATE_NONEVALUE:
            default:
                bResult = false;
                break;
        }
        return bResult;
    }

    /**
     * Each saved boolean below reads back false until its setter has stored a value, and the
     * setters are not synchronized, so concurrent writes to one key keep whichever commit finishes
     * last.
     */
    public static boolean getStateMobile(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_MOBILE, false);
    }
    /**
     * Stores the flag under PREF_STATE_MOBILE; the roaming variant below uses its own key, so the
     * two are set and read independently.
     */
    public static void setStateMobile(Context context, boolean on){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_MOBILE, on);
        editprefs.commit();
    }
    public static boolean getStateMobileInRoaming(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_MOBILE_INROAMING, false);
    }
    public static void setStateMobileInRoaming(Context context, boolean on){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_MOBILE_INROAMING, on);
        editprefs.commit();
    }
    public static boolean getStateWIFI(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_WIFI, false);
    }
    public static void setStateWIFI(Context context, boolean on ){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_WIFI, on);
        editprefs.commit();
    }
    public static boolean getStateGPS(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_GPS, false);
    }
    public static void setStateGPS(Context context, boolean on ){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_GPS, on);
        editprefs.commit();
    }
    public static boolean getStateAGPS(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_AGPS, false);
    }

    public static void setStateAGPS(Context context, boolean on ){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_AGPS, on);
        editprefs.commit();
    }

    public static boolean getStateNetworkProvider(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_NETWORKPROVIDER, false);
    }
    public static void setStateNetworkProvider(Context context, boolean on ){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_NETWORKPROVIDER, on);
        editprefs.commit();
    }

    /**
     * The saved location mode defaults to 0 when nothing is stored; the value is kept as given,
     * with no range check.
     */
    public static int getStateLocationMode(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt(PREF_STATE_LOCATIONMODE, 0);
    }
    public static void setStateLocationMode(Context context, int mode ){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putInt(PREF_STATE_LOCATIONMODE, mode);
        editprefs.commit();
    }

    /**
     * Reports false until setFinishDisclaimer(context, true) has been committed, and a later call
     * with false clears it again.
     */
    public static boolean getFinishDisclaimer(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_AGREED_DISCLAIMER, false);
    }
    public static void setFinishDisclaimer(Context context, boolean on){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_AGREED_DISCLAIMER, on);
        editprefs.commit();
    }
    /**
     * Defaults to false when no network-restriction value has been saved.
     */
    public static boolean getStateNetworkRestriction(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_STATE_NETWORK_RESTRICTION, false);
    }
    public static void setStateNetworkRestriction(Context context, boolean on){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editprefs = sharedPrefs.edit();
        editprefs.putBoolean(PREF_STATE_NETWORK_RESTRICTION, on);
        editprefs.commit();
    }
}
