/*
 * Gathers the helpers that the safety-assurance features use to read and switch device state. This
 * covers mobile data, roaming, Wi-Fi, GPS, assisted GPS, network location and location mode, and
 * also reads emergency, favorite and frequent contacts from the contacts provider. An instance
 * wraps a Context and caches the connectivity and location managers at construction, so its
 * instance methods need a live Context. Static helpers cover the camera shutter-sound policy, SIM
 * presence, wake keys, explicit service intents and missing messaging permissions. They also keep
 * a rotating emergency-send log in default SharedPreferences. Settings keys are read and written
 * through the platform Settings tables, with a few resolved by reflection.
 */
package com.sec.android.app.safetyassurance;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.hardware.Camera;
import android.hardware.input.InputManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.secutil.Log;

import com.sec.android.app.safetyassurance.reflector.ConnectivityManagerReflector;
import com.sec.android.app.safetyassurance.reflector.MethodReflector;
import com.sec.android.app.safetyassurance.reflector.SettingsGlobalReflector;
import com.sec.android.app.safetyassurance.reflector.SystemPropertiesReflector;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public class SafetyAssuranceUtils {

    private static final String TAG = "SafetyAssuranceUtils";

    private static final boolean DEBUG = false;

    public static final boolean ON = true;
    public static final boolean OFF = false;

    /**
     * Context used for every system service, content resolver and broadcast in the instance
     * methods.
     */
    private Context mContext;

    private ConnectivityManager mConnectivityManager;
    private LocationManager mLocationManager;

    private final static int MAX_CONTACTS = 4;
    private final String[] gEPSalesCodes = {
            "XEF", "TFN"
    };

    private final String[] gCSCountryCodes = {
            "WW", "AU", "CN", "JP", "KR"
    };
    private static final String CSC_COUNTRY_ISO = "GeneralInfo.CountryISO";
    private static final String CSC_SHUTTERSOUND = "Settings.Multimedia.Camera.ShutterSound";

    /**
     * Process-wide cache for isCameraShutterSoundAlwaysOn: -1 means not yet computed, 0 means the
     * sound can be turned off, 1 means it is always on.
     */
    private static int mSavedForceShutterSound = -1;
    /**
     * Static and public, so the value is shared by every instance and by any caller that writes it
     * directly.
     */
    public static int mAlertBuzzer = 0;

    public SafetyAssuranceUtils(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mLocationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    /**
     * Reports whether the mobile network is currently connected, not whether mobile data is
     * switched on. If no mobile NetworkInfo exists, it reads as false.
     */
    boolean getStateOfMobile() {
        NetworkInfo info = mConnectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        return (info != null && info.isConnected());
    }

    public static void setEnableAlertBuzzer( int Enable )
    {
        mAlertBuzzer = Enable;
    }
    public static int getEnableAlertBuzzer()
    {
        return mAlertBuzzer;
    }

    /**
     * Does nothing when isSimReady is false, so with no SIM the call changes nothing and reports
     * nothing.
     */
    void setMobile(boolean value) {
        if (isSimReady()) {
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(value);
        }
    }

    public boolean getMobileDataEnabled() {
        return ConnectivityManagerReflector.getInstance(mContext).getMobileDataEnabled();
    }

    /**
     * Writes 1 or 0 to the global roaming setting, but only when a SIM is present.
     * getMobileDataInRoamingEnabled reads the same key back.
     */
    void setMobileInRoaming(boolean value) {
        if (isSimReady()) {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Settings.Global.DATA_ROAMING, (value ? 1 : 0));
        }
    }

    public boolean getMobileDataInRoamingEnabled() {
        // A missing setting falls back to 0, so an unset key reads as roaming off.
        int isEnabled = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.DATA_ROAMING, 0);
        return (isEnabled == 1);
    }

    /**
     * A SIM counts as ready for any state other than absent or unknown, so locked or not-yet-ready
     * states still pass.
     */
    private boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        int SimState = telephonyManager.getSimState();
        return !(SimState == TelephonyManager.SIM_STATE_ABSENT
                || SimState == TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * A missing WifiManager is treated the same as Wi-Fi disabled.
     */
    boolean getStateOfWifi() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                return true;
            }
        }
        return false;
    }

    void setWifi(boolean value) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(value);
    }

    boolean getStateOfGps() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * After changing the GPS provider, it broadcasts a GPS-changed intent so that listeners can
     * pick up the new state.
     */
    void setGps(boolean value) {
        Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER, value);
        Intent intent = new Intent("android.settings.GPS_CHANGED");
        mContext.sendBroadcast(intent);
    }

    boolean getStateOfAgps() {
        // The key name comes from the reflector. The default of 0x2 is not 1, so a missing setting
        // reads as off, and so does any stored value other than 1.
        int isEnabled = Settings.Global.getInt(mContext.getContentResolver(),
                SettingsGlobalReflector.getInstance().ASSISTED_GPS_ENABLED(), 0x2);
        return (isEnabled == 1);
    }

    void setAgps(boolean value) {
        Settings.Global.putInt(
                mContext.getContentResolver(), SettingsGlobalReflector.getInstance()
                        .ASSISTED_GPS_ENABLED(), (value ? 1 : 0));

    }
    
    boolean getStateOfNetworkProvider() {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService( Context.LOCATION_SERVICE );
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * On devices that are not China devices, the partner opt-in flag is written before the network
     * provider itself is toggled.
     */
    void setNetworkProvider( boolean value ) {
        if ( !SafetyAssuranceAppFeatures.isChinaDevice()) {
            setGoogleNetworkProviderStatus( value );
        }
        Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.NETWORK_PROVIDER, value);
    }

    /**
     * Returns 0 when the setting does not exist. The exception is printed, not rethrown.
     */
    int getStateOfLocationMode() {
        int value = 0;
        
        try {
            value = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE );
        } catch( Settings.SettingNotFoundException ex ) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Synchronized on the instance so that two mode changes on the same object cannot interleave
     * their provider and mode writes. When turning location on, providers or the opt-in are
     * enabled before LOCATION_MODE is written. When turning it off, they are cleared only after
     * the mode is written. For example, mode OFF on a China device first stores OFF and then
     * disables both the network and GPS providers.
     */
    synchronized void setLocationMode(int mode) {
        if ( SafetyAssuranceAppFeatures.isChinaDevice() ) {
            if ( mode != Settings.Secure.LOCATION_MODE_OFF ) {
                Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                        LocationManager.NETWORK_PROVIDER, true );
                Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                        LocationManager.GPS_PROVIDER, true );
                
            }
        } else {
            if ( mode != Settings.Secure.LOCATION_MODE_OFF ) {
                setGoogleNetworkProviderStatus( true );
            }
        }

        Settings.Secure.putInt(mContext.getContentResolver(),
                Settings.Secure.LOCATION_MODE, mode );

        if ( SafetyAssuranceAppFeatures.isChinaDevice() ) {
            if ( mode == Settings.Secure.LOCATION_MODE_OFF ) {
                Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                    LocationManager.NETWORK_PROVIDER, false );
                Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                    LocationManager.GPS_PROVIDER, false );
            }
        } else {
            if ( mode == Settings.Secure.LOCATION_MODE_OFF ) {
                setGoogleNetworkProviderStatus( false );
            }
        }
    }
    

    /**
     * Stores 1 or 0 under the network-location opt-in name in the partner settings table through
     * Partner.putInt.
     */
    private void setGoogleNetworkProviderStatus( boolean value ) {
        if ( value ) {
            OneTouchReportLocationSettingsUtility.Partner.putInt(mContext
                    .getContentResolver(), "network_location_opt_in", 1);
        } else {
            OneTouchReportLocationSettingsUtility.Partner.putInt(mContext
                    .getContentResolver(), "network_location_opt_in", 0);
        }
    }

    /**
     * Queries the ICE group's contacts with the emergency flag and returns their phone numbers
     * joined by commas. The isLast check keeps a trailing comma off the end. For example, two rows
     * give "111,222". With no rows, a null cursor or an IllegalArgumentException, the result is an
     * empty string.
     */
    public String getEmergencyContact() {
        Log.d(TAG, "getEmergencyContact");
        Uri uri = Groups.CONTENT_URI.buildUpon()
                    .appendEncodedPath("title")
                    .appendEncodedPath("ICE")
                    .appendEncodedPath("contacts")
                    .appendQueryParameter("emergency", "1")
                    .appendQueryParameter("defaultId", "3")
                    .build();

        Cursor c = null;
        StringBuilder str = new StringBuilder("");

        final String[] PROJECTION = new String[] {
            Phone.NUMBER, Phone.DISPLAY_NAME
        };
        ContentResolver cr = mContext.getContentResolver();
        try {
            c = cr.query(uri, PROJECTION, null, null, null);
            if (c != null) {
                // Moves the cursor before the first row so that the moveToNext loop starts at row
                // 0.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    String number = c.getString(c.getColumnIndex(Phone.NUMBER));
                    str.append(number);

                    if (!c.isLast()) {
                        str.append(",");
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return str.toString();
    }

    /**
     * Uses the same ICE group URI as getEmergencyContact but only counts the rows. It returns -1
     * when the query gives no cursor or throws an IllegalArgumentException, so callers can tell an
     * empty result (0) from a failure (-1).
     */
    public static int queryEmergencyContactSize(Context context) {
        Log.d(TAG, "getEmergencyContactSize");
        int nSize = -1;
        Uri uri = Groups.CONTENT_URI.buildUpon()
                .appendEncodedPath("title")
                .appendEncodedPath("ICE")
                .appendEncodedPath("contacts")
                .appendQueryParameter("emergency", "1")
                .appendQueryParameter("defaultId", "3")
                .build();

        Cursor c = null;
        final String[] PROJECTION = new String[] {
            Phone.NUMBER, Phone.DISPLAY_NAME
        };
        ContentResolver cr = context.getContentResolver();

        try {
            c = cr.query(uri, PROJECTION, null, null, null);
            if (c != null) {
                nSize = c.getCount();
            }
            Log.d(TAG, "Selected emergency contact size [" + nSize + "]");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nSize;
    }

    /**
     * The number lookup and formatting are delegated to EmergencyContactNumberUtils with the
     * favorite-contact type.
     */
    public String getFavoriteContact() {
        Log.d(TAG, "getFavoriteContact");
        return EmergencyContactNumberUtils.getContactNumbers(mContext, EmergencyContactNumberUtils.TYPE_FAVORITE_CONTACT);
    }

    /**
     * The size comes from EmergencyContactNumberUtils for the favorite-contact type. Unlike
     * queryEmergencyContactSize, this needs only a Context, not an instance.
     */
    public static int queryFavoriteContactSize(Context context) {
        Log.d(TAG, "getFavoriteContactSize");
        return EmergencyContactNumberUtils.getContactNumbersSize(context, EmergencyContactNumberUtils.TYPE_FAVORITE_CONTACT);
    }

    /**
     * Same delegation as getFavoriteContact, but with the frequent-contact type.
     */
    public String getFreqeuntlyContact() {
        Log.d(TAG, "getFreqeuntlyContact");
        return EmergencyContactNumberUtils.getContactNumbers(mContext, EmergencyContactNumberUtils.TYPE_FREQUENT_CONTACT);
    }

    public static int queryFreqeuntlyContactSize(Context context) {
        Log.d(TAG, "getFreqeuntlyContactSize");
        return EmergencyContactNumberUtils.getContactNumbersSize(context, EmergencyContactNumberUtils.TYPE_FREQUENT_CONTACT);
    }

    /**
     * The camera option is disabled if the feature flag says so, if the shutter sound cannot be
     * turned off, or on a JPN device. The shutter-sound check is cached after its first call.
     */
    public boolean isDisableCameraOption() {
        return (SafetyAssuranceAppFeatures.featureDisableCameraOption() || isCameraShutterSoundAlwaysOn() ||
                 SafetyAssuranceAppFeatures.isJPNDevice());
    }

    public boolean isDisableCameraOptionForGear() {
        return (isCameraShutterSoundAlwaysOn());
    }

    /**
     * On the first call per process, it reads camera 0's info and the forced shutter-sound value
     * from the CSC parser. The sound counts as optional only if the camera allows disabling it and
     * the CSC value is not "on", compared case-insensitively. Any other combination caches 1 and
     * returns true. Later calls return the cached result without touching the camera.
     */
    public boolean isCameraShutterSoundAlwaysOn() {
        boolean ret = false;

        if (mSavedForceShutterSound < 0) {
            Log.d(TAG, "isCameraShutterSoundAlwaysOn - first run");
            Camera.CameraInfo info0 = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info0);
            String forceShutterSound = getForceShutterSound();
            Log.i(TAG, "can disable s-sound ["+info0.canDisableShutterSound+"]  force s-sound ["+ forceShutterSound +"]");
            if (info0.canDisableShutterSound == true && "on".equalsIgnoreCase(forceShutterSound) == false) {
                mSavedForceShutterSound = 0;
                ret = false;
            } else {
                mSavedForceShutterSound = 1;
                ret = true;
            }
        } else {
            Log.d(TAG, "isCameraShutterSoundAlwaysOn - return saved value");
            ret = mSavedForceShutterSound == 1 ? true:false;
        }

        return ret;
    }

    /**
     * Builds a new parser on the customer path for each call and looks up the country ISO key.
     */
    private String getCscIsoCode() {
        return new SafetyAssuranceCscParser(
                SafetyAssuranceCscParser.getCustomerPath()).get(CSC_COUNTRY_ISO);
    }

    private String getSalesCode() {
        return SafetyAssuranceCscParser.getSalesCode();
    }

    /**
     * Returns the forced shutter-sound value from the customer CSC file.
     * isCameraShutterSoundAlwaysOn treats only "on" as forcing the sound.
     */
    private String getForceShutterSound() {
        return new SafetyAssuranceCscParser(
                SafetyAssuranceCscParser.getCustomerPath()).get(CSC_SHUTTERSOUND);
    }

    /**
     * Both branches give the same result: true exactly on JPN devices, whatever the new-UX flag
     * says.
     */
    public boolean isVocRecHide() {
        //Voice recorder not supported in JPN models
        boolean ret;

        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            ret = SafetyAssuranceAppFeatures.isJPNDevice() ? true : false;
        } else {
            ret = SafetyAssuranceAppFeatures.isJPNDevice() ? true : false;
        }

        return ret;
    }

    /**
     * Reads the gsm.sim.state system property through reflection, defaulting to "UNKNOWN". It
     * returns true only for a single "ABSENT" or for the two-slot value "ABSENT,ABSENT". If one of
     * two slots holds a SIM, the result is false.
     */
    public static boolean isUSIMAbsent()
    {
        String SIMState = SystemPropertiesReflector.get("gsm.sim.state", "UNKNOWN");
        Log.d(TAG, "gsm.sim.state = " + SIMState );
        return "ABSENT".equals(SIMState) || "ABSENT,ABSENT".equals(SIMState);
    }

    private static final String VOLUME_UP_DOWN = "114,115";
    /**
     * Only acts when the new-UX feature is off. It calls the hidden setWakeKeyDynamically method
     * by reflection with this package's name, the set flag and the key list in VOLUME_UP_DOWN. A
     * null context or input manager is logged and ignored.
     */
    public static void setWakeupKey(Context context, boolean bSet) {
        if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            Log.d(TAG, "setWakeupKey  set [" + bSet + "]");
            if (context == null) {
                Log.e(TAG, "setWakeupKey : context is null");
                return;
            }
            InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            if (inputManager == null) {
                Log.e(TAG, "setWakeupKey : Getting inputManager was failed");
                return;
            }
            if (bSet == true) {
                Log.d(TAG, "setWakeupKey : Set wake up key");
                MethodReflector.invoke(inputManager, MethodReflector.getMethod(InputManager.class, "setWakeKeyDynamically", String.class, boolean.class, String.class), context.getPackageName(), true, VOLUME_UP_DOWN);
            } else {
                Log.d(TAG, "setWakeupKey : Remove wake up key");
                MethodReflector.invoke(inputManager, MethodReflector.getMethod(InputManager.class, "setWakeKeyDynamically", String.class, boolean.class, String.class), context.getPackageName(), false, VOLUME_UP_DOWN);
            }
        }
    }

    /**
     * A minimal name/value writer for the partner settings content provider, used only to store
     * the network-location opt-in flag.
     */
    private static final class OneTouchReportLocationSettingsUtility {

        public static class NameValueTable implements BaseColumns {
            /**
             * Inserts a row with "name" and "value" columns into the given URI. It returns true
             * when the insert call does not throw, and false after logging an SQLException or
             * IllegalArgumentException.
             */
            protected static boolean putString(ContentResolver resolver, Uri uri,
                    String keyStr, String value) {
                boolean returnValue = false;
                try {
                    ContentValues values = new ContentValues();
                    values.put("name", keyStr);
                    values.put("value", value);
                    resolver.insert(uri, values);
                    returnValue = true;
                } catch (SQLException e) {
                    Log.e("GoogleSettings", "Can't set key " + keyStr + " in " + uri, e);
                } catch (IllegalArgumentException e) {
                    Log.e("GoogleSettings", "Can't set key " + keyStr + " in " + uri, e);
                }
                return returnValue;
            }
        }

        public static final class Partner extends NameValueTable {
            public static final Uri CONTENT_URI = 
                    Uri.parse("content://com.google.settings/partner");
            public static final String NETWORK_LOCATION_OPT_IN =
                    "network_location_opt_in";

            /**
             * Turns the int into its decimal string, so 1 is stored as "1", and writes it through
             * the string path to CONTENT_URI.
             */
            public static boolean putInt(ContentResolver resolver, String keyStr, int value) {
                return putString(resolver, keyStr, String.valueOf(value));
            }
            public static boolean putString(ContentResolver resolver, String keyStr, String value) {
                return putString(resolver, CONTENT_URI, keyStr, value);
            }
        }
    }

    public static final String PACKAGE_URI_PREFIX = "package:";

    /**
     * Resolves the action against the installed services and builds an intent aimed at the first
     * match, keeping the same action. When several services match, the first in the package
     * manager's list wins. When none match, it returns null, so callers must check before binding.
     */
    public static Intent getExplicitIntent(String action, Context context) {

        Intent implicitIntent = new Intent(action);

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resInfos = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent = null;
        if ((resInfos != null) && (resInfos.size() > 0)) {
            ResolveInfo resolveInfo = resInfos.get(0);

            // Get component info and create ComponentName
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName serviceName = new ComponentName(packageName,
                    className);

            // Create intent
            explicitIntent = new Intent();
            explicitIntent.setComponent(serviceName);
            explicitIntent.setAction(action);
        } else {
            Log.e(TAG, "bindService failed. No implicit intent.");
        }

        return explicitIntent;
    }

    public static String[] sRequiredBGSenderPermissions = new String[] {
        "android.permission.READ_SMS",
        "android.permission.READ_EXTERNAL_STORAGE"
    };

    public static String[] sRequiredBGSenderPermissionsForChina = new String[] {
        "android.permission.READ_SMS",
        "android.permission.SEND_SMS",
        "android.permission.RECEIVE_SMS",
        "android.permission.RECEIVE_WAP_PUSH",
        "android.permission.RECEIVE_MMS",
        "android.permission.READ_EXTERNAL_STORAGE"
    };

    public static String[] sRequiredBGSenderPermissionsForJapan = new String [] {
        "android.permission.READ_SMS"
    };

    /**
     * Picks the permission set by region: Japan uses its own list, or returns an empty list when
     * secure messaging is disabled there. China uses the longer SMS/MMS list, and every other
     * device uses the default list. Each permission not granted to MESSAGE_PACKAGE_NAME is
     * returned in list order, so an empty list means nothing is missing.
     */
    public static ArrayList<String> getMissingBGSenderPermission (Context context) {
        ArrayList<String> missingList = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        String[] requiredPermission;

        if (SafetyAssuranceAppFeatures.isJPNDevice()) {
            if (SafetyAssuranceAppFeatures.isJPNSecMessageDisable()) {
                return missingList;
            } else {
                requiredPermission = sRequiredBGSenderPermissionsForJapan;
            }
        } else if (SafetyAssuranceAppFeatures.isChinaDevice()) {
            requiredPermission = sRequiredBGSenderPermissionsForChina;
        } else {
            requiredPermission = sRequiredBGSenderPermissions;
        }

        for (String permission : requiredPermission) {
            if (pm.checkPermission(permission, MESSAGE_PACKAGE_NAME) != PackageManager.PERMISSION_GRANTED) {
                missingList.add(permission);
            }
        }

        Log.d(TAG, "getMissingBGSenderPermission count : " + missingList.size());
        return missingList;
    }

    public static final String MESSAGE_PACKAGE_NAME = "com.android.mms";

    public static final int LOG_LIMIT = 36;

    /**
     * Keeps a rotating log of LOG_LIMIT entries under keys pref_key_log1 to pref_key_log36.
     * "index_number" holds the next slot to write. Each entry is a JSON array of success flag,
     * recipient, timestamp and message. For example, with index 36 the entry goes to
     * pref_key_log36 and the stored index wraps to 1, so the next call overwrites pref_key_log1.
     */
    public static void saveEmergencyLog(Context context, String recipient, String message,
        int success) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        int firstIndex = 1;
        // The stored next index defaults to 1 on first use.
        int preIndex = sharedPrefs.getInt( "index_number", firstIndex );
        StringBuilder key_number = new StringBuilder("pref_key_log");
        if ( preIndex <= LOG_LIMIT )
        {
            key_number.append( preIndex++ );
        } else {
            key_number.append( firstIndex );
        }

        JSONArray LogArray = new JSONArray();
        LogArray.put( String.valueOf( success ) );
        LogArray.put( recipient );
        LogArray.put( getCurrentDateTime() );
        LogArray.put( message );

        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Wrap the log index around once it passes the limit
        if ( preIndex > LOG_LIMIT ) {
            preIndex = firstIndex;
        }
        // The old entry is removed and committed before the new one is written, then the entry and
        // the new index are committed together.
        editor.remove( key_number.toString() );
        editor.commit();
        editor.putString(key_number.toString(), LogArray.toString() );
        editor.putInt( "index_number", preIndex );
        editor.commit();
    }

    /**
     * Returns the current moment as milliseconds since the epoch, taken from a calendar set to the
     * zone name reported by a new Time object.
     */
    public static long getCurrentDateTime()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        Time localtime = new Time();
        TimeZone timezone = TimeZone.getTimeZone( localtime.timezone );

        calendar.setTimeZone( timezone );
        return calendar.getTimeInMillis();
    }
}
