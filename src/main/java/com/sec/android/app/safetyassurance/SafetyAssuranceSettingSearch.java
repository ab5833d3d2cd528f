/*
 * Adds this app's settings entries to the settings search provider when the search database asks
 * extra apps to register. onReceive filters on SETTING_SEARCHDB_EXTRA_APPS and calls
 * updateSettingDB. updateSettingDB inserts four rows, one per setting, into the searchinfo content
 * URI, then broadcasts FINISH_SEARCHDB_EXTRA_APPS. Each row carries a key, a title resource id, an
 * optional summary resource id, the parent key "Safety assistance", a menu type and this package
 * name.
 */
package com.sec.android.app.safetyassurance;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.secutil.Log;

public class SafetyAssuranceSettingSearch extends BroadcastReceiver {
    private static final  String TAG = "SafetyAssuranceSettingSearch";

    /**
     * The string values, not the constant names, are the column keys written into each
     * ContentValues row, so the values must match what the provider reads.
     */
    public static final String SETTING_SEARCHDB_EXTRA_APPS = "android.settings.INSERT_SEARCHDB_EXTRA_APPS";
    public static final String ID_KEY = "id_key";
    public static final String TITLE = "title";
    public static final String TITLE_RES_ID = "title_res_id";
    public static final String SUMMARY = "summary";
    public static final String SUMMAR_RES_ID = "summary_res_id";
    public static final String ICON_RES_ID = "icon_res_id";
    public static final String PARENTSKEY = "parentskey";
    public static final String MENU_TYPE = "menu_type";
    public static final String PACKAGE_NEME = "package_name";
    public static final String SAFETY_ASSISTANCE = "Safety assistance";
    public static final String SAFETYASSURANCE_PACKAGE_NAME = "com.sec.android.app.safetyassurance";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.secE(TAG, "onReceive - intent is null");
        } else {
            String action = intent.getAction();
            Log.d(TAG, "onReceive - action:" + action);

            // Any other action is logged and ignored.
            if (SETTING_SEARCHDB_EXTRA_APPS.equals(action)) {
                Log.d(TAG, "Make Setting DB");
                updateSettingDB(context);
            }
        }
    }

    /**
     * The four inserts and the closing broadcast run synchronously on the caller's thread. Each
     * call inserts all four rows again.
     */
    public void updateSettingDB(Context context) {
        Uri SETTINGINFO_URI = Uri.parse("content://com.sec.providers.settingsearch/searchinfo");

        //1. EDIT_EMERGENCY_MESSAGE
        ContentValues EditEmergencyMessage = new ContentValues();
        EditEmergencyMessage.put(ID_KEY, "edit_emergency_message_key");
        // Title and summary text are left empty; the visible text is carried only by the resource
        // id columns.
        EditEmergencyMessage.put(TITLE, "");
        EditEmergencyMessage.put(TITLE_RES_ID, R.string.edit_emergency_message);
        EditEmergencyMessage.put(SUMMARY, "");
        // -1 is written here in place of a summary or icon resource id. Row 2 shows the other case
        // by supplying a real summary id.
        EditEmergencyMessage.put(SUMMAR_RES_ID, -1);
        EditEmergencyMessage.put(ICON_RES_ID, -1);
        EditEmergencyMessage.put(PARENTSKEY, SAFETY_ASSISTANCE);
        EditEmergencyMessage.put(MENU_TYPE, 0);
        EditEmergencyMessage.put(PACKAGE_NEME, SAFETYASSURANCE_PACKAGE_NAME);
        context.getContentResolver().insert(SETTINGINFO_URI, EditEmergencyMessage);

        //2. SEND_DUAL_CAPTURED_IMAGE
        ContentValues DualCapturedImage = new ContentValues();
        DualCapturedImage.put(ID_KEY, "send_dual_captured_image_key");
        DualCapturedImage.put(TITLE, "");
        DualCapturedImage.put(TITLE_RES_ID, R.string.send_dual_captured_image);
        DualCapturedImage.put(SUMMARY, "");
        // This is the only row of the four with a summary resource.
        DualCapturedImage.put(SUMMAR_RES_ID, R.string.send_pictures_description);
        DualCapturedImage.put(ICON_RES_ID, -1);
        DualCapturedImage.put(PARENTSKEY, SAFETY_ASSISTANCE);
        // This is the only row with menu type 2; the other three rows use 0.
        DualCapturedImage.put(MENU_TYPE, 2);
        DualCapturedImage.put(PACKAGE_NEME, SAFETYASSURANCE_PACKAGE_NAME);
        context.getContentResolver().insert(SETTINGINFO_URI, DualCapturedImage);

        //3. AUTOMATIC_SENDING_INTERVAL
        ContentValues AutomaticSendingInterval = new ContentValues();
        AutomaticSendingInterval.put(ID_KEY, "automatic_sending_interval_key");
        AutomaticSendingInterval.put(TITLE, "");
        AutomaticSendingInterval.put(TITLE_RES_ID, R.string.automatic_sending_interval);
        AutomaticSendingInterval.put(SUMMARY, "");
        AutomaticSendingInterval.put(SUMMAR_RES_ID, -1);
        AutomaticSendingInterval.put(ICON_RES_ID, -1);
        AutomaticSendingInterval.put(PARENTSKEY, SAFETY_ASSISTANCE);
        AutomaticSendingInterval.put(MENU_TYPE, 0);
        AutomaticSendingInterval.put(PACKAGE_NEME, SAFETYASSURANCE_PACKAGE_NAME);
        context.getContentResolver().insert(SETTINGINFO_URI, AutomaticSendingInterval);

        //4. EMERGENCY_CONTACTS
        ContentValues EmergencyContacts = new ContentValues();
        EmergencyContacts.put(ID_KEY, "emergency_contacts_key");
        EmergencyContacts.put(TITLE, "");
        EmergencyContacts.put(TITLE_RES_ID, R.string.emergency_contacts);
        EmergencyContacts.put(SUMMARY, "");
        EmergencyContacts.put(SUMMAR_RES_ID, -1);
        EmergencyContacts.put(ICON_RES_ID, -1);
        EmergencyContacts.put(PARENTSKEY, SAFETY_ASSISTANCE);
        EmergencyContacts.put(MENU_TYPE, 0);
        EmergencyContacts.put(PACKAGE_NEME, SAFETYASSURANCE_PACKAGE_NAME);
        context.getContentResolver().insert(SETTINGINFO_URI, EmergencyContacts);

        // Sent only after all four inserts return. If an insert throws, the finish broadcast is
        // never sent.
        context.sendBroadcast(new Intent("android.settings.FINISH_SEARCHDB_EXTRA_APPS"));
    }
}
