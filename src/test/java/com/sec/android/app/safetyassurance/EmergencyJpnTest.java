/*
 * Sets the JP country code and builds the phone without a messaging app, so the app hands each
 * text to the radio itself, and the radio records every text in order. The first text is made to
 * fail once. The test then checks the send order, the single resend, the log the app keeps in
 * default shared preferences, and the final notification.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;
import standin.Radio;

/** A Japanese phone without the messaging app sends each text itself through SmsManager. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJpnTest {

    @Test
    public void textsGoThroughTheRadioAreLoggedAndResentOnceOnFailure() throws Exception {
        ShadowSystemProperties.override("ro.csc.country_code", "JP");
        // The false argument builds the phone without the messaging app.
        Phone phone = new Phone(false);
        SafetyAssuranceAppFeatures.init(phone.app);
        phone.addEmergencyContact("Alice", "+81900000001");
        phone.addEmergencyContact("Bob", "+81900000002");
        phone.setLocation(35.6586, 139.7454, "Shiba Park, Tokyo");
        ContentResolver resolver = phone.app.getContentResolver();
        Settings.System.putInt(resolver, "send_emergency_message", 1);
        phone.failTexts(1); // the first text fails once and is sent again

        phone.pressSideKey();
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);
        List<String> texts = new ArrayList<>();
        // Each radio text is turned into "destination text", so the whole send order can be
        // compared as one list.
        for (Radio.Text text : Radio.texts()) {
            texts.add(text.destination + " " + text.text);
        }
        // Two contacts times two texts gives four, sent as every help text first and then every
        // location text. The fifth is the failed first text, sent once more.
        assertEquals(List.of("+81900000001 I need help.", "+81900000002 I need help.",
                "+81900000001 Shiba Park, Tokyo", "+81900000002 Shiba Park, Tokyo",
                "+81900000001 I need help."), texts);

        SharedPreferences log = PreferenceManager.getDefaultSharedPreferences(phone.app);
        assertEquals(5, log.getInt("index_number", 0)); // four entries: pref_key_log1 to 4
        List<String> entries = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            JSONArray entry = new JSONArray(log.getString("pref_key_log" + i, null));
            entries.add(entry.getString(0) + " " + entry.getString(1) + " " + entry.getString(3));
        }
        assertTrue(entries.toString(), entries.contains("1 +81900000001 I need help."));
        assertTrue(entries.contains("1 +81900000002 Shiba Park, Tokyo"));
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is read. It must report success even though one text failed
        // before it was resent.
        Notification done = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Emergency message sent.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
