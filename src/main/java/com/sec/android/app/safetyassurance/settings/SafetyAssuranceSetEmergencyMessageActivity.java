/*
 * Shows a consent screen and reports the user's choice through setResult: RESULT_OK from the OK
 * button, and RESULT_CANCELED from Cancel or Back. onCreate chooses the layout and disclaimer text
 * from the new-UX flag, the tablet or phone type and the device region. It then requires the
 * sendingIntervalTime extra before wiring any buttons. Checkbox listeners enable OK only when the
 * required boxes are ticked: all three in the old UX and in the new UX on China devices, and only
 * the mobile data box elsewhere in the new UX. The button's starting state comes from a system
 * setting, and on new-UX phones its text color follows its enabled state.
 */
package com.sec.android.app.safetyassurance.settings;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;

public class SafetyAssuranceSetEmergencyMessageActivity extends Activity {
    static final String  TAG        = "SafetyAssuranceSetEmergencyMessageActivity";
    private static final String        LANGUAGE_KOR = "ko";
    
    /**
     * The three agreement boxes. Which views they point to depends on the UX mode and region; in
     * the new UX outside China only the mobile data box is bound, and the other two stay null.
     */
    CheckBox                       agreeToShareLocationCheckBox = null;
    CheckBox                       agreeTermsAndConditionsCheckBox = null;
    CheckBox                       agreeToTurnOnMobileDataCheckBox = null;
    
    /**
     * Read once in onCreate and used by every listener below to pick its enabling rule.
     */
    private boolean newConcept = false;
    /**
     * True only for the new UX on a non-tablet; it is the one flag that switches the OK button's
     * text color along with its enabled state.
     */
    private boolean newConceptForPhone = false; // for New UX. Phone type only.
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        newConcept = SafetyAssuranceAppFeatures.featureSupportNewUX();
        
        if (newConcept && SafetyAssuranceAppFeatures.isTabletDevice() != true){
            newConceptForPhone = true;
        }

        // In the new UX the screen is titled with the terms text and the home icon is hidden; the
        // up arrow is still enabled further down in every mode.
        if (newConcept) {
            setTitle(R.string.terms_and_conditions);
            getActionBar().setDisplayShowHomeEnabled(false);
        }
        
        // There are three layouts: old UX, new UX tablet and new UX phone. The findViewById calls
        // below expect the chosen layout to contain the ids they look up.
        if(!newConcept){
            setContentView(R.layout.sa_setting_to_set_em_activity);
        } else 
        //for newConcept
        {
            if (SafetyAssuranceAppFeatures.isTabletDevice() == true) { // for Tablet
                setContentView(R.layout.sa_setting_to_set_em_activity_with_sa_for_tablet);
            } else { // for Phone
                setContentView(R.layout.sa_setting_to_set_em_activity_with_sa);
            }
        }
        
