/*
 * Runs the settings screen with the JP country code and follows the emergency log from empty to
 * filled to cleared. The log row stays disabled while nothing is logged. After a SAFRAGMENT_RESUME
 * broadcast it opens SafetyAssuranceMessageLogs, which lists recipients newest first and adds a
 * later entry when it receives LOG_RESUME. The Clear menu, once confirmed, empties the list and
 * finishes the activity, and the next entry is written to slot 1 again.
 */
package com.sec.android.app.safetyassurance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.SafetyAssuranceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;

/** The emergency log (JPN, messaging app absent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class EmergencyLogTest {

    private static List<String> recipients(PreferenceScreen log) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < log.getPreferenceCount(); i++) {
            // The recipient is taken as the first line of each row's summary.
            shown.add(log.getPreference(i).getSummary().toString().split("\n")[0]);
        }
        return shown;
    }

    private static void log(Phone phone, String recipient, int success) throws InterruptedException {
        SafetyAssuranceUtils.saveEmergencyLog(phone.app, recipient, "Help", success);
        Thread.sleep(5); // the log orders entries by their time
    }

    @Test
    public void logListsNewestFirstRefreshesAndClears() throws Exception {
        ShadowSystemProperties.override("ro.csc.country_code", "JP");
        Phone phone = new Phone(false);
        SafetyAssuranceAppFeatures.init(phone.app);
        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        // With no entries logged, the log row is disabled.
        assertFalse(fragment.findPreference("emergency_log_key").isEnabled());

        log(phone, "+15550101", 1);
        log(phone, "+15550102", 0);
        log(phone, "+15550103", 1);
        phone.app.sendBroadcast(new Intent(SafetyAssuranceFragment.SAFRAGMENT_RESUME));
        // The resume broadcast makes the fragment read the log again; idling delivers it before
        // the row is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        OptionsTest.tapRow(screen, "emergency_log_key");
        SafetyAssuranceMessageLogs logs = Robolectric.buildActivity(SafetyAssuranceMessageLogs.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // Newest first: the third entry is listed before the first.
        assertEquals(List.of("+15550103", "+15550102", "+15550101"), recipients(logs.getPreferenceScreen()));

        log(phone, "+15550104", 1);
        // LOG_RESUME refreshes the open list in place, without building a new activity.
        phone.app.sendBroadcast(new Intent(SafetyAssuranceMessageLogs.LOG_RESUME));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("+15550104", "+15550103", "+15550102", "+15550101"), recipients(logs.getPreferenceScreen()));

        Shadows.shadowOf(logs).clickMenuItem(1001); // Clear
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs.isFinishing());
        // After Clear is confirmed, no rows remain and the activity is finishing.
        assertEquals(0, logs.getPreferenceScreen().getPreferenceCount());
        log(phone, "+15550105", 1);
        // Clearing also reset the write index, so the next entry lands in slot 1, with the
        // recipient at index 1.
        assertEquals("+15550105", new org.json.JSONArray(android.preference.PreferenceManager
                .getDefaultSharedPreferences(phone.app).getString("pref_key_log1", "")).getString(1));
    }
}
