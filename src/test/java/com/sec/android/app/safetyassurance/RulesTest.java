/*
 * Checks three core rules through the Phone helper. Emergency recipients come only from the ICE
 * group, joined with commas in the order they were added. Setting an alarm app state raises a
 * block flag in system settings, and while it is set a side-key press starts no service and leaves
 * the state as it was. The emergency log keeps 36 entries in numbered preference slots and wraps
 * its write index.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Contacts;

/** The rules the emergency rests on: its recipients, the app state, the log ring. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void recipientsAreTheIceGroupsNumbers() {
        standin.Phone phone = new standin.Phone();
        SafetyAssuranceUtils utils = new SafetyAssuranceUtils(phone.app);
        // A fresh phone has no emergency contacts, so the joined recipients are an empty string
        // and the count is zero.
        assertEquals("", utils.getEmergencyContact());
        assertEquals(0, SafetyAssuranceUtils.queryEmergencyContactSize(phone.app));
        phone.addEmergencyContact("Alice", "+15550101");
        // This number goes into a group named Friends, between the two ICE inserts, so the result
        // must skip it and still keep the ICE numbers in order.
        ContentValues friend = new ContentValues();
        friend.put(Phone.NUMBER, "+15550199");
        phone.app.getContentResolver().insert(Contacts.group("Friends"), friend);
        phone.addEmergencyContact("Bob", "+15550102");
        assertEquals("+15550101,+15550102", utils.getEmergencyContact());
        assertEquals(2, SafetyAssuranceUtils.queryEmergencyContactSize(phone.app));
    }

    @Test
    public void triggerIsIgnoredWhileAnEmergencyRuns() {
        standin.Phone phone = new standin.Phone();
        phone.addEmergencyContact("Alice", "+15550101");
        // Sending is switched on so that only the app state can explain an ignored press.
        Settings.System.putInt(phone.app.getContentResolver(), "send_emergency_message", 1);
        for (int state : new int[] {SafetyAssuranceConfig.APPSTATE_ONALARM, SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM}) {
            SafetyAssuranceConfig.setAppState(phone.app, state);
            // setAppState writes the block flag itself; the default of 0 makes a key that was
            // never written fail the check.
            assertEquals(1, Settings.System.getInt(phone.app.getContentResolver(), "block_emergency_message", 0));
            phone.pressSideKey();
            // After the press and 100 of simulated time, no SafetyAssuranceService may exist and
            // the state must be unchanged.
            phone.advance(100);
            assertNull(phone.service(SafetyAssuranceService.class));
            assertEquals(state, phone.appState());
        }
        SafetyAssuranceConfig.setAppState(phone.app, SafetyAssuranceConfig.APPSTATE_WAITTRIGGER);
        // The default of 1 here proves that WAITTRIGGER wrote 0 rather than leaving the key unset.
        assertEquals(0, Settings.System.getInt(phone.app.getContentResolver(), "block_emergency_message", 1));
    }

    @Test
    public void logKeepsTheLast36EntriesInARing() throws Exception {
        standin.Phone phone = new standin.Phone();
        // Thirty-seven writes, one more than the ring holds, with the success flag alternating as
        // i % 2 (1 for odd i).
        for (int i = 1; i <= 37; i++) {
            SafetyAssuranceUtils.saveEmergencyLog(phone.app, "+1555010" + i, "message " + i, i % 2);
        }
        SharedPreferences log = PreferenceManager.getDefaultSharedPreferences(phone.app);
        // Entries 1 to 36 fill slots 1 to 36, entry 37 wraps into slot 1, so the next index is 2.
        assertEquals(2, log.getInt("index_number", 0));
        JSONArray first = new JSONArray(log.getString("pref_key_log1", null));
        assertEquals("1", first.getString(0));
        // Slot 1 now holds entry 37: success "1" at index 0, the recipient "+1555010" + 37 =
        // "+155501037" at index 1 and the message at index 3.
        assertEquals("+155501037", first.getString(1));
        assertEquals("message 37", first.getString(3));
        assertEquals("message 36", new JSONArray(log.getString("pref_key_log36", null)).getString(3));
        // Slot 37 is never created because the ring wraps after 36.
        assertNull(log.getString("pref_key_log37", null));
    }
}