        if (newConcept) {
            // terms_and_conditions text for KOR, USA and others
            {
                TextView disclaimer_01 = (TextView) findViewById(R.id.text_disclaimer_01);

                // Korea fills three disclaimer views, makes the second bold and shows the second
                // and third.
                if (SafetyAssuranceAppFeatures.isKoreaDevice()) {
                    disclaimer_01.setText(R.string.shm_new_disclaimer_msg_kor_01);

                    TextView disclaimer_02 = (TextView) findViewById(R.id.text_disclaimer_02);
                    disclaimer_02.setTypeface(null, Typeface.BOLD);
                    disclaimer_02.setText(R.string.shm_new_disclaimer_msg_kor_02);
                    disclaimer_02.setVisibility(View.VISIBLE);

                    TextView disclaimer_03 = (TextView) findViewById(R.id.text_disclaimer_03);
                    disclaimer_03.setText(R.string.shm_new_disclaimer_msg_kor_03);
                    disclaimer_03.setVisibility(View.VISIBLE);
                } else if (SafetyAssuranceAppFeatures.isUSADevice()) {
                    disclaimer_01.setText(R.string.shm_new_disclaimer_msg_usa_01);

                    // USA relabels the mobile data box when the layout has it; the null check lets
                    // layouts without this id pass.
                    CheckBox confirmCheckBox = (CheckBox) findViewById(R.id.sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox);

                    if (confirmCheckBox != null) {
                        confirmCheckBox
                                .setText(
                                        R.string.SASEMActivity_terms_and_conditions_above_checkbox_text_usa);
                    }

                } else {

                    StringBuilder builder_01 = new StringBuilder();

                    // All other regions use a single disclaimer string, with a separate text for
                    // China devices.
                    if (SafetyAssuranceAppFeatures.isChinaDevice() == false) {
                        builder_01.append(getString(R.string.shm_new_disclaimer_msg_01));
                    } else { // China
                        builder_01.append(getString(R.string.shm_new_disclaimer_msg_chn_01));
                        Log.d(TAG, "replace description for CHN");
                    }

                    disclaimer_01.setText(builder_01.toString());
                }
            }

        }
        
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
		// Without the sendingIntervalTime extra the activity finishes before any button or box is
		// wired; only the extra's presence is checked, and its value is never read here. The WLAN
		// text replacement after this block still runs in that case.
		if (getIntent().getStringExtra("sendingIntervalTime") == null) {
			Log.e(TAG, "SAssurance - There is no value of sendingIntervalTime");
			finish();
		} else {
			Button cancelButton = (Button) findViewById(R.id.sa_setting_description_cancel_btn);
			// Cancel and OK differ only in the result code they set; both call
			// prepareFinishActivity before finish.
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					
					prepareFinishActivity();

					finish();
				}
			});

			final Button okButton = (Button) findViewById(R.id.sa_setting_description_ok_btn);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					
					prepareFinishActivity();
					
					finish();
				}
			});

			// The old UX binds the location and terms boxes from its layout; in the new UX they
			// stay null unless the China branch below binds them.
			if (!newConcept) {
	       	 agreeToShareLocationCheckBox = (CheckBox) findViewById(R.id.sa_Setting_ToSet_EM_use_location_service_checkBox);
	    	 agreeTermsAndConditionsCheckBox = (CheckBox) findViewById(R.id.sa_Setting_ToSet_EM_read_and_agree_terms_and_conditions_checkBox);            
	        }
					
			agreeToTurnOnMobileDataCheckBox = (CheckBox) findViewById(R.id.sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox);

			if (SafetyAssuranceAppFeatures.isChinaDevice() && newConcept) {
	       	 // On China new-UX devices the terms field is bound to the share_my_location view and
	       	 // the location field to the agree_mobiledata view, and both are made visible.
	       	 agreeTermsAndConditionsCheckBox = (CheckBox) findViewById(R.id.sa_Setting_ToSet_EM_share_my_location_checkBox);
	    	 agreeTermsAndConditionsCheckBox.setVisibility(View.VISIBLE);
	    	 agreeToShareLocationCheckBox = (CheckBox) findViewById(R.id.sa_Setting_ToSet_EM_agree_mobiledata_checkBox);            
	    	 agreeToShareLocationCheckBox.setVisibility(View.VISIBLE);			
			}
			
			// Old UX: each box enables OK only when it and the other two are all checked. For
			// example, ticking location while terms is unchecked keeps OK disabled.
			if (!newConcept) {
				agreeToShareLocationCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								agreeToShareLocationCheckBox.playSoundEffect(SoundEffectConstants.CLICK);
								if ((isChecked)
										&& (agreeTermsAndConditionsCheckBox
												.isChecked())
										&& (agreeToTurnOnMobileDataCheckBox
												.isChecked())) {
									okButton.setEnabled(true);
								} else {
									okButton.setEnabled(false);
								}
							}
						});

				agreeTermsAndConditionsCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								agreeTermsAndConditionsCheckBox
										.playSoundEffect(SoundEffectConstants.CLICK);
								if ((isChecked)
										&& (agreeToShareLocationCheckBox
												.isChecked())
										&& (agreeToTurnOnMobileDataCheckBox
												.isChecked())) {
									okButton.setEnabled(true);
								} else {
									okButton.setEnabled(false);
								}
							}
						});
			}
			
			// China new UX uses the same all-three rule as the old UX; on phones the text color is
			// switched together with the enabled state.
			if (SafetyAssuranceAppFeatures.isChinaDevice() && newConcept) {
			agreeTermsAndConditionsCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							agreeTermsAndConditionsCheckBox
									.playSoundEffect(SoundEffectConstants.CLICK);
							if ((isChecked)
									&& (agreeToShareLocationCheckBox
											.isChecked())
									&& (agreeToTurnOnMobileDataCheckBox
											.isChecked())) {
								if(newConceptForPhone){
                                    okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_enable));
								}
								okButton.setEnabled(true);
							} else {
							    if(newConceptForPhone){
	                                okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_disable));
							    }
								okButton.setEnabled(false);
							}
						}
					});
			
			agreeToShareLocationCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							agreeToShareLocationCheckBox.playSoundEffect(SoundEffectConstants.CLICK);
							if ((isChecked)
									&& (agreeTermsAndConditionsCheckBox
											.isChecked())
									&& (agreeToTurnOnMobileDataCheckBox
											.isChecked())) {
	                            if(newConceptForPhone){
	                                okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_enable));
	                            }
								okButton.setEnabled(true);
							} else {
							    if(newConceptForPhone){
	                                okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_disable));
							    }
								okButton.setEnabled(false);
							}
						}
					});			
			}
			
			// Bound in every mode, and its rule depends on the mode. Outside China in the new UX
			// it looks only at isChecked, so it never touches the two fields left null there; the
			// other modes use the all-three rule.
			agreeToTurnOnMobileDataCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (newConcept) { // for newConcept
							    if (SafetyAssuranceAppFeatures.isChinaDevice()) {
								if ((isChecked)
										&& (agreeToShareLocationCheckBox
												.isChecked())
										&& (agreeTermsAndConditionsCheckBox
												.isChecked())
										) {
								    if(newConceptForPhone){
	                                    okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_enable));
								    }
									okButton.setEnabled(true);
								} else {
								    if(newConceptForPhone){
	                                    okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_disable));
								    }
									okButton.setEnabled(false);
								}
							    } else { // for others
								// For example, ticking only the mobile data box on a new-UX device
								// outside China enables OK straight away.
								if (isChecked) {
	                                if(newConceptForPhone){
	                                    okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_enable));
	                                }
									okButton.setEnabled(true);
								} else {
	                                if(newConceptForPhone){
	                                    okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_disable));
	                                }
									okButton.setEnabled(false);
								}
							    }
							} else { // for not newConcept
							if ((isChecked)
									&& (agreeToShareLocationCheckBox
											.isChecked())
									&& (agreeTermsAndConditionsCheckBox
											.isChecked())) {
								okButton.setEnabled(true);
							} else {
								okButton.setEnabled(false);
							}
							}
						}
					});
			
			// new background image
			if(newConcept){
				// The new UX gives the scroll area a text field style background.
				View scrollView = findViewById(R.id.scrollView);
				scrollView.setBackgroundResource(R.drawable.tw_textfield_default_holo);				
			}


    		// The starting state ignores the checkboxes. OK is enabled only when
    		// user_agree_to_use_location_service is 1, and 0 is used when the setting is absent.
    		// The listeners change this state only once a box is toggled.
    		if (android.provider.Settings.System.getInt(getContentResolver(), "user_agree_to_use_location_service",
    				0) == 1) {
                    if(newConceptForPhone){
                        okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_enable));
                    }
                    okButton.setEnabled(true);
                } else {
                    if(newConceptForPhone){
                        okButton.setTextColor(getResources().getColor(R.color.bottom_button_text_disable));
                    }
                    okButton.setEnabled(false);
                }
        
        	
		}
		
        // Replaces every Wi-Fi in the third description with WLAN. replaceAll takes a regex, and a
        // hyphen outside brackets is literal, so Wi-Fi matches as plain text.
        if (SafetyAssuranceAppFeatures.isChinaDevice() && !newConcept) {
            TextView tvDescription3 = (TextView) findViewById(R.id.sa_Setting_ToSet_EM_description_textView3);
            String stringDescription3 = tvDescription3.getText().toString();
            String stringDescription3Wlan = stringDescription3.replaceAll("Wi-Fi", "WLAN");
            tvDescription3.setText(stringDescription3Wlan);
            Log.d(TAG, "replace description : Wi-Fi -> WLAN, stringDescription3=" + stringDescription3Wlan);
        }
    }

    private void prepareFinishActivity() {

    }
    
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // Back sets the same result as the Cancel button; the key event is still passed on to the
        // superclass afterwards.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){    
            Log.d(TAG, "SAssurance - The Back key is pressed.");
            
            prepareFinishActivity();
            
            setResult(RESULT_CANCELED);    
            finish();    
        }    
        return super.onKeyDown(keyCode, event);    
    } 

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes without calling setResult, so the caller gets the last result set,
                // which is RESULT_CANCELED if none was set.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
