/*
 * Tests the app's receivers that are not part of the emergency itself: boot, the show-settings
 * action, settings search, backup and restore, and the granted receiver. Each test builds a fresh
 * Phone, sends a broadcast and runs the phone for a while. It then checks the outcome through
 * recorded broadcasts, started activities, the log, a content provider query or system settings.
 * Backup and restore answer the requester by broadcast responses, which listen() captures.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.Settings;

import com.sec.android.app.safetyassurance.settings.SafetyAssuranceSetting;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;
import standin.SettingsSearch;

/** The receivers other than the emergency's: boot, show settings, settings search, backup / restore, granted. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Package name expected at the end of every search row.
     */
    private static final String PKG = "com.sec.android.app.safetyassurance";
    /**
     * Prefix shared by the backup and restore request and response actions.
     */
    private static final String BNR = "com.samsung.android.intent.action.";

    /**
     * Scans the broadcasts the application has sent and returns true on the first one with this
     * action, or false if there is none.
     */
    private static boolean broadcastSent(Application app, String action) {
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Receives the broadcasts of these actions, as another app would. */
    private static List<Intent> listen(Context context, String... actions) {
        // The receiver fills this list as broadcasts arrive, so callers poll its size.
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    @Test
    public void bootResetsStateResumesSettingsAndSetsWakeupKey() {
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "+oldUX");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        // Leaves an emergency state behind that boot must reset to waiting for a trigger.
        SafetyAssuranceConfig.setAppState(phone.app, SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM);
        Settings.System.putInt(phone.app.getContentResolver(), "send_emergency_message", 1);
        Robolectric.buildActivity(SafetyAssuranceSetting.class).setup();

        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the queued boot broadcast be handled before the checks.
        phone.runUntil(() -> true, 1000);

        assertEquals(SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, SafetyAssuranceConfig.getAppState(phone.app));
        assertTrue(broadcastSent(phone.app, "com.sec.android.app.safetyassurance.action.SAFRAGMENT_RESUME"));
        boolean wakeKeySet = false;
        // Setting the wake-up key shows only as a log line from the utility class.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SafetyAssuranceUtils")) {
            wakeKeySet |= item.msg.contains("Set wake up key");
        }
        assertTrue(wakeKeySet);
    }

    @Test
    public void showSettingOpensSettingsUnlessOnTop() {
        Phone phone = new Phone();
        // With another app's activity on top, the broadcast must start the settings activity.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo(); // another program in front
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        Shadows.shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(launcher));
        phone.app.sendBroadcast(new Intent("android.intent.action.SAFETY_SHOW_SETTING"));
        phone.runUntil(() -> true, 1000);
        Intent started = Shadows.shadowOf(phone.app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SafetyAssuranceSetting.class.getName(), started.getComponent().getClassName());

        // Once the settings activity is on top, the same broadcast must start nothing.
        Robolectric.buildActivity(SafetyAssuranceSetting.class).setup();
        phone.app.sendBroadcast(new Intent("android.intent.action.SAFETY_SHOW_SETTING"));
        phone.runUntil(() -> true, 1000);
        assertNull(Shadows.shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void settingsSearchGetsFourRows() {
        Phone phone = new Phone();
        phone.app.sendBroadcast(new Intent("android.settings.INSERT_SEARCHDB_EXTRA_APPS"));
        // The finish broadcast marks that the rows have been inserted.
        phone.runUntil(() -> broadcastSent(phone.app, "android.settings.FINISH_SEARCHDB_EXTRA_APPS"), 1000);

        List<String> rows = new ArrayList<>();
        try (Cursor c = phone.app.getContentResolver().query(SettingsSearch.SEARCH_INFO, null, null, null, null)) {
            while (c.moveToNext()) {
                // Each row joins the key, the title text, the summary id as a number, the parent
                // key, the menu type and the package.
                rows.add(c.getString(c.getColumnIndexOrThrow("id_key")) + " "
                        + phone.app.getString(c.getInt(c.getColumnIndexOrThrow("title_res_id"))) + " "
                        + c.getInt(c.getColumnIndexOrThrow("summary_res_id")) + " "
                        + c.getString(c.getColumnIndexOrThrow("parentskey")) + " "
                        + c.getInt(c.getColumnIndexOrThrow("menu_type")) + " "
                        + c.getString(c.getColumnIndexOrThrow("package_name")));
            }
        }
        String parent = " Safety assistance ";
        // Only the pictures row has a summary resource id and menu type 2. The other three store
        // -1 and 0.
        assertEquals(List.of(
                "edit_emergency_message_key Edit emergency message -1" + parent + "0 " + PKG,
                "send_dual_captured_image_key Send pictures " + R.string.send_pictures_description + parent + "2 " + PKG,
                "automatic_sending_interval_key Automatic sending interval -1" + parent + "0 " + PKG,
                "emergency_contacts_key " + phone.app.getString(R.string.emergency_contacts) + " -1" + parent + "0 " + PKG),
                rows);
    }

    @Test
    public void backupThenRestoreBringsSettingsBack() throws Exception {
        Phone phone = new Phone();
        List<Intent> responses = listen(phone.app, BNR + "RESPONSE_BACKUP_SAFTY_SETTING", BNR + "RESPONSE_RESTORE_SAFTY_SETTING");
        ContentResolver cr = phone.app.getContentResolver();
        // Runs once without and once with a session key, and both runs must give the same round
        // trip.
        for (String sessionKey : new String[] {null, "s3cret"}) {
            File dir = Files.createTempDirectory("bnr").toFile();
            Settings.System.putInt(cr, "send_emergency_message", 1);
            Settings.System.putInt(cr, "send_vocrec", 1);
            SafetyAssuranceConfig.setFinishDisclaimer(phone.app, true);
            // Backup writes to dir while the values are on. They are then cleared, so restore must
            // bring them back.
            request(phone, "REQUEST_BACKUP_SAFTY_SETTING", dir, sessionKey);
            // One response comes per request, so waiting on the list size keeps backup and restore
            // in order.
            phone.runUntil(() -> responses.size() == 1, 10000);

            Settings.System.putInt(cr, "send_emergency_message", 0);
            Settings.System.putInt(cr, "send_vocrec", 0);
            SafetyAssuranceConfig.setFinishDisclaimer(phone.app, false);
            request(phone, "REQUEST_RESTORE_SAFTY_SETTING", dir, sessionKey);
            phone.runUntil(() -> responses.size() == 2, 10000);

            assertEquals(BNR + "RESPONSE_BACKUP_SAFTY_SETTING", responses.get(0).getAction());
            assertEquals(BNR + "RESPONSE_RESTORE_SAFTY_SETTING", responses.get(1).getAction());
            for (Intent response : responses) {
                // Both responses carry RESULT 0, and the source and session time from the request
                // come back unchanged.
                assertEquals(0, response.getIntExtra("RESULT", -1));
                assertEquals("SmartSwitch", response.getStringExtra("SOURCE"));
                assertEquals("1700000000", response.getStringExtra("EXPORT_SESSION_TIME"));
            }
            assertEquals(1, Settings.System.getInt(cr, "send_emergency_message", 0));
            assertEquals(1, Settings.System.getInt(cr, "send_vocrec", 0));
            assertTrue(SafetyAssuranceConfig.getFinishDisclaimer(phone.app));
            // Cleared so the size checks start from zero in the next run.
            responses.clear();
        }
    }

    @Test
    public void backupReleasesTheWakeLockUnlessAnEmergencyHoldsIt() throws Exception {
        Phone phone = new Phone();
        List<Intent> responses = listen(phone.app, BNR + "RESPONSE_BACKUP_SAFTY_SETTING");
        File dir = Files.createTempDirectory("bnr").toFile();
        // Once in the idle waiting state and once in the on-alarm state of an emergency.
        for (int state : new int[] {SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, SafetyAssuranceConfig.APPSTATE_ONALARM}) {
            SafetyAssuranceConfig.setAppState(phone.app, state);
            request(phone, "REQUEST_BACKUP_SAFTY_SETTING", dir, null);
            // Waits for the response and for the backup service to stop before the wake lock is
            // checked.
            phone.runUntil(() -> !responses.isEmpty() && phone.service(SafetyAssuranceBackupRestoreService.class) == null, 10000);
            // The latest wake lock is still held afterwards only in the on-alarm state.
            assertEquals("state " + state, state == SafetyAssuranceConfig.APPSTATE_ONALARM, ShadowPowerManager.getLatestWakeLock().isHeld());
            responses.clear();
        }
    }

    /**
     * Builds a backup or restore request with the save path, a source, an optional session key, a
     * fixed export time, action 0 and security level 1.
     */
    private static void request(Phone phone, String action, File dir, String sessionKey) {
        Intent intent = new Intent(BNR + action);
        intent.putExtra("SAVE_PATH", dir.getPath());
        intent.putExtra("SOURCE", "SmartSwitch");
        intent.putExtra("SESSION_KEY", sessionKey);
        intent.putExtra("EXPORT_SESSION_TIME", "1700000000");
        intent.putExtra("ACTION", 0);
        intent.putExtra("SECURITY_LEVEL", 1);
        phone.app.sendBroadcast(intent);
    }

    @Test
    public void grantedReceiverGetsItsBroadcast() {
        Phone phone = new Phone();
        Intent intent = new Intent().setComponent(new ComponentName(phone.app, SafetyAssuranceGrantedReceiver.class));
        phone.app.sendBroadcast(intent); // by name: it has no intent-filter, nothing in the app names an action for it
        phone.runUntil(() -> true, 1000);
        boolean received = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SafetyAssuranceGrantedReceiver")) {
            // This log line is the only sign that the receiver ran.
            received |= item.msg.contains("Granted receiver do nothing");
        }
        assertTrue(received);
    }
}
