/*
 * Shows a list of up to 36 logged messages kept in the default SharedPreferences, newest first,
 * and lets the user clear them. Each slot key is the prefix plus a number from 1 to 36. Each slot
 * holds a JSON array whose positions are read as a status number, a text, a time in milliseconds
 * and a further text. createPreference reads every slot's time, sorts the times in descending
 * order, then matches each time back to its slot to build one Preference per entry. onResume
 * builds the screen and registers a receiver that rebuilds it on each LOG_RESUME broadcast;
 * onPause unregisters it, so updates only arrive while the activity is in the foreground.
 */
package com.sec.android.app.safetyassurance.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.common.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SafetyAssuranceMessageLogs extends PreferenceActivity {

    public static String TAG = "SafetyAssuranceMessageLogs";
    /**
     * Broadcast action that makes SafetyLogReceiver rebuild the list, so any sender of this action
     * refreshes an open log screen.
     */
    public static final String LOG_RESUME = "com.sec.android.app.safetyassurance.action.LOG_RESUME";
    /**
     * Slot keys are this prefix followed directly by the slot number, giving pref_key_log1 through
     * pref_key_log36.
     */
    private static final String preLogKey = "pref_key_log";
    /**
     * Non-null only between onResume and onPause; onResume uses null to decide whether a receiver
     * still needs registering.
     */
    private SafetyLogReceiver mReceiver = null;
    /**
     * Read once from the launching intent; it chooses between the 24-hour and 12-hour patterns in
     * getDateTime.
     */
    private Boolean mIs24HourFormat = false;

    private static final int MENU_CLEAR_LOG = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Boolean fromSearch = intent.getBooleanExtra("fromSearch", false);
        mIs24HourFormat = intent.getBooleanExtra("is24HourFormat", false);
        // A search launch with nothing stored shows a toast and finishes; finish() returns, so the
        // action bar setup below still runs on the closing activity.
        if (fromSearch && isEmptyLogs()) {
            Toast.makeText(this, R.string.emergency_log_empty, Toast.LENGTH_LONG).show();
            finish();
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.emergency_log);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Asks for confirmation first; OK clears the slots and closes the screen, while Cancel
        // only dismisses the dialog.
        case MENU_CLEAR_LOG:
            AlertDialog.Builder builder = new AlertDialog.Builder(SafetyAssuranceMessageLogs.this);
            builder.setTitle(R.string.confirm_dialog_title)
                    .setMessage(R.string.confirm_delete_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            clearMessageHistory();
                            finish();
                        }
                    });
            builder.show();
            break;
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes slots in order from 1 and stops at the first empty one, so slots after a gap are
     * left in place. Each removal also resets index_number to 1 and commits at once.
     */
    private void clearMessageHistory() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(SafetyAssuranceMessageLogs.this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        for (int count = 1; count <= 36; count++) {
            String prefString = sharedPrefs.getString(preLogKey + count, "");
            if (TextUtils.isEmpty(prefString)) {
            	break;
            } else {
            	editor.remove(preLogKey + count);
                editor.putInt("index_number", 1);
                editor.commit();
            }
        }
        // initialize preferenceScreen to make empty DashBoard
        setPreferenceScreen(null);
        // Called directly to rebuild the list from the now-empty preferences; mReceiver is already
        // set, so no second receiver is registered.
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPreferenceScreen(createPreference());
        if (mReceiver == null) {
            mReceiver = new SafetyLogReceiver();
            registerReceiver(mReceiver, new IntentFilter(LOG_RESUME));
        }
    }

    /**
     * Sorts positions 1 to 36 of time into descending order by swapping each later larger value
     * forward; position 0 is never read or moved. For example, 5, 9, 7 at positions 1 to 3 become
     * 9, 7, 5. The array needs at least 37 entries.
     */
    private void recentMessageSorting(long[] time) {

        for (int fst = 1; fst < 36; fst++) { //when DashBoard is full
            for (int snd = fst + 1; snd <= 36; snd++) { //when DashBoard is full
                if (time[fst] < time[snd]) {
                    long temp = time[fst];
                    time[fst] = time[snd];
                    time[snd] = temp;
                }
            }
        }
    }

    private PreferenceScreen createPreference() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Index 0 is unused so that array positions match slot numbers; slots that are empty or
        // not valid JSON keep time 0 and sort to the end.
        long[] SATime = new long[37]; //when DashBoard is full(36)
        int count;

        for (count = 1; count <= 36; count++) { //when DashBoard is full
            try {
                // new JSONArray of an empty string throws JSONException, which is how missing
                // slots are skipped here.
                JSONArray jsonData = new JSONArray(sharedPrefs.getString(preLogKey + count, ""));
                SATime[count] = jsonData.getLong(2);
            } catch (JSONException e) {
                // ignored
            }
        }

        recentMessageSorting(SATime);
        boolean[] shown = new boolean[37];

        // For each sorted time, this finds the first stored entry with that time not shown yet. An
        // empty slot's time of 0 only matches an entry that was stored with time 0.
        for (int timeIndexCount = 1; timeIndexCount <= 36; timeIndexCount++) { //when DashBoard is full
            StringBuilder preSummary = new StringBuilder();
            Preference preference = new Preference(this);

            for (count = 1; count <= 36; count++) { //when DashBoard is full
                try {
                    JSONArray jsonData = new JSONArray(sharedPrefs.getString(preLogKey + count, ""));
                    // shown stops two entries with the same time from both binding to the first
                    // matching slot, so each slot is listed at most once.
                    if (!shown[count] && SATime[timeIndexCount] == jsonData.getLong(2)) {
                        shown[count] = true;
                        // Position 0 is held as a string and parsed; 1 gets the check icon and any
                        // other number gets the cancel icon.
                        if (Integer.parseInt(jsonData.getString(0)) == 1) {
                            preference.setIcon(R.drawable.header_button_icon_check);
                        } else {
                            preference.setIcon(R.drawable.header_button_icon_cancel);
                        }
                        String dateTime = getDateTime(jsonData.getLong(2));
                        // The summary has three lines: position 1, the formatted time, then
                        // position 3.
                        preSummary.append(jsonData.getString(1)).append('\n');
                        preSummary.append(dateTime).append('\n');
                        preSummary.append(jsonData.getString(3));
                        preference.setKey(preLogKey + count);
                        preference.setSummary(preSummary);
                        root.addPreference(preference);
                        break;
                    }
                } catch (JSONException e) {
                    // The preference is only added on a match, so this key has no effect unless a
                    // later slot matches and replaces it.
                    preference.setKey(preLogKey + count);
                }
            }
        }
        return root;
    }

    /**
     * Picks a pattern from mIs24HourFormat, the device region and the default language; every
     * pattern wraps the result in literal parentheses.
     */
    private String getDateTime(long currentTime) {
        SimpleDateFormat sdf;
        if (mIs24HourFormat) { // 24h
            // for China Only
            if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                // kk counts hours from 1 to 24, so midnight shows as 24 rather than the 00 that HH
                // gives.
                sdf = new SimpleDateFormat("(yyy-MM-dd kk:mm)");
            } else {
                sdf = new SimpleDateFormat("(yyyy-MM-dd HH:mm)");
            }
        } else { // 12h
            // Korean and Japanese put the AM/PM marker before the hour; other languages put it
            // after the minutes.
            if (Locale.KOREAN.toString().equals(Locale.getDefault().getLanguage())
                    || Locale.JAPANESE.toString().equals(Locale.getDefault().getLanguage())) {
                sdf = new SimpleDateFormat("(yyyy-MM-dd a h:mm)");
            } else {
                sdf = new SimpleDateFormat("(yyyy-MM-dd h:mm a)");
            }
        }

        // The long is boxed and passed to DateFormat.format(Object), which treats a Number as
        // milliseconds since the epoch, shown in the default time zone.
        return sdf.format(currentTime);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, so the clear item's enabled state follows
        // the current slots.
        menu.clear();
        MenuItem deleteLog = menu.add(Menu.NONE, MENU_CLEAR_LOG, Menu.NONE, R.string.emergency_log_menu_clear);
        deleteLog.setIcon(android.R.drawable.ic_menu_delete);
        if (isEmptyLogs()) {
            deleteLog.setEnabled(false);
        } else {
            deleteLog.setEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilds the whole screen from preferences on each LOG_RESUME broadcast; like any receiver
     * registered without a handler, it runs on the main thread.
     */
    public class SafetyLogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPreferenceScreen(createPreference());
        }
    }

    @Override
    protected void onPause() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            // Clearing the field lets the next onResume register a fresh receiver.
            mReceiver = null;
        }
        super.onPause();
    }

    /**
     * Looks only at slot 1, so the list counts as empty whenever that slot is missing, even if
     * higher slots hold entries.
     */
    private boolean isEmptyLogs() {
        String first_log = PreferenceManager.getDefaultSharedPreferences(this).getString(
                preLogKey + 1, "");
        if (TextUtils.isEmpty(first_log) == true) {
        	return true;
        } else {
        	return false;
        }
    }
}
