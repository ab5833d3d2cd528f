/*
 * Exercises the default emergency flow end to end, with the location set in Paris. setUp enables
 * the message, two pictures and voice. Each test then adds contacts or switches options off before
 * triggering, by side key or by broadcast. Results are read back through two helpers. sent()
 * renders each item the messaging app received as the recipient followed by either the text cut
 * before its last " (" or the MIME type. notifications() collects the notification texts. A return
 * to the waiting-for-trigger state is taken as the end of the emergency.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import com.sec.android.app.safetyassurance.settings.SafetyAssuranceSetting;

import standin.Messaging;
import standin.Phone;

/** The emergency on the default (new UX) phone: trigger, service start, send, trigger with media and stop. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {
    /**
     * Coordinates 48.8584 and 2.2945 formatted with six decimals.
     */
    private static final String LINK = "http://maps.google.com/maps?f=q&q=(48.858400,2.294500)";

    private Phone phone;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        phone = new Phone();
        resolver = phone.app.getContentResolver();
        // The message setting must be 1 for the side key to start anything. Tests that want texts
        // only switch pictures and voice back to 0.
        Settings.System.putInt(resolver, "send_emergency_message", 1);
        Settings.System.putInt(resolver, "send_dual_captured_image", 1);
        Settings.System.putInt(resolver, "send_vocrec", 1);
    }

    private List<String> sent() {
        List<String> lines = new ArrayList<>();
        for (Messaging.Sent sent : phone.messaging.sent()) {
            // Items without a stream are texts, cut before their last " (" so the tail after it
            // need not match. For example, "SOS!\n<link> (…" becomes "+15550101 SOS!\n<link>".
            // Items with a stream give their MIME type.
            lines.add(sent.recipient + " " + (sent.stream == null ? sent.text.substring(0, sent.text.lastIndexOf(" (")) : sent.type));
        }
        return lines;
    }

    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into the string "null" rather than throwing.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void sideKeySendsPicturesLocationAndVoiceToEveryContact() {
        phone.setLocation(48.8584, 2.2945, "Champ de Mars");
        phone.addEmergencyContact("Alice", "+15550101");
        phone.addEmergencyContact("Bob", "+15550102");
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        phone.pressSideKey();
        // the service runs in the foreground with the radios and a location listener on
        ShadowLocationManager location = Shadows.shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE));
        // A registered GPS listener shows the service is up. Data and the foreground notification
        // are then checked straight away.
        phone.runUntil(() -> !location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10000);
        assertTrue(telephony.isDataEnabled());
        SafetyAssuranceService service = phone.service(SafetyAssuranceService.class);
        assertEquals("Sending emergency messages…", Shadows.shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);
        List<String> sent = sent();
        for (String to : new String[] {"+15550101", "+15550102"}) {
            assertTrue(sent.toString(), sent.contains(to + " SOS!\n" + LINK));
            assertTrue(sent.contains(to + " I need help.\n" + LINK));
            // Two pictures per contact, from the dual capture.
            assertEquals(2, sent.stream().filter(s -> s.equals(to + " image/jpeg")).count());
            assertTrue(sent.contains(to + " audio/amr"));
        }
        // Two contacts times five items (two texts, two pictures and one voice) make ten.
        assertEquals(10, sent.size());
        assertEquals(List.of("Emergency message sent."), notifications());
        // Mobile data, switched on for sending, must be off again, and the service must be
        // stopped.
        assertFalse("mobile data restored", telephony.isDataEnabled());
        assertNull(phone.service(SafetyAssuranceService.class));
    }

    @Test
    public void failedSendsAreToldAndTheSettingsScreenUnlocksWhenTheEmergencyEnds() {
        phone.setLocation(48.8584, 2.2945, "Champ de Mars");
        phone.addEmergencyContact("Alice", "+15550101");
        // Pictures and voice are off, so only one text is sent and its single failure decides the
        // result.
        Settings.System.putInt(resolver, "send_dual_captured_image", 0);
        Settings.System.putInt(resolver, "send_vocrec", 0);
        phone.failTexts(1); // the radio fails the first text the messaging app hands on
        phone.pressSideKey();
        phone.runUntil(() -> phone.service(SafetyAssuranceService.class) != null, 10000);
        // The settings activity's action-bar switch stays disabled while the service runs.
        View onOff = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get().getActionBar().getCustomView();
        assertFalse(onOff.isEnabled());

        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);
        assertTrue(onOff.isEnabled());
        // One failed text is enough to make the final notification report failure.
        assertEquals(List.of("Emergency message not sent."), notifications());
    }

    @Test
    public void triggerIsRefusedWithoutContactsActivationOrSim() {
        // Three refusals in turn (no contacts, then the message setting off, then no SIM), and no
        // service starts after any of them.
        phone.pressSideKey(); // no emergency contacts yet
        phone.advance(500);
        assertNull(phone.service(SafetyAssuranceService.class));

        phone.addEmergencyContact("Alice", "+15550101");
        Settings.System.putInt(resolver, "send_emergency_message", 0);
        phone.pressSideKey();
        phone.advance(500);
        assertNull(phone.service(SafetyAssuranceService.class));

        Settings.System.putInt(resolver, "send_emergency_message", 1);
        phone.removeSim();
        phone.pressSideKey();
        phone.advance(500);
        assertNull(phone.service(SafetyAssuranceService.class));
        // Only the last refusal, for no SIM, is checked for its toast text.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_toast);
        assertEquals(phone.app.getString(R.string.nosim), toast.getText().toString());
        // Refusals leave the state at waiting for a trigger, and nothing is sent.
        assertEquals(SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, phone.appState());
        assertTrue(phone.messaging.sent().isEmpty());
    }

    @Test
    public void triggerWithMediaSendsTheWearablesPictureAndVoice() {
        phone.setLocation(48.8584, 2.2945, "Champ de Mars");
        phone.addEmergencyContact("Alice", "+15550101");
        Settings.System.putInt(resolver, "send_emergency_message", 0); // the wearable's trigger needs no activation
        Uri picture = phone.addMediaFile("sos.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri voice = phone.addMediaFile("sos.amr", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // The picture goes under "data" and the voice under "voice".
        phone.app.sendBroadcast(new Intent(SafetyAssuranceReceiver.TRIGGERACTION_WITH_MEIDA)
                .putExtra("data", picture.toString()).putExtra("voice", voice.toString()));
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);
        List<Uri> streams = new ArrayList<>();
        for (Messaging.Sent sent : phone.messaging.sent()) {
            streams.add(sent.stream);
        }
        assertEquals(List.of(picture), streams.subList(0, 1));
        assertTrue(sent().contains("+15550101 I need help.\n" + LINK));
        assertEquals(voice, streams.get(streams.size() - 1));
        assertEquals(4, streams.size()); // the picture, two texts, the voice
        // sos_mode is read with a default of 1, so a 0 shows the app wrote 0 by the end.
        assertEquals(0, Settings.System.getInt(resolver, "sos_mode", 1));
    }

    @Test
    public void stopDialogFromTheNotificationEndsTheEmergency() throws Exception {
        phone.addEmergencyContact("Alice", "+15550101");
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        File recording = new File(Environment.getExternalStorageDirectory(), ".voice"); // the hidden recording
        phone.pressSideKey();
        // Waits until data is on and the recording file exists, so the stop comes in the middle of
        // the emergency.
        phone.runUntil(() -> telephony.isDataEnabled() && recording.exists(), 10000);
        SafetyAssuranceService service = phone.service(SafetyAssuranceService.class);
        // Sending the foreground notification's content intent opens the stop dialog.
        Shadows.shadowOf(service).getLastForegroundNotification().contentIntent.send();
        phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone.app.getString(R.string.messages_are_being_sent_primary_contacts),
                ((TextView) dialog.findViewById(R.id.emergency_popup_text)).getText().toString());
        // Confirming stops everything: no service, data off, no notification, nothing sent and the
        // recording file deleted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 20000);
        assertNull(phone.service(SafetyAssuranceService.class));
        assertFalse(telephony.isDataEnabled());
        assertTrue(notifications().isEmpty());
        assertTrue(phone.messaging.sent().isEmpty());
        assertFalse(recording.exists());
    }

    @Test
    public void withoutAFixTheMessageSaysTheLocationCannotBeFound() {
        phone.addEmergencyContact("Alice", "+15550101");
        Settings.System.putInt(resolver, "send_dual_captured_image", 0);
        Settings.System.putInt(resolver, "send_vocrec", 0);
        phone.pressSideKey();
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 120000); // the app looks for a fix for a minute
        // No location was set, so there is no fix, and the single text carries the no-location
        // line instead of a link.
        assertEquals(List.of("+15550101 I need help.\nCannot find location.\n"), sent());
    }
}
