/*
 * Screen for the emergency buzzer. An action-bar switch turns the emergency_buzzer setting on or
 * off, and a single-choice list picks which of two sirens is stored in emergency_buzzer_sound.
 * Turning the switch on needs a confirmation dialog, while turning it off applies at once; both
 * paths also call SafetyAssuranceUtils.setEnableAlertBuzzer. The list choice is saved only by OK.
 * Try plays the checked siren, and tapping the already checked row offers the same demonstration
 * through a dialog, with prevPosition shared between onCreate and the click listener to spot that
 * repeated tap.
 */
package com.sec.android.app.safetyassurance.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceService;
import com.sec.android.app.safetyassurance.SafetyAssuranceUtils;

public class SafetyAssuranceEditingEmergencySound extends Activity implements View.OnClickListener{

    private Switch mActionBarSwitch = null;

    private Button mbtnCancel = null;
    private Button mbtnTry = null;
    private Button mbtnOK = null;

    private ListView mList = null;
    private ArrayAdapter<String> mbuzzerAdapter = null;
    private String[] buzzer_string = null;

    /**
     * Row that was checked before the latest tap; it starts at the stored siren.
     */
    private int prevPosition =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_editing_emergency_sound);

        mbtnCancel = (Button) findViewById(R.id.btn_cancel);
        mbtnTry = (Button) findViewById(R.id.btn_try);
        mbtnOK = (Button) findViewById(R.id.btn_ok);

        mList = (ListView) findViewById(R.id.list);

        mbtnCancel.setOnClickListener(this);
        mbtnTry.setOnClickListener(this);
        mbtnOK.setOnClickListener(this);

        initActionBarSwitch();

        // get buzzer string from xml file
        String Siren1 = getResources().getString(R.string.list_siren1);
        String Siren2 = getResources().getString(R.string.list_siren2);

        // List positions are the stored values: 0 for the first siren, 1 for the second.
        buzzer_string = new String[] { Siren1, Siren2 };
        mbuzzerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, buzzer_string );

        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(mbuzzerAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Example: with siren 1 stored, prevPosition is 1, so tapping row 1 opens the
                // demonstration dialog. Tapping row 0 only checks it and sets prevPosition to 0,
                // so a further tap on row 0 opens the dialog.
                if ( prevPosition == position ) {
                    showNoticeDialog();
                }
                prevPosition = position;
            }
        });

        // A missing setting selects the first siren.
        int position =  Settings.System.getInt(getContentResolver(), "emergency_buzzer_sound", 0);
        mList.setItemChecked(position, true);

        prevPosition = position;

    }

    private void showNoticeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.demonstration_title)
            .setMessage(R.string.demonstration_message)
            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.btn_try,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The demonstration plays the checked row, which may differ from the saved
                        // one.
                        showAlertdemon(mList.getCheckedItemPosition());
                    }
                });
        builder.show();
    }

    private void showAlertdemon( int type ) {
        SafetyAssuranceService.showAlertPlaySound(this,type);
    }

    private void initActionBarSwitch() {
        // initialize action bar switch
        mActionBarSwitch = new Switch(this);

        final int padding = getResources().getDimensionPixelSize(
                R.dimen.action_bar_switch_padding);

        mActionBarSwitch.setPadding(0, 0, padding, 0);
        // Only the custom-view display flag is changed, leaving the other action-bar display
        // options as they were.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(mActionBarSwitch, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        getActionBar().setTitle(R.string.emergency_sound);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the stored value 1 counts as on.
        if (Settings.System.getInt(getContentResolver(), "emergency_buzzer", 0) == 1) {
            mActionBarSwitch.setChecked(true);
        } else {
            mActionBarSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so loading the stored state
        // neither opens the dialog nor writes the setting.
        mActionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                // Turning on waits for confirmation. Turning off writes 0 and disables the alert
                // buzzer at once.
                if (isChecked) {
                    showconfirmEmergencySoundDialog(isChecked);
                } else {
                    Settings.System.putInt(getContentResolver(),"emergency_buzzer",0);
                    SafetyAssuranceUtils.setEnableAlertBuzzer(0);
                }
            }
        });
    }

    private void showconfirmEmergencySoundDialog(final boolean isChecked) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.emergency_sound)
            .setMessage(R.string.emergency_sound_dialog_message)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Setting the switch back to off fires the listener again, which writes 0 and
                    // disables the buzzer.
                    mActionBarSwitch.setChecked(!isChecked);
                }
            })
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The switch is already on here, so this setChecked does not fire the
                        // listener. The setting becomes 1 and the buzzer is enabled.
                        mActionBarSwitch.setChecked(isChecked);
                        Settings.System.putInt(getContentResolver(),
                            "emergency_buzzer", isChecked ? 1 : 0);

                        SafetyAssuranceUtils.setEnableAlertBuzzer(1);
                    }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Cancelling the dialog without pressing a button reverts the switch the same way
                // as the Cancel button.
                public void onCancel(DialogInterface dialog) {
                    mActionBarSwitch.setChecked(!isChecked);
                }
             });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            {
                finish();
                break;
            }
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one before finishing from Cancel or OK, and passes
        // this activity to SafetyAssuranceService.forceStopBuzzerDialog.
        SafetyAssuranceService.forceStopBuzzerDialog(this);
    }

    @Override
    public void onClick(View v) {

        // Cancel leaves the stored siren unchanged. Try plays the checked row without saving, and
        // OK stores the checked position and closes.
        if ( v.equals(mbtnCancel)) {
            finish();
        }
        else if ( v.equals(mbtnTry)) {
            showAlertdemon(mList.getCheckedItemPosition());
        }
        else if ( v.equals(mbtnOK)) {

            Settings.System.putInt(getContentResolver(),"emergency_buzzer_sound", mList.getCheckedItemPosition());
            finish();
        }
    }

}
