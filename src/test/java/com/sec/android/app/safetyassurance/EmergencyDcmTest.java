/*
 * Drives a side-key emergency on a phone with the DCM sales code and the buzzer settings on, then
 * checks the siren in two runs. In the first run the user stops the siren from its dialog. In the
 * second it is left playing and must end once the app is back to waiting for a trigger. The music
 * stream's mute state is the sign that the siren is playing, and the latest alert dialog is taken
 * to be the siren's.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;

/** On a DCM phone with the buzzer on, the siren sounds with the emergency until stopped or it ends. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyDcmTest {

    @Test
    public void sirenSoundsWithTheEmergency() {
        ShadowSystemProperties.override("ro.csc.sales_code", "DCM");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        phone.addEmergencyContact("Alice", "+15550101");
        phone.setLocation(35.6586, 139.7454, null);
        ContentResolver resolver = phone.app.getContentResolver();
        Settings.System.putInt(resolver, "send_emergency_message", 1);
        Settings.System.putInt(resolver, "emergency_buzzer", 1);
        Settings.System.putInt(resolver, "emergency_buzzer_sound", 1);
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);

        phone.pressSideKey();
        phone.runUntil(() -> audio.isStreamMute(AudioManager.STREAM_MUSIC), 10000); // the siren plays
        AlertDialog siren = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone.app.getString(R.string.alert_sound_message),
                ((TextView) siren.findViewById(R.id.emergency_alert_text)).getText().toString());
        // While the siren sounds, the alarm stream is raised to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // The positive button stops only the siren: music is unmuted and the dialog closes, while
        // the emergency still runs on to the waiting state.
        siren.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.runUntil(() -> !audio.isStreamMute(AudioManager.STREAM_MUSIC), 5000); // the siren stops
        assertFalse(siren.isShowing());
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);

        // left on, the siren ends with the emergency
        phone.pressSideKey();
        phone.runUntil(() -> audio.isStreamMute(AudioManager.STREAM_MUSIC), 10000);
        // Kept in its own variable so the lambda below checks this second dialog and not whichever
        // dialog is latest later.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);
        // After the state change, the test waits up to five seconds for both the dialog to close
        // and the unmute.
        phone.runUntil(() -> !second.isShowing() && !audio.isStreamMute(AudioManager.STREAM_MUSIC), 5000);
    }
}
