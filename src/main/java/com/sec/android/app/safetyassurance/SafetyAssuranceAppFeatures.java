/*
 * Reads system properties, floating-feature strings and installed packages in init, and caches the
 * results as static booleans for region, carrier, UI and radio options. Application start calls
 * init, and the is/feature getters simply return those fields. Their values therefore reflect the
 * device as seen when init last ran, and they are field defaults before that. The emergency buzzer
 * flag is derived from two cached flags. Hovering UI support is asked of the system on each call
 * instead of being cached.
 */
package com.sec.android.app.safetyassurance;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.GeneralUtil;
import android.util.secutil.Log;

import com.samsung.android.feature.FloatingFeature;
import com.sec.android.app.safetyassurance.reflector.SystemPropertiesReflector;

public class SafetyAssuranceAppFeatures {

    private static final String TAG = "SafetyAssuranceAppFeatures";

    private static boolean mChinaDevice = false;
    private static boolean mKoreaDevice = false;
    private static boolean mUSADevice = false;
    private static boolean mVZWDevice = false;
    private static boolean mATTDevice = false;
    private static boolean mJPNDevice = false;
    private static boolean mJPNSecMessageDisable = false;
    private static boolean mDCMDevice = false;
    private static boolean mTabletDevice = false;

    private static boolean mFeatureSupportNewUX = false;
    private static boolean mFeatureRightTriggerKey = false;
    private static boolean mFeatureUpTriggerKey = false;
    private static boolean mFeatureDisableCameraOption = false;
    private static boolean mFeatureFindoSearchSettingAppEnable = false;
    private static boolean mFeatureEnableMultiSim = false;
    private static boolean mFeatureEnableDualMode = false;
    private static boolean mFeatureEnableDsdaOneChip = false;
    private static boolean mFeatureEnableDualModeGsmGsm = false;
    /**
     * The only flag that starts true; init never assigns it, so featureEnableSmartSwichBnr always
     * returns true.
     */
    private static boolean mFeatureEnableSmartSwitchBnr = true;

    /**
     * Only the China, multi-SIM and new-UX flags are assigned on both branches. The carrier,
     * country, key-position, camera, dual-mode and tablet flags are only ever set to true, so a
     * second call cannot clear them.
     */
    public static void init(Context context){
        Log.d(TAG, "init start");
        String salescode = SystemPropertiesReflector.get("ro.csc.sales_code");

        // Exact, case-sensitive match against six sales codes, while the carrier checks below
        // ignore case; a null sales code matches none of them.
        if ("CHN".equals(salescode) || "CHM".equals(salescode) || "CHU".equals(salescode) || "CHC".equals(salescode) || "LHS".equals(salescode) || "CTC".equals(salescode)){
            mChinaDevice = true;
        }

        else {
            mChinaDevice = false;
        }

        if ("VZW".equalsIgnoreCase(salescode)) {
            mVZWDevice = true;
        }

        if ("ATT".equalsIgnoreCase(salescode)) {
            mATTDevice = true;
        }

        if ("DCM".equalsIgnoreCase(salescode)){
            mDCMDevice = true;
        }

        Log.i(TAG, "mLoadAMap : " + mChinaDevice);

        // Defaults to "unknown", which matches no branch; the branches are exclusive, so at most
        // one of the Korea, JP and USA flags is set per call.
        String country_code = SystemPropertiesReflector.get("ro.csc.country_code", "unknown");
        Log.secD(TAG, "ro.csc.country_code [" + country_code + "]");

        if ("korea".equalsIgnoreCase(country_code)) {
            mKoreaDevice = true;
        }

        else if ("JP".equalsIgnoreCase(country_code)) {
            mJPNDevice = true;
            // mJPNSecMessageDisable ends up true exactly when looking up com.android.mms throws
            // NameNotFoundException, and false when the package is found.
            PackageManager pm = context.getPackageManager();
            try {
                pm.getApplicationInfo("com.android.mms",
                        PackageManager.GET_ACTIVITIES);
                Log.secI(TAG, "getApplicationInfo is installed");
                mJPNSecMessageDisable = false;
            } catch (PackageManager.NameNotFoundException e) {
                Log.secI(TAG, "Send Message by Framework API");
                mJPNSecMessageDisable = true;
            }

        }

        else if ("USA".equalsIgnoreCase(country_code)) {
            mUSADevice = true;
        }

        FloatingFeature floatingFeature = FloatingFeature.getInstance();

        // The default "left" sets neither trigger-key flag; only "right" or "up", in any letter
        // case, sets one, and only one of the two can be set in a call.
        String feature = floatingFeature.getString("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_KEY_POS_FOR_SENDHELPMESSAGE","left");
        if("right".equalsIgnoreCase(feature)){
            Log.secI(TAG, "VolumeKey pos [" + feature + "]");
            mFeatureRightTriggerKey = true;
        }

        else if ("up".equalsIgnoreCase(feature)){
            Log.secI(TAG, "VolumeKey pos [" + feature + "]");
            mFeatureUpTriggerKey = true;
        }

        // Parsed by substring, and the checks are case-sensitive. For example, "+oldUX-camera"
        // both disables the camera option and selects the old UX. The default "unknown" leaves the
        // camera option on and selects the new UX.
        feature =  floatingFeature.getString("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "unknown");

        if (feature.contains("-camera")) {
            Log.secI(TAG, "Disable camera option by feature");
            mFeatureDisableCameraOption = true;
        }

        if (feature.contains("+oldUX")) {
            Log.secI(TAG, "This model supports old UX");
            mFeatureSupportNewUX = false;
        }

        else {
            Log.secI(TAG, "This model supports new UX");
            mFeatureSupportNewUX = true;
        }



        // Assumed enabled, and turned off only when the package lookup throws
        // NameNotFoundException.
        mFeatureFindoSearchSettingAppEnable = true;
        PackageManager pm = context.getPackageManager();

        try {
            pm.getApplicationInfo(
                    "com.samsung.android.app.galaxyfinder",
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.secI(TAG, "Disable FindoSearch");
            mFeatureFindoSearchSettingAppEnable = false;
        }

        // A missing property gives 1, treated as single SIM; a value of 2 sets the multi-SIM flag.
        int simCount = SystemPropertiesReflector.getInt("ro.multisim.simslotcount", 1);

        if (simCount > 1){
            Log.i(TAG, "mFeatureEnableMultiSim true");
            mFeatureEnableMultiSim = true;
        }

        else{
            mFeatureEnableMultiSim = false;
        }

        // The GSMGSM feature counts toward both this general dual-mode flag and the GSM-GSM flag
        // below.
        if (floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_MULTISIM_DUOS_CDMAGSM", false) || floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_MULTISIM_DUOS_GSMGSM", false) || floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_MULTISIM_DUOS_CGG", false)){
            Log.i(TAG, "mFeatureEnableDualMode true");
            mFeatureEnableDualMode = true;
        }

        if (floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_MULTISIM_DUOS_GSMGSM", false)){
            Log.i(TAG, "mFeatureEnableDualModeGsmGsm true");
            mFeatureEnableDualModeGsmGsm = true;
        }

        if (floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_DSDA_ONECHIP_CDMAGSM", false) || floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_DSDA_ONECHIP_GSMGSM", false)){
            Log.i(TAG, "mFeatureEnableDsdaOneChip true");
            mFeatureEnableDsdaOneChip = true;
        }

        String characteristics = SystemPropertiesReflector.get("ro.build.characteristics");
        // The null check covers an absent property; any value containing "tablet" as a substring
        // sets the flag.
        if (characteristics != null && characteristics.contains("tablet")) {
            mTabletDevice = true;
        }

        Log.d(TAG, "init end");
    }


