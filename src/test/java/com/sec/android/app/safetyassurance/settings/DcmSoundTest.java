/*
 * Drives the settings screens under the old UX with the DCM sales code. Tapping the buzzer row
 * there opens a confirmation dialog. In the first test the negative button leaves the switch off
 * with EMERGENCY_BUZZER at 0, and the positive button turns it on, writes 1 and makes
 * getEnableAlertBuzzer report 1. The second test opens the sound activity the screen started and
 * turns the buzzer on through that screen's action-bar switch. It then previews the second siren
 * on a recorded MediaPlayer, stops it from the alert, and saves the choice as
 * EMERGENCY_BUZZER_SOUND 1.
 */
package com.sec.android.app.safetyassurance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.safetyassurance.R;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import standin.Phone;

/** The buzzer switch and the emergency sound: DCM (old UX). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DcmSoundTest {

    private static Phone dcmPhone() {
        // The properties are overridden before Phone is built and before init runs, so the
        // features that init reads see the old UX and DCM.
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "+oldUX");
        ShadowSystemProperties.override("ro.csc.sales_code", "DCM");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        return phone;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click handlers posted before the test asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buzzerSwitchAsksToConfirm() {
        Phone phone = dcmPhone();
        ContentResolver settings = phone.app.getContentResolver();
        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        SwitchPreference buzzer = (SwitchPreference) ((PreferenceFragment) screen.getFragmentManager().getFragments().get(0))
                .findPreference("edit_emergency_buzzer_siren_key");

        OptionsTest.tapRow(screen, "edit_emergency_buzzer_siren_key");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(buzzer.isChecked());
        assertEquals(0, Settings.System.getInt(settings, SafetyAssuranceFragment.EMERGENCY_BUZZER, 0));

        OptionsTest.tapRow(screen, "edit_emergency_buzzer_siren_key");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(buzzer.isChecked());
        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.EMERGENCY_BUZZER, 0));
        assertEquals(1, SafetyAssuranceUtils.getEnableAlertBuzzer());
    }

    @Test
    public void soundScreenTriesAndStoresTheChosenSiren() throws Exception {
        Phone phone = dcmPhone();
        ContentResolver settings = phone.app.getContentResolver();
        // Each raw resource's data source is keyed by its start offset, so two sirens give data
        // sources that differ and the loaded one can be identified.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw at " + offset); // which raw resource
        // Every source reports a duration of 3000 and no preparation delay, so a player starts as
        // soon as it is asked to.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created is recorded; the last one is taken to be the preview.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        OptionsTest.tapRow(screen, "edit_emergency_buzzer_siren_key");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The sound screen is built from the intent the settings screen started.
        SafetyAssuranceEditingEmergencySound sound = Robolectric.buildActivity(SafetyAssuranceEditingEmergencySound.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();

        Switch onOff = (Switch) sound.getActionBar().getCustomView();
        onOff.performClick();
        // The action-bar switch also asks for confirmation, and its positive button writes
        // EMERGENCY_BUZZER as 1.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.EMERGENCY_BUZZER, 0));

        ListView sirens = (ListView) sound.findViewById(R.id.list);
        // Position 1 of the list is the second siren.
        assertEquals(phone.app.getString(R.string.list_siren2), sirens.getItemAtPosition(1));
        sirens.performItemClick(sirens.getChildAt(1), 1, 1);
        sound.findViewById(R.id.btn_try).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone.app.getString(R.string.alert_sound_demon_message),
                ((TextView) alert.findViewById(R.id.emergency_alert_text)).getText().toString());
        ShadowMediaPlayer siren = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, siren.getState());
        // The expected source is rebuilt from siren2's start offset through the same transform, so
        // the equality holds only when siren2 was loaded.
        long siren2 = phone.app.getResources().openRawResourceFd(R.raw.siren2).getStartOffset();
        assertEquals(DataSource.toDataSource(null, siren2, 0), siren.getDataSource());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        // END is the player's state after release, so closing the alert must stop and release the
        // preview.
        assertEquals(ShadowMediaPlayer.State.END, siren.getState());

        sound.findViewById(R.id.btn_ok).performClick();
        assertTrue(sound.isFinishing());
        // OK finishes the screen and stores the chosen position, 1.
        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.EMERGENCY_BUZZER_SOUND, 0));
    }
}
