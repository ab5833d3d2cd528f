/*
 * Runs a preference screen that switches an emergency-message feature on and off and edits its
 * options, in one of two modes picked by the launch intent's "launchFrom" extra. The stored state
 * lives in Settings.System values: a send flag for each mode, plus picture sending, voice
 * recording, interval, buzzer and location consent. The fragment copies these into its preferences
 * in onCreate and again in onResume. The action-bar switch starts activation, either at once
 * through prepareActivate or after a setup activity returns its result, and switching off writes
 * zeros back. prepareActivate then checks for missing permissions and emergency contacts on a
 * worker thread and posts the outcome to mCompleteHandler, whose dialogs can lead to
 * discardActivate. In the second mode every change is also broadcast with SEND_B_OPTION_INFO.
 */
package com.sec.android.app.safetyassurance.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.secutil.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.messages.wrapper.PreferenceFragmentWrapper;
import com.sec.android.app.CscFeature;
import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.SafetyAssuranceConfig;
import com.sec.android.app.safetyassurance.SafetyAssuranceUtils;
import com.sec.android.app.safetyassurance.common.Toast;

/**
 * Acts as its own change listener for the interval list and the buzzer switch, so
 * onPreferenceChange has to tell those two preferences apart by identity.
 */
public class SafetyAssuranceFragment extends SafetyAssuranceGeneralPreferenceFragment implements Preference.OnPreferenceChangeListener {
    
    public static final String TAG = "SafetyAssuranceFragment";
    /**
     * Broadcast action that SafetyAssuranceFragmentReceiver listens for while the fragment is
     * resumed; receiving it runs onResume again to refresh the screen.
     */
    public static final String SAFRAGMENT_RESUME = "com.sec.android.app.safetyassurance.action.SAFRAGMENT_RESUME";

    // Safety Assurance mode in settings
    private static final int FROM_SETTING = 0;

    // Safety Assurance B mode in Gear
    private static final int FROM_B = 1;

    /**
     * Action of the broadcast built by sendBroadcastToWatch; SEND_FROM_B and DISABLE_CAMERA are
     * the two boolean extras it carries.
     */
    public static final String SEND_B_OPTION_INFO = "com.sec.android.app.safetyassurance.settings.SEND_B_OPTION_INFO";
    public static final String SEND_FROM_B = "sendFromB";
    public static final String DISABLE_CAMERA = "disable_camera";
    
    /**
     * Message codes for mCompleteHandler; worker threads send these so that the matching dialog is
     * built on the handler's thread.
     */
    private static final int SHOW_NO_EMERGENCY_CONTACT_DIALOG = 0;
    private static final int SHOW_BGSENDER_MISSING_PERMISSION_DIALOG = 1;
    
    /**
     * Request codes matched in onActivityResult; the emergency-message code leads to
     * prepareActivate or discardActivate, and the recording-time code is only logged.
     */
    final int REQUESTCODE_SET_EMERGENCY_MESSAGE_ACTIVITY = 0;
    final int REQUESTCODE_SET_RECORDING_TIME_ACTIVITY = 1;
    final int REQUESTCODE_ADD_EMERGENCY_CONTACT_ACTIVITY = 2;
    final int REQUESTCODE_SET_BGSENDER_PERMISSION_ACTIVITY = 3;
    
    /**
     * Settings.System key that holds 1 while the buzzer is on; changeEmergencySwitch reads it
     * together with EMERGENCY_BUZZER_SOUND, where 0 selects the first siren summary and any other
     * value selects the second.
     */
    public static final String EMERGENCY_BUZZER = "emergency_buzzer";
    public static final String EMERGENCY_BUZZER_SOUND = "emergency_buzzer_sound";

    /**
     * Settings.System activation flag for the settings mode, 1 when on and 0 when off; the other
     * mode uses SEND_B_EMERGENCY_MESSAGE in the same way.
     */
    public static final String SEND_EMERGENCY_MESSAGE = "send_emergency_message";
    
    /**
     * Settings.System flag for sending pictures, stored as 1 or 0 and mirrored by
     * mDualCapturedCheckBox in onCreate, onResume and on click.
     */
    public static final String SEND_DUAL_CAPTURED_IMAGE = "send_dual_captured_image";
    
    public static final String TODDLER_MODE_SWITCH = "toddler_mode_switch";
    
    public static final String EMERGENCY_MESSAGE = "the_string_of_emergency_message";
    
    /**
     * Settings.System interval, written as the parsed int of one of the entryValues strings; under
     * the new UX onCreate forces it to 0.
     */
    public static final String AUTOMATIC_SENDING_INTERVAL = "automatic_sending_interval";

    public static final String SEND_VOCREC = "send_vocrec";

    /**
     * Name of the private SharedPreferences file whose "FirstLaunch" boolean makes onCreate write
     * default settings only once.
     */
    public static final String ASSISTANCE_LAUNCH_PREF = "FirstLaunchPreference";
    public static final String SEND_B_EMERGENCY_MESSAGE = "send_b_emergency_message";
    
    // User has agreed to allow us to use location provider.
    public static final String USER_AGREE_TO_USE_LOCATION_SERVICE = "user_agree_to_use_location_service";
    public static final String VOC_RECORDING_TIME = "voc_recording_time";
    public static final String BLOCK_EMERGENCY_MESSAGE = "block_emergency_message";
    public static final String SOS_MODE = "sos_mode";
    
    /**
     * Registered in onResume only while null and unregistered and cleared in onPause, so at most
     * one registration exists at a time.
     */
    private SafetyAssuranceFragmentReceiver mReceiver = null;
    
    private Preference mEditingEmergencyMessage = null;
   
    private Preference mEmergencyMessageLog = null;
    private CheckBoxPreference mDualCapturedCheckBox = null;
    private ListPreference mSendingTimerList = null;
    private Preference mEmergencyContact = null;
    private CheckBoxPreference mSoundRecordingPreference = null;
    private Context mContext = null;
    /**
     * Static field that the buzzer dialog listeners and changeEmergencySwitch read; each onCreate
     * assigns it again from the inflated screen.
     */
    private static SwitchPreference mSoundEmergencyPreference = null;

    /**
     * Built in initSAActionBarSwitch; its checked state stands for activation, and onResume
     * enables or disables it according to the app state.
     */
    private Switch mActionBarSwitch = null;
    /**
     * Set only when the switch is placed in the action bar; onStart shows it and onStop hides it.
     */
    private View mActionBarLayout = null;
    
    /**
     * Mode of this screen, read from the launch intent in onCreate before the switch is built,
     * because the switch listener and initial state depend on it.
     */
    private int mStartFrom = FROM_SETTING;
    /**
     * Results of the SafetyAssuranceUtils checks; when set, the matching option is taken off the
     * screen and the enable/disable paths leave it alone.
     */
    private boolean mRemoveCameraOption;
    private boolean mRemoveCameraOptionForGear;
    private boolean mRemoveVoiceRecordingOption;
    
    final Handler handler = new Handler();

    /**
     * Stored values of the interval list; values 1 and 2 are also parsed to ints that fill the
     * "every N minutes" labels, for example 10 and 20.
     */
    private final CharSequence[] entryValues = { "0", "10", "20" };

    private final int KEY_PRESS_TIME = 3;

    /**
     * Position of the last down and up touch on the help header, compared on release to decide
     * whether the gesture was a horizontal swipe.
     */
    private float xAtDown = 0;
    private float xAtUp = 0;
    private float yAtDown = 0;
    private float yAtUp = 0;