    public static boolean isChinaDevice() {
        return mChinaDevice;
    }

    public static boolean isKoreaDevice() {
        return mKoreaDevice;
    }

    public static boolean isVZWDevice() {
        return mVZWDevice;
    }

    public static boolean isATTDevice() {
        return mATTDevice;
    }

    public static boolean isJPNDevice() {
        return mJPNDevice;
    }

    public static boolean isJPNSecMessageDisable() {
        return mJPNSecMessageDisable;
    }

    public static boolean isDCMDevice() {
        return mDCMDevice;
    }

    public static boolean isUSADevice() {
        return mUSADevice;
    }

    public static boolean isTabletDevice() {
        return mTabletDevice;
    }

    public static boolean featureSupportNewUX() {
        return mFeatureSupportNewUX;
    }

    public static boolean featureRightTriggerKey() {
        return mFeatureRightTriggerKey;
    }

    public static boolean featureUpTriggerKey() {
        return mFeatureUpTriggerKey;
    }

    /**
     * True only when the old UX was selected ("+oldUX" in the function config) on a DCM sales
     * code. For example, a DCM device on the new UX returns false.
     */
    public static boolean featureEmergencyBuzzerON()
    {
        if (!mFeatureSupportNewUX)
            if(mDCMDevice)
                return true;
        return false;
    }

    public static boolean featureDisableCameraOption() {
        return mFeatureDisableCameraOption;
    }

    public static boolean featureFindoSearchSettingAppEnable() {
        return mFeatureFindoSearchSettingAppEnable;
    }

    public static boolean featureEnableMultiSim() {
        return mFeatureEnableMultiSim;
    }

    public static boolean featureEnableDualMode() {
        return mFeatureEnableDualMode;
    }

    public static boolean featureEnableDsdaOnechip() {
        return mFeatureEnableDsdaOneChip;
    }

    public static boolean featureEnableDualModeGsmGsm() {
        return mFeatureEnableDualModeGsmGsm;
    }

    public static boolean featureEnableSmartSwichBnr() {
        return mFeatureEnableSmartSwitchBnr;
    }

    /**
     * Does not read any cached field, so the answer does not depend on init having run.
     */
    public static boolean isSupportHoveringUI(Context context){
        return GeneralUtil.hasSystemFeature(context, "com.sec.feature.hovering_ui");
    }
}
