/*
 * Exercises the settings screen through its list rows, its dialogs, the message editor and search
 * extras, mostly under the old UX. tapRow and latestToast are shared helpers that DcmSoundTest,
 * EmergencyLogTest and TurnOnTest also call. The tests check that options write the
 * system-settings keys under SafetyAssuranceFragment, that the editor refuses blank text, caps
 * length and discards on Cancel, that the screen stays disabled in every state but WAITTRIGGER,
 * and that search extras open or set the item they name.
 */
package com.sec.android.app.safetyassurance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.SafetyAssuranceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

/** The lock during an emergency, the options, the message editor and the search deep links (old UX where the option needs it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OptionsTest {

    private static Phone oldUxPhone() {
        // Set before init so that the features it reads include the old UX.
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "+oldUX");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        return phone;
    }

    /** Taps the row of the preference with this key in the fragment's list (the activity's is its hidden header list). */
    static void tapRow(Activity screen, String key) {
        // The first fragment holds the preferences; its list, not the activity's, carries the
        // rows.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object, not by key.
            if (list.getItemAtPosition(i) == preference) {
                // Subtracting the first visible position turns the adapter position into a child
                // index; a row that is not laid out has no child to click.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            }
        }
        // Idling runs the work the click posted before the caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view carries its text in msg_toast; a plain toast's text is read
        // from the shadow.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.msg_toast)).getText().toString();
    }

    @Test
    public void optionsWriteTheKeysTheServiceReads() {
        Phone phone = oldUxPhone();
        ContentResolver settings = phone.app.getContentResolver();
        Settings.System.putInt(settings, SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 1);
        phone.addEmergencyContact("Alice", "+15550101");
        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();

        tapRow(screen, "send_dual_captured_image_key");
        // The pictures key reads 1 after one tap, and the matching toast is shown.
        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_DUAL_CAPTURED_IMAGE, 0));
        assertEquals(phone.app.getString(R.string.dual_captured_image_will_be_sent), latestToast());
        tapRow(screen, "send_send_sound_recording_key");
        // The default of 1 proves the tap wrote 0 for SEND_VOCREC.
        assertEquals(0, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_VOCREC, 1));

        tapRow(screen, "automatic_sending_interval_key");
        AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = intervals.getListView();
        // Choice 1 in the interval dialog stores 10, and the row's summary is formatted with the
        // same 10.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, Settings.System.getInt(settings, SafetyAssuranceFragment.AUTOMATIC_SENDING_INTERVAL, 0));
        assertEquals(phone.app.getString(R.string.Every_minutes, 10),
                ((PreferenceFragment) screen.getFragmentManager().getFragments().get(0))
                        .findPreference("automatic_sending_interval_key").getSummary().toString());
    }

    @Test
    public void editingTheMessageSavesRefusesBlankLimitsLengthAndCancels() {
        Phone phone = oldUxPhone();
        ContentResolver settings = phone.app.getContentResolver();
        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        tapRow(screen, "edit_emergency_message_key");
        Intent editIntent = Shadows.shadowOf(screen).getNextStartedActivity();

        SafetyAssuranceEditingEmergencyMessageActivity editor = Robolectric.buildActivity(
                SafetyAssuranceEditingEmergencyMessageActivity.class, editIntent).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.sa_edit_em);
        assertEquals(phone.app.getString(R.string.urgent_situation), text.getText().toString());
        // Text of only spaces is refused with a toast, and the editor stays open.
        text.setText("  ");
        Shadows.shadowOf(editor).clickMenuItem(2); // Save
        assertEquals(phone.app.getString(R.string.cannot_save_message), latestToast());
        assertFalse(editor.isFinishing());
        text.setText("Help me");
        // "Help me" is 7 characters and 60 more are appended, giving 67; the field keeps 60 and
        // shows the limit toast.
        text.getText().append("!".repeat(60));
        assertEquals(60, text.length());
        assertEquals(phone.app.getString(R.string.maximum_characters_for_mms_message), latestToast());
        Shadows.shadowOf(editor).clickMenuItem(2);
        assertTrue(editor.isFinishing());
        // The saved text is 7 + 53 = 60 characters.
        String saved = "Help me" + "!".repeat(53);
        assertEquals(saved, Settings.System.getString(settings, SafetyAssuranceFragment.EMERGENCY_MESSAGE));

        // Reopening with the same intent loads the saved message into the field.
        editor = Robolectric.buildActivity(SafetyAssuranceEditingEmergencyMessageActivity.class, editIntent).setup().get();
        text = (EditText) editor.findViewById(R.id.sa_edit_em);
        assertEquals(saved, text.getText().toString());
        text.setText("Something else");
        // Cancel finishes the editor without writing the changed text.
        Shadows.shadowOf(editor).clickMenuItem(4); // Cancel
        assertTrue(editor.isFinishing());
        assertEquals(saved, Settings.System.getString(settings, SafetyAssuranceFragment.EMERGENCY_MESSAGE));
    }

    @Test
    public void screenIsLockedWhileAnEmergencyRuns() {
        Phone phone = new Phone();
        Settings.System.putInt(phone.app.getContentResolver(), SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 1);
        phone.addEmergencyContact("Alice", "+15550101");
        // The state is set before the screen opens, so the screen starts locked.
        SafetyAssuranceConfig.setAppState(phone.app, SafetyAssuranceConfig.APPSTATE_STARTSERVICE);
        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        assertFalse(screen.getActionBar().getCustomView().isEnabled());
        assertFalse(fragment.getPreferenceScreen().isEnabled());
        // The loop walks every integer from ONDESTROY to WAITNEXTALARM, and only WAITTRIGGER may
        // enable the switch and the options.
        for (int state = SafetyAssuranceConfig.APPSTATE_ONDESTROY; state <= SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM; state++) {
            SafetyAssuranceConfig.setAppState(phone.app, state);
            phone.app.sendBroadcast(new Intent(SafetyAssuranceFragment.SAFRAGMENT_RESUME));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("state " + state, state == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, screen.getActionBar().getCustomView().isEnabled());
            assertEquals("state " + state, state == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, fragment.findPreference("send_dual_captured_image_key").isEnabled());
        }
    }

    @Test
    public void searchDeepLinksOpenTheItemTheyName() {
        PackageInfo finder = new PackageInfo();
        finder.packageName = "com.samsung.android.app.galaxyfinder"; // the settings search
        // The package is installed into the shadow package manager before any screen is built from
        // search extras.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(finder);
        Phone phone = oldUxPhone();
        // The message editor's key makes the screen start the editor.
        Activity screen = Robolectric.buildActivity(SafetyAssuranceSetting.class, search("edit_emergency_message_key", 0)).setup().get();
        assertEquals(SafetyAssuranceEditingEmergencyMessageActivity.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(SafetyAssuranceSetting.class, search("automatic_sending_interval_key", 0)).setup();
        // The interval key opens the interval dialog, which is identified by its title.
        assertEquals(phone.app.getString(R.string.automatic_sending_interval),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Settings.System.putInt(phone.app.getContentResolver(), SafetyAssuranceFragment.SEND_DUAL_CAPTURED_IMAGE, 0);
        Robolectric.buildActivity(SafetyAssuranceSetting.class, search("send_dual_captured_image_key", 1)).setup();
        // The value extra 1 is written to the pictures key, which was set to 0 before.
        assertEquals(1, Settings.System.getInt(phone.app.getContentResolver(), SafetyAssuranceFragment.SEND_DUAL_CAPTURED_IMAGE, 0));
        // another option's link leaves the pictures setting alone
        Robolectric.buildActivity(SafetyAssuranceSetting.class, search("send_send_sound_recording_key", 0)).setup();
        assertEquals(1, Settings.System.getInt(phone.app.getContentResolver(), SafetyAssuranceFragment.SEND_DUAL_CAPTURED_IMAGE, 0));
    }

    private static Intent search(String key, int value) {
        // These are the extras a search link carries: a flag, the target preference key and the
        // value to apply.
        return new Intent().putExtra("extra_from_search", true).putExtra("extra_parent_preference_key", key)
                .putExtra("extra_setting_value", value);
    }
}
