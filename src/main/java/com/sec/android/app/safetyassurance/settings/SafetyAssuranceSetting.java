package com.sec.android.app.safetyassurance.settings;

import android.content.Intent;
import android.preference.PreferenceActivity;

/**
 * The launcher activity. It shows SafetyAssuranceFragment alone, without headers, also when it is
 * started with a bare intent. The intent's extras (launchFrom, the settings-search extras) stay on
 * the intent and are handed to the fragment as its arguments.
 */
public class SafetyAssuranceSetting extends PreferenceActivity {

    @Override
    public Intent getIntent() {
        Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT, SafetyAssuranceFragment.class.getName());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, super.getIntent().getExtras());
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SafetyAssuranceFragment.class.getName().equals(fragmentName);
    }
}