    // Minimum horizontal drag distance to change the help page
    private final float MIN_DISTANCE = 10.0f;
    private LinearLayout layoutSwIm = null;
    private ImageView mAnimationImageView = null;
    /**
     * Index of the help page shown by updateContent, kept between 0 and max_helpimage_page by the
     * swipe handler.
     */
    private int currentPage = 0;
    /**
     * Highest help page index; it is 2 for three pages, and onStart lowers it to 1 on Japanese
     * devices, where hide_page also hides the third dot.
     */
    private int max_helpimage_page = 2;
    private boolean hide_page = false;
    
    /**
     * Set by onStart when the camera option is removed on a non-Japanese device; it makes page 2
     * use the recording-only text.
     */
    private boolean only_send_recording = false;
    
    /**
     * One-shot flags read by onResume under the new UX; the permission flag is checked first, and
     * each flag is cleared after its check whether or not a dialog is posted.
     */
    private boolean mCheckEmergencyContactCount = false;
    private boolean mCheckBGSenderMissingPermission = false;
    
    private boolean isVZW = false;
    private boolean isATT = false;
    private boolean isDCM = false;
    
    /**
     * Views of the missing-permission dialog, inflated again each time that dialog is shown.
     */
    private LinearLayout mPermissionView = null;
    private TextView mPermissionBody = null;
    private ListView mPermissionList = null;
    /**
     * Last buzzer confirmation dialog; kept so that changeEmergencySwitch skips resyncing while it
     * is showing and onDestroy can dismiss it.
     */
    private AlertDialog mSwitchDialog = null;
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (mSendingTimerList.equals(preference)) {
            // Updates the summary first, then stores the interval; for example "10" shows the
            // second label and writes 10.
            changeTextOfItervalTimeToSendMessage(newValue);
            Settings.System.putInt(getActivity().getContentResolver(),
                    AUTOMATIC_SENDING_INTERVAL, Integer.parseInt((String) newValue));

        } else if (mSoundEmergencyPreference.equals(preference) && SafetyAssuranceAppFeatures.featureEmergencyBuzzerON()) {
            // SwitchPreference passes a Boolean; switching on waits for the user to confirm in the
            // dialog, while switching off takes effect at once.
            boolean newState = (Boolean) newValue;
            if (newState) {
                confirmEmergencySoundDialog(newState);
            } else {
                // Clears the stored flag and turns the hardware buzzer off together, so the two
                // never disagree after a switch-off.
                Settings.System.putInt(getContentResolver(),
                        EMERGENCY_BUZZER, 0);
                
                // Disable the siren buzzer
                SafetyAssuranceUtils.setEnableAlertBuzzer(0);
            }
        }
        
