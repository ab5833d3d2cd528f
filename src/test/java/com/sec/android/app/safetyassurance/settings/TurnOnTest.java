/*
 * Follows sending being turned on through the action-bar switch and the consent screen, then off
 * again, with results fed back to the screen by hand. Without consent on record, a tap starts
 * SafetyAssuranceSetEmergencyMessageActivity for a result, and OK there writes
 * SEND_EMERGENCY_MESSAGE and USER_AGREE_TO_USE_LOCATION_SERVICE as 1. A later dialog asks for an
 * emergency contact or lists missing messaging-app permissions; declining it sets sending back to
 * 0. Under the old UX, Back discards, OK activates with a toast and a wake-up-key request, and the
 * switch turns both keys off again. assertConsent checks which boxes each sales-code and country
 * variant needs before OK.
 */
package com.sec.android.app.safetyassurance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.SafetyAssuranceConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;
import standin.Start;

/** Turning sending on through the switch and the consent screen, and off again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TurnOnTest {

    @Test
    public void consentOkActivatesThenAsksForContacts() {
        Phone phone = new Phone();
        ContentResolver settings = phone.app.getContentResolver();
        SafetyAssuranceSetting screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        Switch onOff = (Switch) screen.getActionBar().getCustomView();
        // No consent is on record yet, so the tap starts the consent screen for a result.
        onOff.performClick();

        ShadowActivity.IntentForResult consentIntent = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        SafetyAssuranceSetEmergencyMessageActivity consent = Robolectric.buildActivity(
                SafetyAssuranceSetEmergencyMessageActivity.class, consentIntent.intent).setup().get();
        // OK is disabled until the mobile data box is checked.
        assertFalse(consent.findViewById(R.id.sa_setting_description_ok_btn).isEnabled());
        consent.findViewById(R.id.sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox).performClick();
        consent.findViewById(R.id.sa_setting_description_ok_btn).performClick();
        assertTrue(consent.isFinishing());
        // The consent screen's result code is handed back to the settings screen by the test.
        Shadows.shadowOf(screen).receiveResult(consentIntent.intent, Shadows.shadowOf(consent).getResultCode(), null);

        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 0));
        // The location key is also 1, though no location box was checked on this screen.
        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.USER_AGREE_TO_USE_LOCATION_SERVICE, 0));

        // no emergency contact: the dialog offers the contacts app's emergency-contact screen
        phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult contacts = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // Its positive button starts the contacts app's emergency-message screen for a result.
        assertEquals("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE", contacts.intent.getAction());

        // back from it with none: sending is off again
        Shadows.shadowOf(screen).receiveResult(contacts.intent, Activity.RESULT_CANCELED, null);
        assertFalse(onOff.isChecked());
        // A cancelled result with no contact added turns the switch and the key back off.
        assertEquals(0, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 0));
    }

    @Test
    public void missingMessagingPermissionsAreListedAndCancelDiscards() {
        Phone phone = new Phone();
        PackageInfo mms = new PackageInfo(); // the messaging app without its SMS and storage permissions
        mms.packageName = "com.android.mms";
        // Only SEND_SMS is requested and granted, so permissions that are neither requested nor
        // granted remain missing.
        mms.requestedPermissions = new String[] {"android.permission.SEND_SMS"};
        mms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Shadows.shadowOf(phone.app.getPackageManager()).installPackage(mms);
        // With the disclaimer finished, the tap writes the key at once instead of opening the
        // consent screen.
        SafetyAssuranceConfig.setFinishDisclaimer(phone.app, true); // consent given before: on at once
        SafetyAssuranceSetting screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        Switch onOff = (Switch) screen.getActionBar().getCustomView();
        onOff.performClick();
        assertEquals(1, Settings.System.getInt(phone.app.getContentResolver(), SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 0));

        phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Resources platform = Resources.getSystem();
        // The expected labels come from the platform's own resources, in the order the dialog must
        // list them: read SMS, then read storage.
        assertEquals(List.of(platform.getString(platform.getIdentifier("permlab_readSms", "string", "android")),
                        platform.getString(platform.getIdentifier("permlab_sdcardRead", "string", "android"))),
                Start.texts(dialog.findViewById(R.id.permission_list)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the permission dialog turns sending off and writes 0.
        assertFalse(onOff.isChecked());
        assertEquals(0, Settings.System.getInt(phone.app.getContentResolver(), SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 0));
    }

    private static SafetyAssuranceSetEmergencyMessageActivity consent(Activity screen) {
        return Robolectric.buildActivity(SafetyAssuranceSetEmergencyMessageActivity.class,
                Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** The app asked to set or remove the wake-up key. */
    private static boolean wakeUpKeyAsked(String what) {
        // The wake-up-key request is detected from the SafetyAssuranceUtils log message with "Set"
        // or "Remove".
        boolean asked = ShadowLog.getLogsForTag("SafetyAssuranceUtils").stream()
                .anyMatch(item -> item.msg.equals("setWakeupKey : " + what + " wake up key"));
        // Clearing the log means the next check sees only what happened after this one.
        ShadowLog.clear();
        return asked;
    }

    @Test
    public void oldUxBackDiscardsOkActivatesWithWakeUpKeySwitchOffDeactivates() {
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "+oldUX");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        phone.addEmergencyContact("Alice", "+15550101");
        ContentResolver settings = phone.app.getContentResolver();
        SafetyAssuranceSetting screen = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        Switch onOff = (Switch) screen.getActionBar().getCustomView();

        onOff.performClick();
        SafetyAssuranceSetEmergencyMessageActivity consent = consent(screen);
        // Back finishes the consent screen; the result it leaves makes the settings screen turn
        // sending off with the Deactivated toast.
        consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(consent.isFinishing());
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        Shadows.shadowOf(screen).receiveResult(asked.intent, Shadows.shadowOf(consent).getResultCode(), null);
        assertFalse(onOff.isChecked());
        assertEquals(0, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 0));
        assertEquals(phone.app.getString(R.string.Deactivated_Emergency_message), OptionsTest.latestToast());

        onOff.performClick();
        consent = consent(screen);
        // consent() only peeked at the request, so this consumes that same request.
        asked = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        consent.findViewById(R.id.sa_Setting_ToSet_EM_use_location_service_checkBox).performClick();
        consent.findViewById(R.id.sa_Setting_ToSet_EM_read_and_agree_terms_and_conditions_checkBox).performClick();
        // The location and terms boxes alone leave OK disabled; only the mobile data box enables
        // it.
        assertFalse(consent.findViewById(R.id.sa_setting_description_ok_btn).isEnabled());
        consent.findViewById(R.id.sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox).performClick();
        consent.findViewById(R.id.sa_setting_description_ok_btn).performClick();
        // Older log lines are cleared so that only this result can produce the Set request.
        ShadowLog.clear();
        Shadows.shadowOf(screen).receiveResult(asked.intent, Shadows.shadowOf(consent).getResultCode(), null);
        assertEquals(1, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 0));
        assertEquals(phone.app.getString(R.string.Activated_Emergency_message), OptionsTest.latestToast());
        assertTrue(wakeUpKeyAsked("Set"));

        onOff.performClick();
        // Defaults of 1 make sure the switch wrote 0 to both keys, not just left them unset.
        assertEquals(0, Settings.System.getInt(settings, SafetyAssuranceFragment.SEND_EMERGENCY_MESSAGE, 1));
        assertEquals(0, Settings.System.getInt(settings, SafetyAssuranceFragment.USER_AGREE_TO_USE_LOCATION_SERVICE, 1));
        assertTrue(wakeUpKeyAsked("Remove"));
    }

    /** Which boxes the variant's consent screen needs before OK, and its disclaimer texts. */
    private static void assertConsent(List<Integer> disclaimers, int... boxes) {
        Context app = RuntimeEnvironment.getApplication();
        // The consent screen is built directly, with a sending interval of "0", not from a tap on
        // the switch.
        Intent intent = new Intent(app, SafetyAssuranceSetEmergencyMessageActivity.class).putExtra("sendingIntervalTime", "0");
        SafetyAssuranceSetEmergencyMessageActivity consent =
                Robolectric.buildActivity(SafetyAssuranceSetEmergencyMessageActivity.class, intent).setup().get();
        List<String> expected = new ArrayList<>();
        disclaimers.forEach(id -> expected.add(app.getString(id)));
        // The scroll view must show exactly these disclaimer texts, in this order.
        assertEquals(expected, Start.texts(consent.findViewById(R.id.scrollView)));
        View ok = consent.findViewById(R.id.sa_setting_description_ok_btn);
        for (int box : boxes) {
            // OK must stay disabled until the last box is clicked, and each box must be visible
            // before it is clicked.
            assertFalse(ok.isEnabled());
            assertTrue(consent.findViewById(box).isShown());
            consent.findViewById(box).performClick();
        }
        assertTrue(ok.isEnabled());
    }

    @Test
    public void consentOkNeedsTheBoxesOfTheVariant() {
        new Phone();
        int agree = R.id.sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox;
        // The default variant needs only the mobile data box and shows one disclaimer.
        assertConsent(List.of(R.string.shm_new_disclaimer_msg_01), agree);

        ShadowSystemProperties.override("ro.csc.sales_code", "CHN");
        SafetyAssuranceAppFeatures.init(RuntimeEnvironment.getApplication());
        // With the CHN sales code, two more boxes, share location and mobile data, are required,
        // and the disclaimer changes.
        assertConsent(List.of(R.string.shm_new_disclaimer_msg_chn_01), agree,
                R.id.sa_Setting_ToSet_EM_share_my_location_checkBox, R.id.sa_Setting_ToSet_EM_agree_mobiledata_checkBox);

        ShadowSystemProperties.override("ro.csc.sales_code", "XAA");
        ShadowSystemProperties.override("ro.csc.country_code", "USA");
        SafetyAssuranceAppFeatures.init(RuntimeEnvironment.getApplication());
        // With sales code XAA and country USA, only the mobile data box is needed, under the USA
        // disclaimer.
        assertConsent(List.of(R.string.shm_new_disclaimer_msg_usa_01), agree);

        ShadowSystemProperties.override("ro.csc.country_code", "korea"); // the USA flag stays: Korea goes first
        SafetyAssuranceAppFeatures.init(RuntimeEnvironment.getApplication());
        // Korea shows three disclaimer texts and still needs only the mobile data box.
        assertConsent(List.of(R.string.shm_new_disclaimer_msg_kor_01, R.string.shm_new_disclaimer_msg_kor_02,
                R.string.shm_new_disclaimer_msg_kor_03), agree);
    }
}
