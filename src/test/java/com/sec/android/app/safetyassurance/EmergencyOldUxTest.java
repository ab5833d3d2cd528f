/*
 * Runs the emergency under the old-UX flag with a ten-minute automatic sending interval and one
 * contact. setUp turns on pictures and voice and sets a custom message. The tests follow progress
 * through the app state, the messaging app's sent items counted by type, and the shadow alarm
 * manager. They cover the repeat alarm, pausing when the network goes out of service or powers off
 * and resuming on return, a two-slot phone, a wearable's picture sent again with each repeat, and
 * a stop during sending that leaves a one-shot alarm to finish the shutdown.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Messaging;
import standin.Phone;

/** The emergency on an old-UX phone that repeats every 10 minutes: its old texts, the repeats, trigger with media and stop. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyOldUxTest {
    /**
     * 48.8584 and 2.2945 appear with six decimals inside the parentheses of this link.
     */
    private static final String LINK = "http://maps.google.com/maps?f=q&q=(48.858400,2.294500)";

    private Phone phone;
    private ShadowAlarmManager alarms;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // Set before init so the old-UX feature is seen.
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "+oldUX");
        phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        phone.addEmergencyContact("Alice", "+15550101");
        phone.setLocation(48.8584, 2.2945, "Champ de Mars");
        ContentResolver resolver = phone.app.getContentResolver();
        Settings.System.putInt(resolver, "send_emergency_message", 1);
        Settings.System.putInt(resolver, "send_dual_captured_image", 1);
        Settings.System.putInt(resolver, "send_vocrec", 1);
        // Ten, to match the ten-minute jump in the repeat test.
        Settings.System.putInt(resolver, "automatic_sending_interval", 10);
        Settings.System.putString(resolver, "the_string_of_emergency_message", "Help me");
        alarms = Shadows.shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
        telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Counts sent items whose type equals the argument. null matches the items sent without a
     * type, which are the texts here.
     */
    private long count(String type) {
        return phone.messaging.sent().stream().filter(s -> java.util.Objects.equals(type, s.type)).count();
    }

    /**
     * Pushes a new service state into the shadow telephony manager, then advances the phone 200 ms
     * so the app reacts before the caller's next assertion.
     */
    private void serviceState(int state) {
        ServiceState service = new ServiceState();
        service.setState(state);
        Shadows.shadowOf(telephony).setServiceState(service);
        phone.advance(200);
    }

    @Test
    public void messagesRepeatEveryIntervalAndPauseWithoutService() {
        phone.pressSideKey();
        // The first voice clip arriving marks the end of the first round.
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count("audio/amr") == 1, 60000);
        List<Messaging.Sent> first = phone.messaging.sent();
        assertTrue(first.stream().anyMatch(s -> s.text.startsWith("Safety assistance\n" + LINK + " (")));
        assertTrue(first.stream().anyMatch(s -> s.text.startsWith("Help me\n" + LINK + " \nChamp de Mars (")));
        assertEquals(2, count("image/jpeg"));
        // Exactly one alarm, the repeat, stays scheduled between rounds.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(telephony.isDataEnabled()); // kept on between the messages

        phone.jump(10 * 60 * 1000L); // the repeat alarm: new pictures and voice, sent again
        // The second round doubles every count: two voice clips, four texts (two per round for one
        // contact) and four pictures.
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count("audio/amr") == 2 && count(null) == 4, 60000);
        assertEquals(4, count("image/jpeg"));

        // Losing service cancels the repeat alarm. Getting service back schedules a new one.
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        serviceState(ServiceState.STATE_IN_SERVICE); // re-armed, and sent again at once
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Six texts means one more round of two after service came back.
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count(null) == 6, 60000);

        serviceState(ServiceState.STATE_POWER_OFF); // airplane mode, then back
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Eight texts: returning from power-off also starts a round at once.
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count(null) == 8, 60000);
    }

    @Test
    public void multiSimPhonePausesWhenItsOnlySimLosesService() {
        // init runs again after the override so the two-slot count is read. Losing service must
        // still cancel the alarm.
        ShadowSystemProperties.override("ro.multisim.simslotcount", "2");
        SafetyAssuranceAppFeatures.init(phone.app);
        phone.pressSideKey();
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count("audio/amr") == 1, 60000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void wearablesPictureIsSentAgainWithTheRepeat() {
        Uri picture = phone.addMediaFile("sos.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Triggered by broadcast with the picture's URI under "data", not by the side key.
        phone.app.sendBroadcast(new Intent(SafetyAssuranceReceiver.TRIGGERACTION_WITH_MEIDA).putExtra("data", picture.toString()));
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count("image/jpeg") == 1, 60000);

        // Fires the repeat at once instead of waiting the interval. The wearable's picture goes
        // out again, making two.
        phone.app.sendBroadcast(new Intent(SafetyAssuranceReceiver.ALARMACTION));
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && count("image/jpeg") == 2, 60000);
    }

    @Test
    public void stopWhileSendingLeavesAForceStopAlarm() {
        phone.pressSideKey();
        // The stop comes while the state is still start-service and mobile data is already on,
        // that is, in the middle of sending.
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_STARTSERVICE && telephony.isDataEnabled(), 10000);
        phone.app.sendBroadcast(new Intent(SafetyAssuranceReceiver.QUITEMERGENCYSITUATION));
        phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stop leaves a one-shot RTC_WAKEUP alarm, marked by an interval of 0.
        phone.runUntil(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.type == AlarmManager.RTC_WAKEUP
                && a.interval == 0), 5000);

        // Two minutes later that alarm has fired: the service is gone, data is off and no alarm
        // remains.
        phone.jump(120000);
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 20000);
        assertNull(phone.service(SafetyAssuranceService.class));
        assertFalse(telephony.isDataEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