        return true;
    }

    /**
     * Only the switch-on path calls this, so switchEnable is true here; OK keeps the switch on and
     * enables the buzzer, while Cancel or back sets the switch to the opposite value, which is
     * off.
     */
    private void confirmEmergencySoundDialog(boolean newValue) {
        final boolean switchEnable = newValue;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.emergency_sound)
                .setMessage(R.string.emergency_sound_dialog_message)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSoundEmergencyPreference.setChecked(!switchEnable);
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSoundEmergencyPreference.setChecked(switchEnable);
                                Settings.System.putInt(getContentResolver(),
                                        EMERGENCY_BUZZER, switchEnable ? 1 : 0);

                                // Enable the siren buzzer
                                SafetyAssuranceUtils.setEnableAlertBuzzer(1);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mSoundEmergencyPreference.setChecked(!switchEnable);
                    }
                });

        // Kept in a field so that onDestroy can dismiss it and changeEmergencySwitch can tell
        // whether it is still open.
        mSwitchDialog = builder.create();
        mSwitchDialog.show();
    }

    /**
     * Maps a stored value to the matching label by position: "0" gives entries[0], "10" gives
     * entries[1], and anything else, including "20" or null, gives entries[2].
     */
    private void changeTextOfItervalTimeToSendMessage(Object newValue) {
        StringBuilder intervalAndDescription = new StringBuilder();
        // Uses the labels set in onCreate, in the same order as entryValues.
        CharSequence[] intervalTimeStr = mSendingTimerList.getEntries();

        if (TextUtils.equals((CharSequence) newValue, entryValues[0])) {
            intervalAndDescription.append(intervalTimeStr[0]);
        } else if (TextUtils.equals((CharSequence) newValue, entryValues[1])) {
            intervalAndDescription.append(intervalTimeStr[1]);
        } else {
            intervalAndDescription.append(intervalTimeStr[2]);
        }

        mSendingTimerList.setSummary(intervalAndDescription);
    }

    /**
     * Sets the recording summary only when the voice option is kept: the old UX shows a fixed 5
     * seconds through the seconds format string, and the new UX shows the AT&T text or an empty
     * summary.
     */
    private void changeTextOfRecordingTime() {
        if (!mRemoveVoiceRecordingOption) {
            if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                int recordingSeconds = 5; // default is 5 sec
                StringBuilder recordingTimeAndDescription = new StringBuilder();

                recordingTimeAndDescription.append(getString(R.string.seconds, recordingSeconds));

                if (mSoundRecordingPreference != null) {
                    mSoundRecordingPreference.setSummary(recordingTimeAndDescription);
                }
            } else {
                if (mSoundRecordingPreference != null) {
                    if (isATT) {
                        mSoundRecordingPreference.setSummary(R.string.sound_recording_description_att);
                    } else {
                        mSoundRecordingPreference.setSummary("");
                    }
                }
            }
        }

    }
    
    /**
     * Order matters here: the XML must be inflated before any findPreference call, the mode must
     * be read before the options are set up and before the switch is built, and the first-launch
     * flag is cleared last, after the defaults are written.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Themed wrapper over the application context, used later for inflating header layouts,
        // formatting strings, and contact and permission queries.
        mContext = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.SafetyAssuranceSettingsTheme);
        if (SafetyAssuranceAppFeatures.isVZWDevice()) {
            Log.d(TAG, "onCreate() : usa-vzw");
            isVZW = true;
        }
        
        if (SafetyAssuranceAppFeatures.isATTDevice()) {
            isATT = true;
        }
        
        if (SafetyAssuranceAppFeatures.isDCMDevice()) {
            isDCM = true;
        }
        
        // The new UX hides the home icon.
        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        }
        
        Intent launchIntent = new Intent(getActivity().getIntent());
        
        // Inflates the screen; each later findPreference depends on it, and each later
        // removePreference takes an entry off this root screen.
        addPreferencesFromResource(R.xml.safety_assurance_setting);

        mEditingEmergencyMessage = findPreference("edit_emergency_message_key");
        
        mEmergencyMessageLog = findPreference("emergency_log_key");
        // The log entry stays only when isJPNSecMessageDisable is true, which is also the only
        // case in which onResume enables or disables it.
        if (mEmergencyMessageLog != null) {
            if (!SafetyAssuranceAppFeatures.isJPNSecMessageDisable()) {
                getPreferenceScreen().removePreference(mEmergencyMessageLog);
            }
        }
        
        if (launchIntent.getIntExtra("launchFrom", FROM_SETTING) == FROM_B) {
            mStartFrom = FROM_B;
        }

        mDualCapturedCheckBox = (CheckBoxPreference) findPreference(
                "send_dual_captured_image_key");
        
        // If the file has no entry, the default true treats this as the first launch, so the
        // defaults below are written.
        SharedPreferences sPref = mContext.getSharedPreferences(ASSISTANCE_LAUNCH_PREF, Context.MODE_PRIVATE);
        boolean firstLaunch = sPref.getBoolean("FirstLaunch", true);
        Log.d(TAG, "SAssurance - First launch of SAssurance in settings menu");
        
        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            // Under the new UX the interval is always reset to 0, and the list itself is removed
            // further down.
            Settings.System.putInt(mContext.getContentResolver(), AUTOMATIC_SENDING_INTERVAL, 0);
        }
        
        SafetyAssuranceUtils saUtils = new SafetyAssuranceUtils(getActivity());
        mRemoveCameraOption = saUtils.isDisableCameraOption();
        mRemoveCameraOptionForGear = saUtils.isDisableCameraOptionForGear();

        if (mDualCapturedCheckBox != null) {
            
            // The second mode swaps in its own title and summary and uses the Gear-specific
            // removal flag; the settings mode uses the general one.
            if (FROM_B == mStartFrom) {
                mDualCapturedCheckBox.setTitle(R.string.send_b_captured_image);
                mDualCapturedCheckBox.setSummary(R.string.send_pictures_b_description);
                
                if (mRemoveCameraOptionForGear) {
                    Log.d(TAG, "Remove Camera option");
                    getPreferenceScreen().removePreference(mDualCapturedCheckBox);
                }
            } else {
                mDualCapturedCheckBox.setTitle(SafetyAssuranceAppFeatures.featureSupportNewUX() ? R.string.send_pictures : R.string.send_dual_captured_image);

                if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    mDualCapturedCheckBox.setSummary(R.string.send_pictures_description);
                }

                if (isATT && SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    mDualCapturedCheckBox.setSummary(R.string.send_pictures_description_att);
                }
                
                if (mRemoveCameraOption) {
                    Log.d(TAG, "Remove Camera option");
                    getPreferenceScreen().removePreference(mDualCapturedCheckBox);
                }
            }
            // On first launch, initialize the picture sending value in the Settings database.
            if (!mRemoveCameraOption && firstLaunch) {
                CscFeature csc = CscFeature.getInstance();
                // The first-launch picture default is 1 when the CSC feature is enabled or the new
                // UX is on, and 0 otherwise.
                if (csc.getEnableStatus("CscFeature_Setting_EnableEmergencyPicturesSending") == true || SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    Settings.System.putInt(getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 1);
                } else {
                    Settings.System.putInt(getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0);
                }
            }
            
            // Shows whatever is stored, with 0 when the key is missing, so a first-launch default
            // written above appears at once.
            mDualCapturedCheckBox.setChecked(Settings.System.
                    getInt(getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0) != 0);
        }

        // Labels follow entryValues by position: the first is "do not repeat" or "once" depending
        // on the UX, and the others format the minutes, for example Every_minutes with 10.
        String label = SafetyAssuranceAppFeatures.featureSupportNewUX() ? getActivity().getString(
                R.string.do_not_repeat) : getActivity().getString(R.string.once);
        String label2 = getActivity().getString(R.string.Every_minutes,
                Integer.parseInt(entryValues[1].toString()));
        String label3 = getActivity().getString(R.string.Every_minutes,
                Integer.parseInt(entryValues[2].toString()));

        // The list is configured only when all three labels are non-empty; otherwise
        // mSendingTimerList stays null, and later code checks for that.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(label2)
                && !TextUtils.isEmpty(label3)) {
            CharSequence[] entries = { label, label2, label3 };

            mSendingTimerList = (ListPreference) findPreference(
                    "automatic_sending_interval_key");
            if (mSendingTimerList != null) {
                // Drops the list's widget layout, so the row shows only title and summary.
                mSendingTimerList.setWidgetLayoutResource(0);
                mSendingTimerList.setEntries(entries);
                mSendingTimerList.setEntryValues(entryValues);
                // Listener is attached even when the new UX then removes the list, because the
                // field is still used for summaries and getValue.
                mSendingTimerList.setOnPreferenceChangeListener(this);
                if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    getPreferenceScreen().removePreference(mSendingTimerList);
                }
            }
        }

        mEmergencyContact = findPreference("emergency_contacts_key");
        
        mSoundRecordingPreference = (CheckBoxPreference) findPreference(
                "send_send_sound_recording_key");
        
        mRemoveVoiceRecordingOption = saUtils.isVocRecHide();
        
        // Removes the voice option when the utility says to hide it; on first launch with the
        // option kept, recording defaults to on.
        if(mSoundRecordingPreference != null) {
            if (mRemoveVoiceRecordingOption) {
                Log.d(TAG, "Remove Voice Recording option");
                getPreferenceScreen().removePreference(mSoundRecordingPreference);
            }

            if (!mRemoveVoiceRecordingOption && firstLaunch) {
                Settings.System.putInt(getContentResolver(), SEND_VOCREC, 1);
            }
           // Checked state always comes from SEND_VOCREC, with 0 when the key is missing.
           mSoundRecordingPreference.setChecked(Settings.System.
                    getInt(getContentResolver(), SEND_VOCREC, 0) != 0);
        }
        
        mSoundEmergencyPreference = (SwitchPreference) findPreference(
                "edit_emergency_buzzer_siren_key");
        if (mSoundEmergencyPreference != null) {
            if (SafetyAssuranceAppFeatures.featureEmergencyBuzzerON()) {
                // Only sets checked when the stored value is 1; any other value leaves the
                // inflated state, and onResume resyncs it through changeEmergencySwitch.
                int checked = Settings.System.getInt(getContentResolver(),
                        EMERGENCY_BUZZER, 0);
                if (checked == 1) {
                    mSoundEmergencyPreference.setChecked(true);
                }
                mSoundEmergencyPreference.setOnPreferenceChangeListener(this);
            } else {
                getPreferenceScreen().removePreference(mSoundEmergencyPreference);
            }
        }
        
        // The new UX removes the message editor in both modes, but removes the contacts entry only
        // in the settings mode.
        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            Preference editEmergencyMessage = findPreference("edit_emergency_message_key");
            if (editEmergencyMessage != null) {
                getPreferenceScreen().removePreference(editEmergencyMessage);
            }

            Preference emergencyContacts = findPreference("emergency_contacts_key");
            if (emergencyContacts != null && mStartFrom != FROM_B) {
                getPreferenceScreen().removePreference(emergencyContacts);
            }
        }
        
        // Built after the preferences are found, because the switch listener enables and disables
        // them and may read mSendingTimerList.
        initSAActionBarSwitch();
        
        Bundle extra_bundle = getArguments();
        // Fragment arguments take effect only when settings search is enabled;
        // launchFromSettingSearch then decides whether to open a sub-screen.
        if (SafetyAssuranceAppFeatures.featureFindoSearchSettingAppEnable() && extra_bundle != null) {
            launchFromSettingSearch(extra_bundle);
        }

        Log.d(TAG, "SAssurance - end of onCreate()");

        // The sound recording option is not shown in B mode.
        if (mStartFrom == FROM_B) {
            // Looked up again because the field may have been kept above; removal happens only in
            // the second mode.
            mSoundRecordingPreference = (CheckBoxPreference) findPreference("send_send_sound_recording_key");
            if (mSoundRecordingPreference != null) {
                getPreferenceScreen().removePreference(mSoundRecordingPreference);
            }

        }

        // Cleared after every first-launch default above has been written; commit saves
        // synchronously.
        if (firstLaunch) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.putBoolean("FirstLaunch", false);
            editor.commit();
        }
    }
    
    /**
     * Acts only when "extra_from_search" is true; the parent key then picks a sub-screen to open
     * or, for the picture option, a value to apply.
     */
    private void launchFromSettingSearch(Bundle bundle) {
        String openSubMenuKey = null;
        boolean bOpenSubMenu = false;
        boolean checkValue = false;
        
        bOpenSubMenu = bundle.getBoolean("extra_from_search", false);
        if (bOpenSubMenu) {
            openSubMenuKey = bundle.getString("extra_parent_preference_key");
            // An extra_setting_value of 1 means checked; any other value, including a missing
            // extra read as 0, means unchecked.
            if (bundle.getInt("extra_setting_value") == 1) {
                checkValue = true;
            } else {
                checkValue = false;
            }
            Log.d(TAG, "mOpenDetailMenuKey = " + openSubMenuKey + ", mCheckValue = " + checkValue);
        }
        if (openSubMenuKey != null){
            if ("automatic_sending_interval_key".equals(openSubMenuKey)) {
                // Opens the list by simulating a row click; nothing happens if the key is no
                // longer on the screen, because openPreference then gets -1.
                openPreference("automatic_sending_interval_key");
            } else if ("edit_emergency_message_key".equals(openSubMenuKey)) {
                Intent intent = new Intent(getActivity(), SafetyAssuranceEditingEmergencyMessageActivity.class);
                startActivity(intent);
            } else if ("emergency_contacts_key".equals(openSubMenuKey)) {
                Intent intent = new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE");
                startActivity(intent);
            } else if ("emergency_log_key".equals(openSubMenuKey)) {
                Intent intent = new Intent(getActivity(), SafetyAssuranceMessageLogs.class);
                intent.putExtra("fromSearch", true);
                intent.putExtra("is24HourFormat", DateFormat.is24HourFormat(mContext));
                startActivity(intent);
            } else if ("send_dual_captured_image_key".equals(openSubMenuKey) && findPreference(openSubMenuKey) != null) {
                CheckBoxPreference dualCapturedCheckBox = (CheckBoxPreference) findPreference("send_dual_captured_image_key");
                dualCapturedCheckBox.setChecked(checkValue);
                Settings.System.putInt(getActivity().getContentResolver(), 
                        SEND_DUAL_CAPTURED_IMAGE, (dualCapturedCheckBox.isChecked() == true) ? 1 : 0);
            }

        }
        
    }

    /**
     * Shows the action-bar switch and adds the description header; the header is added only when
     * the list has no header yet, so repeated onStart calls do not stack headers.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mActionBarLayout != null) {
            mActionBarLayout.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "SAssurance - mActionBarLayout is null");
        }

        int countHeaderView = PreferenceFragmentWrapper.getListView(this).getHeaderViewsCount();
        if (countHeaderView <= 0) {
            if (mStartFrom == FROM_B) {
                // The second mode gets a plain text header and no help pages.
                View header = View.inflate(mContext, R.layout.safety_assurance_description_b, null);
                if (header != null) {

                    TextView tv = (TextView)header.findViewById(R.id.description);
                    if (tv != null) {
                        tv.setText(mContext.getString(R.string.descriptionOfSafetyAssurance_B_TextView, 3));
                    }
                    LinearLayout ll = (LinearLayout)header.findViewById(R.id.safety_assurance_description_layout);
                    if (ll != null) {
                        // Disabled so that the header row does not act like a tappable list item.
                        ll.setEnabled(false);
                    }
                    PreferenceFragmentWrapper.getListView(this).addHeaderView(header);
                }
            } else if (mStartFrom == FROM_SETTING) {

                View header = View.inflate(mContext, R.layout.safety_assurance_description, null);
                if (header != null) {

                    LinearLayout ll = (LinearLayout)header.findViewById(R.id.safety_assurance_description_layout);
                    if (ll != null) {
                        ll.setEnabled(false);
                    }

                    SafetyAssuranceUtils saUtils = new SafetyAssuranceUtils(mContext);
                    boolean removeCameraOption = saUtils.isDisableCameraOption();

                    // Japanese devices get two help pages; otherwise, when the camera option is
                    // removed, page 2 switches to the recording-only text.
                    if (SafetyAssuranceAppFeatures.isJPNDevice()) {
                        max_helpimage_page = 1;
                        hide_page = true;
                    } else if (removeCameraOption) {
                        only_send_recording = true;
                    }

                    TextView summary = (TextView)header.findViewById(R.id.description);
                    // The new UX replaces the static summary and animation with swipeable help
                    // pages; updateContent draws page currentPage, which is 0 on first build.
                    if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                        SafetyAssuranceAnimationView swImCnt00 = (SafetyAssuranceAnimationView) header.findViewById(R.id.sw_im_cnt00);
                        ImageView swImCnt01 = (ImageView) header.findViewById(R.id.sw_im_cnt01);
                        TextView swTv = (TextView) header.findViewById(R.id.sw_description);
                        ImageView swNavi01 = (ImageView) header.findViewById(R.id.sw_navi_01);
                        ImageView swNavi02 = (ImageView) header.findViewById(R.id.sw_navi_02);
                        ImageView swNavi03 = (ImageView) header.findViewById(R.id.sw_navi_03);
                        mAnimationImageView = (ImageView)header.findViewById(R.id.animation_imageview);
                        mAnimationImageView.setVisibility(View.GONE);

                        if (summary != null) {
                            summary.setVisibility(View.GONE);
                        }

                        if (hide_page) {
                            swNavi03.setVisibility(View.GONE);
                        }

                        updateContent(swImCnt00, swImCnt01, swTv, swNavi01, swNavi02, swNavi03);
                        layoutSwIm = (LinearLayout) header.findViewById(R.id.layout_sw_im);
                        // The help layout consumes every touch, so swipes here change pages
                        // instead of scrolling or clicking the list.
                        layoutSwIm.setVisibility(View.VISIBLE);

                        layoutSwIm.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                boolean bConsumed = false;

                                switch (action) {
                                case MotionEvent.ACTION_DOWN: {
                                    xAtDown = event.getX();
                                    yAtDown = event.getY();

                                    Log.secI(TAG, "onTouch DOWN x[" + xAtDown + "] y[" + yAtDown + "]");

                                    bConsumed = true;
                                    break;
                                }
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP: {
                                    xAtUp = event.getX();
                                    yAtUp = event.getY();

                                    Log.secI(TAG, "onTouch UPnCANCEL x[" + xAtUp + "] y[" + yAtUp + "]");

                                    float xDelta = Math.abs(xAtDown - xAtUp);
                                    float yDelta = Math.abs(yAtDown - yAtUp);

                                    Log.secD(TAG, "onTouch Delta x[" + xDelta + "] y[" + yDelta + "]");

                                    // For example, down at x=200 and up at x=150 with y moving 5
                                    // gives xDelta 50 and yDelta 5, which counts as a swipe; a
                                    // 6-pixel move is ignored because it is under MIN_DISTANCE.
                                    if (yDelta > xDelta || MIN_DISTANCE > xDelta) { // ignore vertical or short drags
                                        bConsumed = true;
                                        break;
                                    }

                                    // A leftward swipe moves to the next page and a rightward
                                    // swipe moves to the previous one, each stopping at the first
                                    // or last page.
                                    if (xAtUp < xAtDown) {
                                        if (currentPage < max_helpimage_page) {
                                            Log.d(TAG, "onTouch Go Next page");
                                            currentPage += 1;

                                            updateContent(swImCnt00, swImCnt01, swTv, swNavi01, swNavi02, swNavi03);
                                        }
                                    } else {
                                        if (currentPage > 0) {
                                            Log.d(TAG, "onTouch Go prev page");
                                            currentPage -= 1;
                                            updateContent(swImCnt00, swImCnt01, swTv, swNavi01, swNavi02, swNavi03);
                                        }
                                    }

                                    bConsumed = true;
                                    break;
                                }
                                }
                                // Always true, so the header keeps receiving the whole gesture,
                                // including the later UP or CANCEL.
                                return bConsumed;
                            }
                        });
                    } else {
                        // Old UX: the summary text depends on whether the camera option is
                        // removed, and the frame animation in the background drawable is started.
                        if (saUtils.isDisableCameraOption()) {
                            summary.setText(mContext.getString(R.string.descriptionWithoutTakingPicturesOfSafetyAssurance_TextView, 3));
                        } else {
                            summary.setText(mContext.getString(R.string.descriptionOfSafetyAssurance_TextView, 3));
                        }
                        ImageView view = (ImageView)header.findViewById(R.id.animation_imageview);

                        if (view != null) {
                            AnimationDrawable frameAnimation = (AnimationDrawable)view.getBackground();
                            if (frameAnimation != null) {
                                frameAnimation.start();
                            }
                        }
                    }

                    PreferenceFragmentWrapper.getListView(this).addHeaderView(header);
                }
            }
        }
    }

    /**
     * Refreshes the screen from stored settings and the app state; SafetyAssuranceFragmentReceiver
     * also calls this directly while the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "SAssurance - onResume()");
        
        // Paired with onPause, which unregisters it and sets it back to null.
        if (mReceiver == null) {
            mReceiver = new SafetyAssuranceFragmentReceiver();
            getActivity().registerReceiver(mReceiver, new IntentFilter(SAFRAGMENT_RESUME));
        }
        
        // Re-reads the stored flags so that the checkboxes show the saved values each time the
        // screen resumes.
        if (mDualCapturedCheckBox != null) {
            mDualCapturedCheckBox.setChecked(Settings.System.
                    getInt(getContentResolver(), SEND_DUAL_CAPTURED_IMAGE, 0) != 0);
        }
        
        if (mSoundRecordingPreference != null) {
            mSoundRecordingPreference.setChecked(Settings.System.
                    getInt(getContentResolver(), SEND_VOCREC, 0) != 0);
        }
        
        // Preferences are only editable while the app state is 1
        int nAppState = SafetyAssuranceConfig.getAppState(getActivity());
        // Screen and switch are editable only in the low app states and not in the destroy state;
        // in any other state the whole screen and the switch are disabled.
        if (nAppState <= SafetyAssuranceConfig.APPSTATE_WAITTRIGGER && nAppState != SafetyAssuranceConfig.APPSTATE_ONDESTROY) {
            Log.d(TAG, "SAssurance - the return value from getTriggerMode() is false.");
            mActionBarSwitch.setEnabled(true);
            getPreferenceScreen().setEnabled(true);
            // While the switch is off, the individual options are greyed out even though the
            // screen itself is enabled.
            if (!mActionBarSwitch.isChecked()) {
                if (!mRemoveCameraOption && mDualCapturedCheckBox != null) {
                    mDualCapturedCheckBox.setEnabled(false);
                }
                if (!mRemoveVoiceRecordingOption && mSoundRecordingPreference != null) {
                    mSoundRecordingPreference.setEnabled(false);
                }
                if (mSendingTimerList != null) {
                    mSendingTimerList.setEnabled(false);
                }
            }

            if (SafetyAssuranceAppFeatures.isJPNSecMessageDisable()) {

                // The log entry is enabled only when the first stored log string is non-empty.
                String first_log = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("pref_key_log1", "");
                if (TextUtils.isEmpty(first_log)) {
                    mEmergencyMessageLog.setEnabled(false);
                } else {
                    mEmergencyMessageLog.setEnabled(true);
                }
            }
        } else {
            // disable the user touch event on preferences
            Log.d(TAG, "SAssurance - the return value from getTriggerMode() is true.");
            mActionBarSwitch.setEnabled(false);
            getPreferenceScreen().setEnabled(false);
        }
        
        if (mSendingTimerList != null) {
            // Summarize the interval time to send message
            changeTextOfItervalTimeToSendMessage(mSendingTimerList.getValue());
        } else {
            Log.secD(TAG, "mSendingTimerList is null");
        }
        // Summarize the number of seconds to record
        changeTextOfRecordingTime();
        
        // At most one of the two checks runs on a resume, with permissions first; each check runs
        // only when the switch is both on and enabled, and a worker thread posts the message that
        // shows the dialog.
        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            if (mCheckBGSenderMissingPermission) {
                if (mActionBarSwitch.isChecked() && mActionBarSwitch.isEnabled()) {
                    if (SafetyAssuranceUtils.getMissingBGSenderPermission(mContext).size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message.obtain(mCompleteHandler, SHOW_BGSENDER_MISSING_PERMISSION_DIALOG, null).sendToTarget();
                            }
                        }).start();
                    }
                }
                mCheckBGSenderMissingPermission = false;
            } else if (mCheckEmergencyContactCount) {
                if (mActionBarSwitch.isChecked() && mActionBarSwitch.isEnabled()) {
                    int nContactCount = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
                    if (nContactCount <= 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message.obtain(mCompleteHandler, SHOW_NO_EMERGENCY_CONTACT_DIALOG, null).sendToTarget();
                            }
                        }).start();
                    }
                }
                mCheckEmergencyContactCount = false;
            }
        }

        // The buzzer summary and switch are resynced only when the feature is enabled.
        if (SafetyAssuranceAppFeatures.featureEmergencyBuzzerON()) {
            changeEmergencySwitch();
        }
    }

    /**
     * Skips the resync while the confirmation dialog is open, so the user's pending choice is not
     * overwritten by the value still stored.
     */
    private void changeEmergencySwitch() {
        if (null != mSoundEmergencyPreference && ((null == mSwitchDialog) || (null != mSwitchDialog && !mSwitchDialog.isShowing()))) {
            int checked = Settings.System.getInt(getContentResolver(),
                    EMERGENCY_BUZZER, 0);
            int siren = Settings.System.getInt(getContentResolver(),
                    EMERGENCY_BUZZER_SOUND, 0);
            mSoundEmergencyPreference.setChecked(checked == 1 ? true : false);
            mSoundEmergencyPreference
                    .setSummary(siren == 0 ? getResources()
                            .getString(R.string.list_siren1) : getResources()
                            .getString(R.string.list_siren2));
        }
    }
    
    @Override
    public void onPause() {
        // Unregistered here because onResume registers it again; clearing the field allows that
        // new registration.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Dismissed here so that the dialog does not outlive the fragment; clearing the field lets
        // changeEmergencySwitch treat it as closed.
        if (null != mSwitchDialog) {
            mSwitchDialog.dismiss();
            mSwitchDialog = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "SAssurance - onStop() ");
        // Hidden so that the custom switch does not show in the action bar while the fragment is
        // stopped; onStart makes it visible again.
        if (mActionBarLayout != null) {
            mActionBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the switch, attaches the listener, places the switch in the action bar when the host
     * layout allows it, and finally sets the switch to the stored flag.
     */
    void initSAActionBarSwitch() {
        final Activity activity = getActivity();
        mActionBarSwitch = new Switch(activity);
        
        mActionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the new checked state differs from the stored flag, turning on
                // when the flag is 0 and off when it is 1; a checked change that matches the
                // stored value does nothing.
                int state = 0;
                if( mStartFrom == FROM_SETTING ) {
                    state = Settings.System.getInt(getActivity().getContentResolver(), SEND_EMERGENCY_MESSAGE, 0);
                } else if (mStartFrom == FROM_B) {
                    state = Settings.System.getInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                }
                if(isChecked && state == 0){
                    Log.d(TAG, "The SA switch is on");
                    
                    // The new UX with the disclaimer already finished activates at once; otherwise
                    // the message setup activity opens, and its result decides the outcome in
                    // onActivityResult.
                    if (SafetyAssuranceAppFeatures.featureSupportNewUX() && SafetyAssuranceConfig.getFinishDisclaimer(mContext)) {
                        prepareActivate();
                    } else {

                        String sendingIntervalTime = mSendingTimerList.getValue();
                        Log.d(TAG, "SAssurance - sendingIntervalTime=" + sendingIntervalTime);
                        Intent startEMActivityIntent =
                                new Intent(getActivity(), SafetyAssuranceSetEmergencyMessageActivity.class);
                        startEMActivityIntent.putExtra("sendingIntervalTime", sendingIntervalTime);
                        startActivityForResult(startEMActivityIntent, REQUESTCODE_SET_EMERGENCY_MESSAGE_ACTIVITY);
                    }
                    
                } else if (!isChecked && state == 1){
                    Log.d(TAG, "The SA switch is off");
                    // Greys out the kept options in the same way discardActivate does.
                    if (!mRemoveCameraOption) {
                        mDualCapturedCheckBox.setEnabled(false);
                    }
                    if (!mRemoveVoiceRecordingOption) {
                        mSoundRecordingPreference.setEnabled(false);
                    }
                    if (mSendingTimerList != null) {
                        mSendingTimerList.setEnabled(false);
                    }
                    
                    if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                        displayToast(getString(R.string.Deactivated_Emergency_message));
                    } else {
                        Log.secV(TAG, "onCheckedChanged : NEWUX");
                    }
                    
                    // Revoke the location consent value.
                    Settings.System.putInt(getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
                    
                    // Clears the flag for the current mode; the second mode also tells the watch
                    // side that the feature is off.
                    if(mStartFrom == FROM_SETTING) {
                        Settings.System.putInt(getActivity().getContentResolver(), SEND_EMERGENCY_MESSAGE,
                                0);
                    } else if(mStartFrom == FROM_B){
                        Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE,
                                0);
                        
                        sendBroadcastToWatch(false);
                    }
                    
                    //SOS SafetyAssurance flag
                    if (mStartFrom == FROM_SETTING) {
                        // Only the settings mode changes the wakeup key, which matches
                        // prepareActivate setting it to true.
                        SafetyAssuranceUtils.setWakeupKey(mContext, false);
                    }
                }
            }
        });

        // The switch goes into the action bar only for a PreferenceActivity that is hiding headers
        // or is single-pane; otherwise mActionBarLayout stays null and onStart logs that.
        if (activity instanceof PreferenceActivity) {
            PreferenceActivity preferenceActivity = (PreferenceActivity) activity;
            if (preferenceActivity.onIsHidingHeaders() || !preferenceActivity.onIsMultiPane()) {
                final int padding = activity.getResources().getDimensionPixelSize(
                        R.dimen.action_bar_switch_padding);
                mActionBarSwitch.setPaddingRelative(0, 0, padding, 0);
                activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
                activity.getActionBar().setCustomView(mActionBarSwitch, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.END));
                activity.getActionBar().setHomeButtonEnabled(true);
                    activity.getActionBar().setDisplayHomeAsUpEnabled(true);
                    setHasOptionsMenu(true);
                mActionBarLayout = activity.getActionBar().getCustomView();
            }
        }

        // Initial state comes from the flag for the current mode; because the listener is already
        // attached, setChecked(true) calls it, but with the stored value at 1 neither branch runs.
        int switchState = 0;
        if (mStartFrom == FROM_SETTING) {
            switchState = 
                Settings.System.getInt(getActivity().getContentResolver(), SEND_EMERGENCY_MESSAGE, 0);
        } else if (mStartFrom == FROM_B) {
            switchState = 
                Settings.System.getInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
        }
        if(switchState == 1) {
            mActionBarSwitch.setChecked(true);
            if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                // Under the new UX an active feature gets a contact check on the next onResume.
                mCheckEmergencyContactCount = true;
            }
        }
    
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item still goes to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean childReturnValue = true;

        if (mEditingEmergencyMessage.equals(preference)) {
            Log.d(TAG, "SAssurance - preferenceTreeClick mEmergencyMessageSwitch");
            Intent intent = new Intent(getActivity(), SafetyAssuranceEditingEmergencyMessageActivity.class);
            startActivity(intent);
        } else {
            if (mDualCapturedCheckBox.equals(preference)) {
                // By the time this runs the checkbox has already toggled, so isChecked gives the
                // new state; a toast appears only when it becomes checked.
                if (mDualCapturedCheckBox.isChecked() == true) {
                    if (FROM_B == mStartFrom) {
                        displayToast(getString(R.string.b_captured_image_will_be_sent));
                    } else {
                        displayToast(getString(R.string.dual_captured_image_will_be_sent));
                    }
                }
                Settings.System.putInt(getActivity().getContentResolver(), SEND_DUAL_CAPTURED_IMAGE,
                        (mDualCapturedCheckBox.isChecked() == true) ? 1 : 0);

                // The second mode broadcasts the current activation flag together with the updated
                // camera state, so the other side sees the new picture choice.
                if (mStartFrom == FROM_B) {
                    int enabledSA = Settings.System.getInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE, 0);
                    sendBroadcastToWatch((enabledSA > 0) ? true : false);
                }
            } else if (mSendingTimerList.equals(preference)) {
                Log.secD(TAG, "onPreferenceTreeClick : mSendingTimerList");
            } else if (mEmergencyMessageLog.equals(preference)) {
                Intent intent = new Intent(getActivity(), SafetyAssuranceMessageLogs.class);
                intent.putExtra("is24HourFormat", DateFormat.is24HourFormat(mContext));
                startActivity(intent);
            } else if (mEmergencyContact.equals(preference)) {
                // Any exception from starting the contacts screen is printed and ignored, so the
                // settings screen stays open.
                try {
                    Intent intent = new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mSoundRecordingPreference.equals(preference)) {
                Log.secD(TAG, "SoundRecording isChecked[" + mSoundRecordingPreference.isChecked() + "]");
                // Stores the recording state after the toggle, as 1 or 0.
                Settings.System.putInt(getContentResolver(), SEND_VOCREC, (mSoundRecordingPreference.isChecked() == true) ? 1 : 0);
            } 
            else if (mSoundEmergencyPreference.equals(preference) && SafetyAssuranceAppFeatures.featureEmergencyBuzzerON()){
                Intent intent = new Intent(getActivity(), SafetyAssuranceEditingEmergencySound.class);
                startActivity(intent);
            }
            childReturnValue = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return childReturnValue;
    }

    /**
     * Completes the activation flows: setup OK activates, setup canceled deactivates, an empty
     * contact list deactivates under the new UX, and a return from permission settings checks
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than OK and CANCELED change nothing.
        if (requestCode == REQUESTCODE_SET_EMERGENCY_MESSAGE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Result SEMA OK");
                prepareActivate();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "Result SEMA CANCEL");
                discardActivate();
            }
        } else if (requestCode == REQUESTCODE_SET_RECORDING_TIME_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                Log.secD(TAG, "onActivityResult : REQUESTCODE_SET_RECORDING_TIME_ACTIVITY - RESULT_OK");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.secD(TAG, "onActivityResult : REQUESTCODE_SET_RECORDING_TIME_ACTIVITY - RESULT_CANCELED");
            }
        } else if (requestCode == REQUESTCODE_ADD_EMERGENCY_CONTACT_ACTIVITY) {
            Log.d(TAG, "Result AECA");
            if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                int nSize = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
                if (nSize <= 0) {
                    discardActivate();
                }
            }
        } else if (requestCode == REQUESTCODE_SET_BGSENDER_PERMISSION_ACTIVITY) {
            Log.d(TAG, "Result AECA");
            if ((SafetyAssuranceUtils.getMissingBGSenderPermission(mContext).size() > 0)) {
                discardActivate();
            } else {
                if (mActionBarSwitch.isChecked() && mActionBarSwitch.isEnabled()) {
                    int nContactCount = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
                    if (nContactCount <= 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message.obtain(mCompleteHandler, SHOW_NO_EMERGENCY_CONTACT_DIALOG, null).sendToTarget();
                            }
                        }).start();
                    }
                }
            }
        }
    }
    
    /**
     * Undoes activation: greys out options, unchecks the switch, clears the mode flag and location
     * consent, and notifies the watch side in the second mode.
     */
    private void discardActivate() {
        if (!mRemoveCameraOption) {
            mDualCapturedCheckBox.setEnabled(false);
        }
        if (!mRemoveVoiceRecordingOption) {
            mSoundRecordingPreference.setEnabled(false);
        }
        if (mSendingTimerList != null) {
            mSendingTimerList.setEnabled(false);
        }

        if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            displayToast(getString(R.string.Deactivated_Emergency_message));
        } else {
            Log.secD(TAG, "discardActivate : NEWUX");
        }
        if(mActionBarSwitch != null) {
            // The switch is unchecked while the stored flag may still read 1, so its listener's
            // off branch can run before the flag is cleared below.
            mActionBarSwitch.setChecked(false);
        }
        
        if(mStartFrom == FROM_SETTING) {
            Settings.System.putInt(getActivity().getContentResolver(), SEND_EMERGENCY_MESSAGE,
                    0);
        } else if(mStartFrom == FROM_B){
            Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE,
                    0);
            
            sendBroadcastToWatch(false);
        }
        
        Settings.System.putInt(getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 0);
    }

    /**
     * Marks the disclaimer done under the new UX, sets the wakeup key in the settings mode,
     * enables the kept options, stores the mode flag and location consent, then checks
     * prerequisites on a worker thread.
     */
    private void prepareActivate() {
        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            if (!SafetyAssuranceConfig.getFinishDisclaimer(mContext)) {
                SafetyAssuranceConfig.setFinishDisclaimer(mContext, true);
            }
        }

        //SOS SafetyAssurance flag
        if (mStartFrom == FROM_SETTING) {
            SafetyAssuranceUtils.setWakeupKey(mContext, true);
        }
        
        if (!mRemoveCameraOption) {
            mDualCapturedCheckBox.setEnabled(true);
        }
        if (!mRemoveVoiceRecordingOption) {
            mSoundRecordingPreference.setEnabled(true);
        }
        if (mSendingTimerList != null) {
            mSendingTimerList.setEnabled(true);
        }

        if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            displayToast(getString(R.string.Activated_Emergency_message));
        } else {
            Log.secD(TAG, "prepareActivate : NEWUX");
        }

        if (mStartFrom == FROM_SETTING) {
            Settings.System.putInt(getActivity().getContentResolver(), SEND_EMERGENCY_MESSAGE,
                    1);
        } else if (mStartFrom == FROM_B) {
            Settings.System.putInt(getActivity().getContentResolver(), SEND_B_EMERGENCY_MESSAGE,
                    1);

            sendBroadcastToWatch(true);
        }
        
        // Store the location consent value.
        Settings.System.putInt(getContentResolver(), USER_AGREE_TO_USE_LOCATION_SERVICE, 1);
        
        // Checks missing permissions first and counts contacts only when none are missing, so at
        // most one dialog message is posted for each activation.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (SafetyAssuranceUtils.getMissingBGSenderPermission(mContext).size() > 0) {
                    Message.obtain(mCompleteHandler, SHOW_BGSENDER_MISSING_PERMISSION_DIALOG, null).sendToTarget();
                } else {
                    int nContactCount = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
                    if (nContactCount <= 0) {
                        Message.obtain(mCompleteHandler, SHOW_NO_EMERGENCY_CONTACT_DIALOG, null).sendToTarget();
                    }
                }
            }
        }).start();
            
    }
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; the worker threads above only send messages to it.
     */
    private Handler mCompleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mCompleteHandler = " + msg.what);
            // Messages that arrive after the fragment is detached are dropped, because getActivity
            // and the dialogs need an attached fragment.
            if (isAdded()) {
                switch (msg.what) {
                    
                    case SHOW_NO_EMERGENCY_CONTACT_DIALOG: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Title and message depend on the UX and carrier: the new UX uses the
                        // emergency contact text on VZW and the primary contact text elsewhere,
                        // while the old UX uses the older wording.
                        builder.setTitle(SafetyAssuranceAppFeatures.featureSupportNewUX() ? (isVZW ? R.string.create_emergency_contact : R.string.create_primary_contact)
                                : R.string.emergency_contacts)
                                .setMessage(SafetyAssuranceAppFeatures.featureSupportNewUX() ? (isVZW ? mContext.getString(R.string.add_contacts_to_ec_atlesatone,
                                        mContext.getString(R.string.sendhelpmessage))
                                        : mContext.getString(R.string.add_contacts_to_pc,
                                                mContext.getString(R.string.sendhelpmessage)))
                                        : mContext.getString(R.string.you_didnt_set_the_emergency_contacts))
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            // Under the new UX the contact count is queried again,
                                            // and only an empty list deactivates; the old UX
                                            // leaves the feature on.
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.secD(TAG, "SHOW_NO_EMERGENCY_CONTACT_DIALOG - negative");
                                                if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                                                    int nSize = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
                                                    if (nSize <= 0) {
                                                        discardActivate();
                                                    }
                                                }
                                            }
                                        })
                                .setPositiveButton(R.string.add,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.secD(TAG, "SHOW_NO_EMERGENCY_CONTACT_DIALOG - add");
                                                try {
                                                    Intent intent = new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE");
                                                    // The result comes back through onActivityResult
                                                    // with the add-contact code, where an empty list
                                                    // deactivates under the new UX.
                                                    startActivityForResult(intent, REQUESTCODE_ADD_EMERGENCY_CONTACT_ACTIVITY);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Back or outside-tap follows the same rule as the negative
                                    // button.
                                    public void onCancel(DialogInterface dialog) {
                                        Log.secD(TAG, "SHOW_NO_EMERGENCY_CONTACT_DIALOG - cancel");
                                        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                                            int nSize = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
                                            if (nSize <= 0) {
                                                discardActivate();
                                            }
                                        }
                                    }
                                });
                        builder.show();
                    }
                        break;
    
                    case SHOW_BGSENDER_MISSING_PERMISSION_DIALOG: {
                        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(
                                getActivity());
                        
                        // Lists the permissions that are missing at the time the dialog is built.
                        PermissionListAdapter adapter = new PermissionListAdapter(
                                getActivity(),
                                R.layout.permission_list_item,
                                SafetyAssuranceUtils
                                        .getMissingBGSenderPermission(mContext));
    
                        mPermissionView = (LinearLayout) LayoutInflater
                                .from(getActivity()).inflate(
                                        R.layout.permission_list_body, null);
                        mPermissionBody = (TextView) mPermissionView
                                .findViewById(R.id.permission_body);
                        mPermissionList = (ListView) mPermissionView
                                .findViewById(R.id.permission_list);
                        String body = getResources().getString(
                                R.string.permission_popup_function,
                                getResources().getString(R.string.sendhelpmessage));
                        mPermissionBody.setText(body);
                        mPermissionList.setAdapter(adapter);
                        // The list is display-only, so its rows do not react to taps.
                        mPermissionList.setEnabled(false);
    
                        permissionBuilder.setView(mPermissionView);
                        permissionBuilder.setPositiveButton(R.string.settings,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system app details screen for the package
                                        // named in the URI; the result returns with the permission
                                        // request code.
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + "com.android.mms"));
                                        try {
                                            startActivityForResult(intent, REQUESTCODE_SET_BGSENDER_PERMISSION_ACTIVITY);
                                        } catch (ActivityNotFoundException e) {
                                            if (intent.getAction() != null)
                                                Log.v(TAG, intent.getAction() + " doesn't exist.");
                                        } catch (SecurityException e) {
                                            Log.e(TAG, "doesn't exist by SecurityException");
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        permissionBuilder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "DIALOG - cancel");
                                        // Deactivates only if permissions are still missing at the
                                        // moment of cancel.
                                        if (SafetyAssuranceUtils.getMissingBGSenderPermission(mContext).size() > 0) {
                                            discardActivate();
                                        }
                                    }
                                });
                        permissionBuilder
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Log.d(TAG, "DIALOG - cancel");
                                        if (SafetyAssuranceUtils.getMissingBGSenderPermission(mContext).size() > 0) {
                                            discardActivate();
                                        }
                                    }
                                });
                        permissionBuilder.show();
                    }
                        break;
                    default: {
                        break;
                    }
                }
            }
        }
    };
    
    private void displayToast(String msg) {
        // 1: long duration
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /** Finds the order of a {@link Preference} within the entire hierarchy. */
    private int getPreferenceOrder(String preferenceKey) {
        int preferenceOrder = -1;

        final PreferenceScreen root = getPreferenceScreen();
        final ListAdapter listAdapter = root.getRootAdapter();

        int count = listAdapter.getCount();

        for (int i = 0; i < count; i++) {
            String key = ((Preference) listAdapter.getItem(i)).getKey();
            if (key != null && key.equals(preferenceKey)) {
                preferenceOrder = i;
                break;
            }
        }

        return preferenceOrder;
    }
    
    /**
     * Simulates a tap at the preference's list position, so that a list or dialog preference opens
     * as it would on a user click.
     */
    private void openPreference(String pref) {

        PreferenceScreen root = getPreferenceScreen();
        
        if (root != null) {
            int order = getPreferenceOrder(pref);
            if (order > -1) {
                root.onItemClick(null, null, order, 0);
            }
        }
    }

    /**
     * The watch-side receiver gets the activation flag and the camera flag, both computed at send
     * time.
     */
    private void sendBroadcastToWatch(boolean enableSA){
        Intent intent = new Intent(SEND_B_OPTION_INFO);
        intent.putExtra(SEND_FROM_B, enableSA);
        intent.putExtra(DISABLE_CAMERA, isCameraDisabled());
        getActivity().sendBroadcast(intent);
        
        Log.d(TAG, "broadcasting the SEND_B_EMERGENCY_MESSAGE SA enable value : " + enableSA);
        Log.d(TAG, "broadcasting the SEND_B_EMERGENCY_MESSAGE Camera disable value : " + isCameraDisabled());
    }

    /**
     * Reports the camera as disabled when both removal flags are set, or when the picture checkbox
     * is missing or unchecked; for example a kept and checked box with at most one removal flag
     * gives false.
     */
    private boolean isCameraDisabled() {
        if (mRemoveCameraOption && mRemoveCameraOptionForGear) {
            return true;
        } else if (mDualCapturedCheckBox == null || mDualCapturedCheckBox.isChecked() != true) {
            return true;
        }
        return false;
    }
    
    /**
     * Any SAFRAGMENT_RESUME broadcast received while registered reruns onResume, so the screen
     * shows fresh settings and state.
     */
    public class SafetyAssuranceFragmentReceiver extends BroadcastReceiver {

        private String TAG = "SafetyAssuranceFragmentReceiver";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "SafetyAssuranceFragmentReceiver's onReceive() is called");
            onResume();
        }
        
    }

    /**
     * Draws the help page for currentPage: page 0 shows the animation view with carrier-specific
     * text, pages 1 and 2 show a still image, and the matching navigation dot is marked.
     */
    private void updateContent(SafetyAssuranceAnimationView im00, ImageView im01, TextView tv, ImageView navi01, ImageView navi02, ImageView navi03) {
        switch (currentPage) {
            case 0: {
                im00.setVisibility(View.VISIBLE);
                im01.setVisibility(View.GONE);

                if (isVZW) {
                    tv.setText(mContext.getString(R.string.description_sa_with_sc_textview));
                } else if (isATT) {
                    tv.setText(mContext.getString(R.string.description_sa_with_sc_textview_att, 3));
                } else {
                    // Text differs by carrier: VZW uses the plain string, and AT&T and other
                    // carriers use a formatted variant.
                    tv.setText(mContext.getString(R.string.description_sa_with_sc_textview_pc, 3));
                }
                navi01.setImageResource(R.drawable.navi_circle_selected);
                navi02.setImageResource(R.drawable.navi_circle_not_selected);
                navi03.setImageResource(R.drawable.navi_circle_not_selected);
                break;
            }
            case 1: {
                im00.setVisibility(View.GONE);
                im01.setImageResource(R.drawable.safety_assistance_help_image_03);
                im01.setVisibility(View.VISIBLE);
                tv.setText(mContext.getString(isVZW ? R.string.description_sa_with_sc_textview2 :
                    R.string.description_sa_with_sc_textview2_pc));
                navi01.setImageResource(R.drawable.navi_circle_not_selected);
                navi02.setImageResource(R.drawable.navi_circle_selected);
                navi03.setImageResource(R.drawable.navi_circle_not_selected);
                break;
            }
            case 2: {
                im00.setVisibility(View.GONE);
                im01.setImageResource(R.drawable.safety_assistance_help_image_04);
                im01.setVisibility(View.VISIBLE);
                tv.setText(mContext.getString(
                        only_send_recording ? R.string.description_sa_with_sc_textview3_onlysendrecording : R.string.description_sa_with_sc_textview3));
                navi01.setImageResource(R.drawable.navi_circle_not_selected);
                navi02.setImageResource(R.drawable.navi_circle_not_selected);
                navi03.setImageResource(R.drawable.navi_circle_selected);
                break;
            }

            default:
                break;
        }

    }
}
